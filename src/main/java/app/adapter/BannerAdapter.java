/*
 * Supplies banner pages to a ViewPager as an endless carousel. getCount reports a huge page count,
 * and each page position is folded onto the banner list by modulo, so swiping never reaches an
 * end. instantiateItem inflates a page, starts the banner image load, attaches the page and
 * returns the page view itself, which isViewFromObject and destroyItem then rely on. setBanners
 * swaps the list and refreshes. Taps are reported through OnBannerClickListener with the folded
 * index.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<ViewPagerBanner> banners = new ArrayList<>();
    private Context context;
    private OnBannerClickListener listener;


    public BannerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The keys handed out by instantiateItem are the page views themselves, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With exactly one banner the carousel does not loop. With 3 banners it still reports
        // Integer.MAX_VALUE pages, and position 7 shows banner 7 % 3 = 1. An empty list also takes
        // the looping branch.
        return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bktk_home_banner, container, false);
        RoundAnyImageView bannerImageView = (RoundAnyImageView) view.findViewById(R.id.bktk_home_bannerimageview);
        bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //如果图片链接不为空
        if (banners.size() != 0) {
            if (!TextUtils.isEmpty(banners.get(position % banners.size()).getImgLink())) {
                ImageLoadRequest finalBuilder = ImageLoader2.with(container.getContext())
                        .load(banners.get(position % banners.size()).getImgLink());
                finalBuilder.into(bannerImageView);
            }
        }
        container.addView(view);

        //设置点击事件
        bannerImageView.setOnClickListener((View v) -> {
            // The position captured when the page was created is folded again at click time,
            // against the list size at that moment.
            if (banners.size() != 0) {
                //回调点击事件
                listener.onBannerClick(position % banners.size(), bannerImageView);
            }
        });

        return view;
    }


    /**
     * The given list is stored as is, replacing the previous one, and the pager is told to
     * rebuild.
     */
    public void setBanners(List<ViewPagerBanner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }


    /**
     * 点击回调
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position, RoundAnyImageView image);
    }
}
