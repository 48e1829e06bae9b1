/*
 * Shows one module of the host VipCentreDetailsActivity's courseData; the "position" argument
 * picks the entry of getModuleList(). Its icon and cover go into two image views, and its title,
 * one-sentence introduction and privilege text into three text views. Binding runs inside
 * onCreateView, so courseData must be loaded before the view is created.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.activities.VipCentreDetailsActivity;
import com.prisavan.bean.VipCentreDetailsData;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

public class VipCentreDetailsFragment extends BaseFragmentNew {

    private VipCentreDetailsActivity activity;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView privilegeView;

    private int position = 0;
    private ImageView iconView;
    private ImageView coverView;

    /**
     * Requests url through ImageLoader2 into imageView, with default_error as the image shown when
     * loading fails; an empty or null url takes the same request.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageLoadRequest urlLoader = null;
        if (url != null && url.length() > 0) {
            urlLoader = ImageLoader2.from(context).load(url);
            urlLoader.errorImage(R.mipmap.default_error);

            urlLoader.into(imageView);

        } else {
            urlLoader = ImageLoader2.from(context).load(url);
            urlLoader.errorImage(R.mipmap.default_error);
            urlLoader.into(imageView);

        }
    }

    private void bindViews() {
        if (getArguments() != null) {
            // Without arguments position stays 0, the first module; a position beyond the module
            // list makes the get calls below throw IndexOutOfBoundsException.
            position = getArguments().getInt("position");
        }
        titleView = rootView.findViewById(R.id.id_tv_title);
        iconView = rootView.findViewById(R.id.id_image_one);
        coverView = rootView.findViewById(R.id.id_image_two);
        contentView = rootView.findViewById(R.id.id_content);
        privilegeView = rootView.findViewById(R.id.id_content_down);
        loadImage(iconView, activity.courseData.getModuleList().get(position).getIcon());
        loadImage(coverView, activity.courseData.getModuleList().get(position).getCover());
        titleView.setText(activity.courseData.getModuleList().get(position).getTitle());
        contentView.setText(activity.courseData.getModuleList().get(position).getOneSentenceIntroduction());
        privilegeView.setText(activity.courseData.getModuleList().get(position).getPrivilegeContent());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre_details, null);
        activity = (VipCentreDetailsActivity) getActivity();
        bindViews();
        return rootView;
    }

}
