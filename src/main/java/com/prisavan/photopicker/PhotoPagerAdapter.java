/*
 * Supplies ViewPager pages that each show one zoomable photo from a list of paths. Paths starting
 * with http are loaded as URLs and all others as local files. Each page's inflated view serves as
 * both the key object and the view added to the container. Taps on a photo are forwarded to an
 * optional listener.
 */
package com.prisavan.photopicker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * Set to the caller's list in the constructor; a null list gives zero pages.
     */
    private List<String> paths = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public PhotoPagerAdapter(Context context, List<String> paths){
        this.context = context;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
    }

    public OnPhotoTapListener tapListener;

    public void setTapListener(OnPhotoTapListener tapListener){
        this.tapListener = tapListener;
        // Pages already built receive the new listener only through this redraw, because
        // getItemPosition forces them to be recreated.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on each
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // inflate a layout
        View view = inflater.inflate(R.layout.item_preview, container, false);

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_pager);

        String path = paths.get(position);
        Uri uri;
        // The prefix test covers both http and https; anything else is treated as a file path.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }

        ImageLoadRequest request = ImageLoader2.with(context).load(uri);
        request.error(R.mipmap.default_error);
        request.fitCenter();
        request.into(photoView);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onOutsidePhotoTap() {

            }

            @Override
            public void onPhotoTap(View view, float v, float v1) {

                // The listener is read at tap time, so while it is null, taps are ignored.
                if(null != tapListener){
                    tapListener.onPhotoTap(view, v, v1);
                }
            }
        });

        container.addView(view);

        return view;
    }

    public interface OnPhotoTapListener{
        public void onPhotoTap(View view, float v, float v1);
    }
}
