/*
 * Shows a list of image paths as cropped, round-cornered thumbnails, each with a remove button
 * unless the path is the "paizhao" entry. The constructor and setPaths both trim the given list in
 * place, so at most maxCount+1 entries remain: the first maxCount plus the last one. Tapping
 * remove deletes that entry from the same list object and redraws. Whoever passed the list in
 * therefore sees both the trimming and the removals.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.utils.RoundedCornersTransformation;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;

import imagecache.CacheStrategy;

import transform.CropTransformation;
import com.bumptech.glide.load.Transformation;

public class LivingPictureAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;//存放图片路径
    private int maxCount ;

    public LivingPictureAdapter(Context context, ArrayList<String> paths,int maxCount) {
        this.context = context;
        this.paths = paths;
        this.maxCount = maxCount;
        realignListAccordingToMaxCount();
    }

    /**
     * 按 maxCount 调整 paths 列表大小的私有方法
     */
    private void realignListAccordingToMaxCount() {
        // Example with maxCount 3 and six paths: the loop runs i = 4 then 3, removing indices 4
        // and 3 and leaving the old items 0, 1, 2 and 5. Walking downward keeps the indices still
        // to visit valid after each removal. A list of exactly maxCount+1 items is left as it is.
        if (paths == null || paths.size() <= maxCount+1 ) {
            // 如果 paths 为空，或者 paths 的长度已经小于或等于 maxCount+1，则直接返回
            return;
        }
        // 从倒数第二项向前移除，只保留前 maxCount 项和最后一项
        for (int i = paths.size()-2; i > maxCount-1; i--) {
            paths.remove(i); // 移除当前索引的元素
        }
    }
    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();

    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_living_picture, null);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.pic_iv);
            viewHolder.removeView = (ImageView) convertView.findViewById(R.id.remove);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.pic_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String path = getItem(position);
        //当值显示带有“拍照”的布局时，不显示删除按钮
        if ("paizhao".equals(path)){
            viewHolder.removeView.setVisibility(View.GONE);
        }else {
            viewHolder.removeView.setVisibility(View.VISIBLE);
            // The position is the one captured at this bind; notifyDataSetChanged rebinds every
            // row, so the shifted rows get fresh listeners with their new positions.
            viewHolder.removeView.setOnClickListener(view -> {
                paths.remove(position);
                notifyDataSetChanged();
            });
        }

        ImageLoadRequest imageLoader = ImageLoader2.with(context).load(path);
        imageLoader.transform(new Transformation[]{new CropTransformation(context), new RoundedCornersTransformation(context,7)});
        imageLoader.cacheStrategy(CacheStrategy.RESULT);
        imageLoader.into(viewHolder.picView);
        return convertView;
    }

    class ViewHolder {
        private ImageView picView,removeView;
        private LinearLayout layout;
    }

    /**
     * Takes the new list itself rather than a copy, trims it the same way the constructor does,
     * then redraws.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        realignListAccordingToMaxCount();
        notifyDataSetChanged();
    }
}
