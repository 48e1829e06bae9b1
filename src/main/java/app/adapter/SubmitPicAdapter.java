/*
 * Shows picked image paths, where an entry equal to "paizhao" is drawn with the add-image artwork
 * and no remove button. The path list belongs to the caller and is changed in place.
 * removeOverNumber trims it to the limit on construction and in setPaths, and a remove tap deletes
 * its entry. Each image loads through ImageLoader2, cropped and then given rounded corners.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prisavan.utils.RoundedCornersTransformation;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;

import imagecache.CacheStrategy;

import transform.CropTransformation;
import com.bumptech.glide.load.Transformation;

public class SubmitPicAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mPaths;
    private int maxCount;

    public SubmitPicAdapter(Context context, ArrayList<String> paths, int maxCount) {
        this.mContext = context;
        this.mPaths = paths;
        this.maxCount = maxCount;
        removeOverNumber();
    }

    /**
     * Allows maxCount images plus one trailing entry, trimming from the second-to-last index down
     * to maxCount so the last entry survives. With maxCount 3 and six paths p0 to p5, indices 4
     * and 3 are removed, leaving p0, p1, p2 and p5.
     */
    private void removeOverNumber() {
        if (mPaths != null) {
            if (mPaths.size() > maxCount + 1) {//删除超出的图片
                for (int k = mPaths.size() - 2; k > maxCount - 1; k--) {
                    mPaths.remove(k);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mPaths != null ? mPaths.size() : 0;
    }

    @Override
    public String getItem(int i) {
        return mPaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class SubmitPicViewHolder {
        ImageView picView, removeView;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        SubmitPicViewHolder holder = null;
        if (convertView == null) {
            holder = new SubmitPicViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submit_question, null);
            holder.picView = convertView.findViewById(R.id.pic_iv);

            holder.removeView = convertView.findViewById(R.id.remove);
            convertView.setTag(holder);
        } else {
            holder = (SubmitPicViewHolder) convertView.getTag();
        }

        String curPath = getItem(i);
        if ("paizhao".equals(curPath)) {
            holder.removeView.setVisibility(View.GONE);
        } else {
            holder.removeView.setVisibility(View.VISIBLE);
            // The listener is set on every bind, so it captures this row's index. Tapping removes
            // that index from the shared list and refreshes.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPaths.remove(i);
                    notifyDataSetChanged();
                }
            });
        }

        ImageLoadRequest imgRequest = ImageLoader2.from(mContext).load(curPath);
        // The marker entry uses the add-image artwork while loading and on failure, and real paths
        // fall back to the default error image.
        imgRequest.placeholder("paizhao".equals(curPath) ? R.mipmap.find_add_img : R.mipmap.default_error);
        imgRequest.error("paizhao".equals(curPath) ? R.mipmap.find_add_img : R.mipmap.default_error);
        imgRequest.transform(new Transformation[]{ new CropTransformation(mContext), new RoundedCornersTransformation(mContext, 7)});
        imgRequest.cacheStrategy(CacheStrategy.RESULT);
        imgRequest.into(holder.picView);
        return convertView;
    }

    /**
     * Takes the new list by reference and trims it with the same limit before refreshing.
     */
    public void setPaths(ArrayList<String> paths) {
        this.mPaths = paths;
        removeOverNumber();
        notifyDataSetChanged();
    }
}
