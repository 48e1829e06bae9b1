/*
 * Displays one clickable banner image in a pager. newInstance stores the banner as JSON under
 * "url", along with a layout id. onCreate restores both, and onCreateView loads the image link
 * into the layout's RoundAnyImageView. bindClick attaches a throttled listener that records an ad
 * click for the banner's id. It then jumps either to the page named in the banner's push or,
 * failing that, to a target built from the whole banner.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

public class BannerItemFragment extends BaseFragmentNew {
    private ViewPagerBanner banner;

    public static BannerItemFragment newInstance(ViewPagerBanner banner, int layoutRes, String isMainAct) {
        BannerItemFragment fragment = new BannerItemFragment();
        Bundle b = new Bundle();
        b.putString("url", new Gson().toJson(banner));
        b.putInt("LayoutRes", layoutRes);
        b.putString("isMainAct", isMainAct);
        fragment.setArguments(b);
        return fragment;
    }

    private int layoutRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // The banner is used without a null check in onCreateView, so the arguments must come
            // from newInstance.
            banner = new Gson().fromJson(getArguments().getString("url"), ViewPagerBanner.class);
            layoutRes = getArguments().getInt("LayoutRes");
            String isMainAct = getArguments().getString("isMainAct");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View  layout = inflater.inflate(layoutRes, null);

        RoundAnyImageView imageView = layout.findViewById(R.id.imageView);
        // The inherited context is used both for image loading and for the jumps.
        ImageLoader2.with(context).load(banner.getImgLink()).into(imageView);
        bindClick(context,imageView,banner);

        return layout;
    }

    public void bindClick(Context context, RoundAnyImageView imageView, ViewPagerBanner banner){

        imageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The click is recorded before the jump, so a failed jump still leaves a record.
                MainActivity.postAdRecord(banner.getId(),"2","",view.getContext(),getClass().getSimpleName());
                // The push is used only when it names a non-empty page id; otherwise the banner
                // itself decides the target.
                if (banner.getPush() != null && !TextUtils.isEmpty(banner.getPush().getSpecifiedPageId())) {
                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(banner.getPush().toString()));
                } else {
                    JumpUtil.getInstance().jump(context, new JumpParam(banner));
                }
            }
        });


    }
}
