/*
 * Shows one banner image from an ad list entry. newInstance packs the entry as JSON, together with
 * a layout id and a position, into the arguments. onCreate restores them and maps the entry to a
 * ViewPagerBanner for click handling. onCreateView inflates the given layout and binds the image,
 * the close button and the clicks. A close tap passes the position to the listener set through
 * setListener. An image tap jumps only when the mapped banner carries a push.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.JumpUtil;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.common.AdmBannerMapper;
import common.BannerItemListener;

public class AMFragment extends Fragment implements View.OnClickListener {

    private int layoutRes;
    private View rootView;
    /**
     * Read from arguments in onCreate; bindViews reads it without a check, so the fragment must be
     * built through newInstance.
     */
    private ADMData.ListBean bean;
    private int index;
    private BannerItemListener listener;

    //是否显示关闭按钮
    public static boolean showCloseButton = true;

    public void setListener(BannerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_close){
            // Expects setListener to have been called before the close button can be tapped.
            listener.onClose(index);
        }
    }


    /**
     * An empty banner stays in place when the arguments hold no entry, so the image click finds no
     * push and does nothing.
     */
    private ViewPagerBanner banner = new ViewPagerBanner();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = new Gson().fromJson(getArguments().getString("data"), ADMData.ListBean.class);
            if (bean != null) {
                banner = AdmBannerMapper.toViewPagerBanner(bean);
            }
            layoutRes = getArguments().getInt("LayoutRes");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_am, null,false);
        // This layout, supplied through newInstance, is the one bound and returned.
        rootView = inflater.inflate(layoutRes, null);
        bindViews();
        return rootView;
    }


    public static AMFragment newInstance(ADMData.ListBean bean, int layoutRes, int index) {
        AMFragment fragment = new AMFragment();
        Bundle b = new Bundle();
        b.putString("data", new Gson().toJson(bean));
        b.putInt("LayoutRes", layoutRes);
        b.putInt("index", index);
        fragment.setArguments(b);
        return fragment;
    }

    private void bindViews() {
        HomePageViewImageView imageView = rootView.findViewById(R.id.id_image);
        // Prefers getImg and falls back to getImgUrl only when getImg is null.
        imageView.setImageUrl(bean.getImg()==null ? bean.getImgUrl() : bean.getImg(), App.imageLoader);

        if(showCloseButton){
            rootView.findViewById(R.id.id_close).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.id_close).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.id_close).setOnClickListener(this);

        imageView.setOnClickListener(v -> {
            if(banner.getPush()!=null){
                // The push is passed on in its string form.
                JumpUtil.getInstance().jump(getContext(), new JumpParam().setGtPush(banner.getPush().toString()));
            }
        });

    }

}
