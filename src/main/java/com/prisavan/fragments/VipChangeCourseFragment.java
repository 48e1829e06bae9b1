/*
 * Shows the signed-in account's avatar and nickname beside a course title and a VIP membership
 * state, and wires up the open/renew button. onCreateView casts the host to VipCentreActivity,
 * decodes the optional "course" and "vipCentreAllData" JSON arguments with Gson, and then binds
 * the views. setCourseData later replaces both fields and fills in the course and membership
 * views. The button calls the host's initBaseState when App.isPaused is false, and otherwise shows
 * the try-login dialog.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;
import com.google.gson.Gson;

public class VipChangeCourseFragment extends BaseFragmentNew {

    private CircleNetworkImage headImage;
    private TextView nameText;
    private TextView stateText;
    private TextView courseNameText;
    private TextView openButton;
    private ImageView memberTypeIcon;
    private HomeSelectCourse.CourseListBean course;
    private VipCentreAllData vipData;
    private VipCentreActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root tag are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_vip_change_course, null);
        activity = (VipCentreActivity) getActivity();
        // Arguments are optional; without them course and vipData stay null until setCourseData
        // supplies them.
        if (getArguments() != null) {
            loadArguments(getArguments());
        }
        initViews(view);
        return view;
    }

    /**
     * A missing key gives a null JSON string, and Gson returns null for null input, so either
     * field can stay null.
     */
    private void loadArguments(Bundle args) {
        Gson gson = new Gson();
        String courseJson = args.getString("course");
        course = gson.fromJson(courseJson, HomeSelectCourse.CourseListBean.class);
        String vipDataJson = args.getString("vipCentreAllData");
        vipData = gson.fromJson(vipDataJson, VipCentreAllData.class);
    }

    private void initViews(View view) {
        headImage = view.findViewById(R.id.head_portrait_cnwi);
        nameText = view.findViewById(R.id.id_tv_name);
        stateText = view.findViewById(R.id.id_tv_state);
        courseNameText = view.findViewById(R.id.id_tv_course_name);
        memberTypeIcon = view.findViewById(R.id.Member_type);
        openButton = view.findViewById(R.id.id_tv_open);
        openButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!App.isPaused) {
                    activity.initBaseState();
                } else {
                    LoginGuard.showTryLoginDialog(context);
                }
            }
        });

        headImage.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
        nameText.setText(App.loadAccount(context).getNickname());
    }

    /**
     * Must be called after onCreateView, because it writes to the bound views, and course must be
     * non-null. When vipData is null, only the course title changes; the button text, state line
     * and icon keep their earlier values.
     */
    public void setCourseData(HomeSelectCourse.CourseListBean course, VipCentreAllData vipData) {
        this.course = course;
        this.vipData = vipData;
        courseNameText.setText(this.course.getTitle());
        if (this.vipData != null) {
            // The button is hidden, not removed, when either the list or the module list is null
            // or empty; both need at least one entry for it to show.
            if (this.vipData.getList() == null || this.vipData.getList().size() == 0 || this.vipData.getModuleList() == null || this.vipData.getModuleList().size() == 0) {
                openButton.setVisibility(View.INVISIBLE);
            } else {
                openButton.setVisibility(View.VISIBLE);
            }
            if (this.vipData.getIsBuy() != null && this.vipData.getIsBuy().equals("1")) {//是vip
                stateText.setVisibility(View.VISIBLE);
                stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // For an endTime of "E" this reads 会员至：E到期. The compound drawables are cleared
                // first so the text stands alone.
                String state = "会员至：" + this.vipData.getEndTime() + "到期";
                stateText.setText(state);
                openButton.setText("立即续费");
                memberTypeIcon.setBackground(context.getResources().getDrawable(R.mipmap.vip_member_user));
            } else if (this.vipData.getIsBuy() != null && this.vipData.getIsBuy().equals("-1")) {//过期
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(this.vipData.getEndTime() + "已过期");
                openButton.setText("立即续费");
                memberTypeIcon.setBackground(context.getResources().getDrawable(R.mipmap.vip_member_user));
            } else if (this.vipData.getIsBuy() != null && this.vipData.getIsBuy().equals("2")) {
                stateText.setText("");
                openButton.setText("立即开通");
                memberTypeIcon.setBackground(context.getResources().getDrawable(R.mipmap.vip_normal_user));
            } else {
                stateText.setText("");
                openButton.setText("立即开通");
                memberTypeIcon.setBackground(context.getResources().getDrawable(R.mipmap.vip_normal_user));
            }
        }
    }
}
