/*
 * Supplies banner images to a ViewPager as an endlessly scrolling loop. setBanners stores the
 * list. Each page is a new rounded image view whose picture is picked by wrapping the page
 * position around the list size. Destroyed pages are removed from the container.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prisavan.bean.ADMData;
import com.prisavan.view.RoundAnyImageView;

import imageloader.ImageLoader2;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<ADMData.ListBean> banners;

    public void setBanners(List<ADMData.ListBean> banners) {
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ImageView imageView = new RoundAnyImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no banners, the view is returned without being added to the container.
        if (banners.size() > 0) {
            // Wraps the huge page index into the list: with 3 banners, page 7 shows banner 1.
            int i = position % banners.size();
            ImageLoader2.with(container.getContext()).load(banners.get(i).getImgUrl()).into(imageView);
            if (imageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
        }
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // 刷新时重建所有页面
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A near-endless count lets the pager keep swiping far past the last banner while
        // instantiateItem wraps each position.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
