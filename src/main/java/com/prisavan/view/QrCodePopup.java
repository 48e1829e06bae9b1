/*
 * Shows a bottom popup with a promotional line for the current home course, a QR image loaded from
 * a URL with a bundled default, a close button and a follow button. The follow button appends the
 * given link path to ShareConfig.servicePath and passes the result to JumpUtils.openMiniProgram.
 * The context must be an Activity, and also a BaseActivity for the follow button to work.
 */
package com.prisavan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;

public class QrCodePopup extends PopupWindow {

    private Context context;
    private ImageView closeButton, followButton;
    private TextView courseNameView;
    private CircleNetworkImage qrCodeImage;
    private String linkPath, imageUrl;

    /**
     * App.getInstance().homeCourses is read during construction, so it must be loaded before the
     * popup is created.
     */
    public QrCodePopup(Context context, String imageUrl, String linkPath) {
        this.context = context;
        Activity activity = (Activity) context;
        this.imageUrl = imageUrl;
        this.linkPath = linkPath;

        View view = LayoutInflater.from(this.context).inflate(R.layout.pop_free_collar_gzh, null, false);
        setContentView(view);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a non-null background, lets a tap outside or the
        // back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.pop_animation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        courseNameView = view.findViewById(R.id.pop_course_name);
        qrCodeImage = view.findViewById(R.id.qr_code_cni);
        closeButton = view.findViewById(R.id.pop_close_iv);
        followButton = view.findViewById(R.id.free_collar_follow_now_iv);

        setupContent();
    }

    private void setupContent() {
        courseNameView.setText(App.getInstance().homeCourses.getExamTitle() + "通关资料限时免费领");
        qrCodeImage.setDefaultImageResId(R.mipmap.public_code);
        qrCodeImage.setImageUrl(imageUrl, App.imageLoader);
        qrCodeImage.setRounded(true, 4);

        closeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });

        followButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A null or empty path does nothing and leaves the popup open.
                if (linkPath == null || linkPath.isEmpty()) {
                    return;
                }
                JumpUtils.openMiniProgram((BaseActivity) context, ShareConfig.servicePath + linkPath, null);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * The view with bottomId only provides the window token, and the popup sits at the screen
     * bottom. Any failure, such as a missing view, is printed instead of thrown.
     */
    public void showAtViewId(int bottomId, Activity activity) {
        try {
            showAtLocation((View) activity.findViewById(bottomId), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
