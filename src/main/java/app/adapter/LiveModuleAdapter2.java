/*
 * Renders the live-course schedule as list rows showing a bracketed course name before the title,
 * an optional date, the teacher's name and avatar, an enrolment count and one of three status
 * markers. getView reuses recycled rows through a ViewHolder tag and sets per-position padding so
 * the first and last rows get extra outer space. It then binds the module at that position. The
 * list passed to the constructor is read directly on each call.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.LiveModule;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 开课计划列表
 */
public class LiveModuleAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * getCount treats a null list as empty.
     */
    private ArrayList<LiveModule> liveModules;

    public LiveModuleAdapter2(Context context, ArrayList<LiveModule> liveModules) {
        this.context = context;
        this.liveModules = liveModules;
    }

    @Override
    public int getCount() {
        return liveModules == null ? 0 : liveModules.size();
    }

    @Override
    public Object getItem(int position) {
        return liveModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_live_module, null);
            viewHolder.buyView = (TextView) convertView.findViewById(R.id.live_buy);
            viewHolder.freeView = (TextView) convertView.findViewById(R.id.live_free);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.live_play);
            viewHolder.studyNumView = (TextView) convertView.findViewById(R.id.live_study_num);
            viewHolder.teacherView = (TextView) convertView.findViewById(R.id.item_live_teacher);
            viewHolder.teacherIcon = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.live_module_time);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.live_module_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Padding values are raw pixels. With three items, row 0 gets 45 on top, row 2 gets 45 at
        // the bottom and row 1 gets 20 on both. With a single item, the first-row branch wins, so
        // it gets 45 on top and 20 at the bottom.
        if (position == 0) {
            convertView.setPadding(30, 45, 30, 20);
        } else if (position == liveModules.size() - 1) {
            convertView.setPadding(30, 20, 30, 45);
        } else {
            convertView.setPadding(30, 20, 30, 20);
        }

        LiveModule liveModule = (LiveModule) getItem(position);
        // For example, course "Anatomy" and title "Lesson 3" give 【Anatomy】Lesson 3.
        viewHolder.titleView.setText("【" + liveModule.getCourseName() + "】" + liveModule.getTitle());
        // The date is hidden when null or empty. VISIBLE is restored explicitly because a recycled
        // row may have it hidden.
        if (TextUtils.isEmpty(liveModule.getDate())) {
            viewHolder.dateView.setVisibility(View.GONE);
        } else {
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.dateView.setText(liveModule.getDate());
        }
        viewHolder.teacherView.setText(liveModule.getTeacher());
        viewHolder.teacherIcon.setImageUrl(liveModule.getTeachericon(), App.imageLoader);
        viewHolder.studyNumView.setText("已有" + liveModule.getSalesVolume() + "人报名");
        // Exactly one marker ends up visible. A bought module (isBuy 1) shows the play icon,
        // otherwise a free one (isfree 1) shows the free label, otherwise the buy label shows the
        // price, so bought takes precedence over free.
        if (liveModule.getIsBuy() == 1) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.freeView.setVisibility(View.GONE);
            viewHolder.buyView.setVisibility(View.GONE);
        } else {
            if (liveModule.getIsfree() == 1) {
                viewHolder.freeView.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.buyView.setVisibility(View.GONE);
            } else {
                // The price is appended exactly as getPrice returns it, with no formatting, after
                // a full-width yen sign.
                viewHolder.buyView.setText("￥" + liveModule.getPrice());
                viewHolder.buyView.setVisibility(View.VISIBLE);
                viewHolder.freeView.setVisibility(View.GONE);
                viewHolder.playIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the eight child views of one row; every bind sets the three status views, so none
     * keeps a stale state.
     */
    public class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView teacherView;
        TextView buyView;
        TextView studyNumView;
        TextView freeView;
        CircleNetworkImage teacherIcon;
        ImageView playIcon;
    }
}
