/*
 * Feeds a grid of square image thumbnails, optionally preceded by a camera tile at position 0, and
 * tracks which images are selected. When the camera tile is shown, positions map to images with a
 * one-slot offset. getView picks a layout by view type, binds image cells through ImageViewHolder
 * and makes each cell itemSize square. Changes to the selection, the image list, the camera flag
 * or the size each redraw through notifyDataSetChanged. setImages clears the selection, so
 * setSelectedPaths must come after it for preselected paths to stick.
 */
package com.prisavan.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prisavan.bean.Image;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Only a default; the constructor always overwrites it.
     */
    private boolean showCamera = true;
    private boolean showCheckmark = true;

    /**
     * Replaced by the caller's list reference in setImages when that list is non-empty.
     */
    private List<Image> images = new ArrayList<>();
    private List<Image> selectedImages = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private int itemSize;
    /**
     * One shared square params object for all cells, rebuilt whenever itemSize changes.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public PhotoGridAdapter(Context context, boolean showCamera, int itemSize) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.itemSize = itemSize;
        itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
    }

    @Override
    public int getCount() {
        // Example: 10 images with the camera shown give 11 cells, with the camera at 0 and images
        // at 1 to 10.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera tile and type 1 an image cell, matching the two types from
        // getViewTypeCount.
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ImageViewHolder holder;
        if (type == 0) {
            // The camera tile is inflated anew on each call and its tag cleared, so a holder
            // lookup never mistakes it for an image cell.
            convertView = inflater.inflate(R.layout.item_camera, parent, false);
            convertView.setTag(null);
        } else if (type == 1) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_select_image, parent, false);
                holder = new ImageViewHolder(convertView);
            } else {
                // A recycled view without a holder tag is replaced rather than reused.
                holder = (ImageViewHolder) convertView.getTag();
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.item_select_image, parent, false);
                    holder = new ImageViewHolder(convertView);
                }
            }

            if (null != holder) {
                holder.bind(getItem(position));
            }
        }

        // This local shadows the field. If the inflated height differs from itemSize, the shared
        // square params replace it.
        AbsListView.LayoutParams itemLayoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (itemLayoutParams.height != itemSize) {
            convertView.setLayoutParams(this.itemLayoutParams);
        }


        return convertView;
    }

    /**
     * Returns early on an unchanged value to skip a needless redraw.
     */
    public void setShowCamera(boolean showCamera) {
        if (this.showCamera == showCamera) return;
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setShowCheckmark(boolean showCheckmark) {
        // No redraw here; visible cells change on their next bind.
        this.showCheckmark = showCheckmark;
    }

    @Override
    public Image getItem(int i) {
        if (showCamera) {
            if (i == 0) {
                // The camera slot has no Image, and bind ignores null.
                return null;
            }
            return images.get(i - 1);
        } else {
            return images.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    class ImageViewHolder{
        ImageView thumbnail;
        ImageView checkmark;
        View mask;

        ImageViewHolder(View view){
            thumbnail = (ImageView) view.findViewById(com.baijiayun.R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(Image image){
            // The checkmark and mask depend on selectedImages.contains, so the equality Image
            // defines decides what counts as selected.
            if(null == image) return;

            if(showCheckmark){
                checkmark.setVisibility(View.VISIBLE);
                if (selectedImages.contains(image)) {
                    checkmark.setImageResource(R.mipmap.btn_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.mipmap.btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            }else {
                checkmark.setVisibility(View.GONE);
            }

            File imageFile = new File(image.path);

            // With itemSize 0 or less, no thumbnail is requested and the view keeps whatever it
            // last showed.
            if(itemSize > 0) {
                ImageLoadRequest request = ImageLoader2.with(context).load(imageFile);
                request.placeholder(R.mipmap.default_error);
                request.error(R.mipmap.default_error);
                request.override(itemSize, itemSize);
                request.centerCrop();
                request.into(thumbnail);
            }
        }
    }

    /**
     * 选择某个图片，改变选择状态
     *
     * @param image
     */
    public void toggleSelection(Image image) {
        // The first tap adds the image and the next tap removes it.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 通过图片路径设置默认选择
     *
     * @param resultList
     */
    public void setSelectedPaths(ArrayList<String> resultList) {
        selectedImages.clear();
        // Paths with no matching image are dropped silently.
        for (String p : resultList) {
            Image i = findImageByPath(p);
            if (null != i) {
                selectedImages.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 通过图片路径查找图片对象
     *
     * @param path
     * @return
     */
    private Image findImageByPath(String path) {
        if (null != images && images.size() > 0) {
            for (Image i : images) {
                // The match ignores case, and the first match wins when several images share a
                // path.
                if (i.path.equalsIgnoreCase(path)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * 设置数据集
     *
     * @param images
     */
    public void setImages(List<Image> images) {
        selectedImages.clear();
        // A null or empty argument clears the held list instead of being stored.
        if (null != images && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        if (this.itemSize == itemSize) return;
        this.itemSize = itemSize;
        this.itemLayoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
        notifyDataSetChanged();
    }
}
