/*
 * Builds a title bar whose title comes from the host activity's title. Its back button hides the
 * keyboard and then triggers the activity's back action. The right text button also hides the
 * keyboard and forwards the click to rightClickListener, if one is set. The getters expose views
 * that are assigned in onCreateView, so they return null before the view is created.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.utils.InputMethodHelper;
import com.prisavan_health.R;

/**
 * 首页导航条Fragment
 */
public class TitleHomeFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 无内边距的标题
     */
    private TextView titleNoPaddingText;

    /**
     * 分享按钮
     */
    private ImageView shareButton;

    /**
     * 右侧文字按钮
     */
    private TextView rightText;

    /**
     * 右侧按钮点击监听
     */
    private View.OnClickListener rightClickListener;

    /**
     * 分享
     */
    public ImageView getShareButton() {
        return shareButton;
    }

    /**
     * 阴影图
     */
    private View shadowView;

    public View getShadowView() {
        return shadowView;
    }

    public TextView getTitleNoPaddingText() {
        return titleNoPaddingText;
    }

    /**
     * Safe to call before the view exists. The call is ignored until titleText has been found.
     */
    public void setTitleVisibility(int visibility) {
        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn: {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous screen.
                InputMethodHelper.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
            break;

            case R.id.txt_right: {
                InputMethodHelper.hideKeyboard(getActivity());
                // With no listener set, a tap on the right text only hides the keyboard.
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title, null);
        RelativeLayout titleBarBg = (RelativeLayout) view
                .findViewById(R.id.title_bar_bg);
        ImageView backImage = (ImageView) view
                .findViewById(R.id.title_bar_back_img);
        TextView backText = (TextView) view
                .findViewById(R.id.title_bar_back_txt);
        shareButton = (ImageView) view.findViewById(R.id.share);
        view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        // The title is read once, when the view is created. Later changes to the activity's title
        // are not shown here.
        titleText.setText(getActivity().getTitle());
        rightText = (TextView) view.findViewById(R.id.txt_right);
        rightText.setOnClickListener(this);
        titleNoPaddingText = (TextView) view
                .findViewById(R.id.title_txt_nopadding);
        shadowView = view.findViewById(R.id.shadow);
        return view;
    }
}
