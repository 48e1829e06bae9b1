/*
 * Fills a ListView with live-class rows, keeping each row's child views in a holder stored in the
 * row's tag. For each position, getView first sets the padding, so the first and last rows get a
 * wider outer gap. Next, updateState turns the item's timer hint into a state label, a colour and
 * an optional countdown. Finally the date, duration, avatar, title, teacher, course and module
 * fields are written. The yyyy-MM-dd live day is shown as a two-digit month and day, each followed
 * by its Chinese character.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.LiveListData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, which getCount reports as an empty list.
     */
    private List<LiveListData.VipListBean> items;

    public LiveListAdapter(Context context, List<LiveListData.VipListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public LiveListData.VipListBean getItem(int position) {
        // An out-of-range position or a null list returns null instead of throwing. Both getView
        // and updateState read items through this method.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder viewHolder;
        // A row is inflated and its child views are looked up only once. Reused rows take their
        // holder back from the tag, so that tag must always hold a LiveViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live, parent, false);
            viewHolder = new LiveViewHolder();
            viewHolder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.teacherText = (TextView) convertView.findViewById(R.id.techer_name);
            viewHolder.titleText = (TextView) convertView.findViewById(com.baijiayun.R.id.title);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.state_text);
            viewHolder.courseText = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder.moduleText = (TextView) convertView.findViewById(R.id.moudle_name);
            viewHolder.timerText = (TextView) convertView.findViewById(R.id.live_timer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LiveViewHolder) convertView.getTag();
        }
        // Padding is reset on every bind because rows are reused; otherwise a row first shown at
        // the top would keep its 18 top padding. With a single item, position 0 matches first, so
        // that row gets 18 on top and 9 below.
        if (position == 0) {
            convertView.setPadding(20, 18, 20, 9);
        } else if (position == items.size() - 1) {
            convertView.setPadding(20, 9, 20, 18);
        } else {
            convertView.setPadding(20, 9, 20, 9);
        }
        updateState(position, viewHolder);
        LiveListData.VipListBean listData = getItem(position);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");//定义SimpleDateFormat对象
        // An empty or unparsable live day leaves date null. The Calendar then keeps the current
        // time, so the row shows today's month and day.
        Date date = null;
        try {
            if (!TextUtils.isEmpty(listData.getLiveday())) {
                date = simpleDateFormat.parse(listData.getLiveday());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar instance = Calendar.getInstance();
        if (date != null) {
            instance.setTime(date);
        }
        // Calendar months are zero-based, hence the +1. Single digits get a leading zero, so 7
        // becomes 07.
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int month = instance.get(Calendar.MONTH) + 1;
        String dayStr = String.valueOf(day);
        String monthStr = String.valueOf(month);
        if (day < 10) {
            dayStr = "0" + day;
        }
        if (month < 10) {
            monthStr = "0" + month;
        }
        String dateStr = monthStr + "月" + dayStr + "日";
        viewHolder.dateText.setText(dateStr);
        viewHolder.timeText.setText(listData.getLiveDuration());
        viewHolder.avatarView.setImageUrl(listData.getTeachericon(), App.imageLoader);
        viewHolder.titleText.setText(listData.getTitle());
        // Every occurrence of the teacher word is removed from the name, including one in the
        // middle. The name must be non-null.
        viewHolder.teacherText.setText(listData.getTeacher().replaceAll("老师", ""));
        viewHolder.courseText.setText(listData.getCourseName());

        // With no module title the module view is removed from the layout entirely, instead of
        // leaving a blank gap.
        if (TextUtils.isEmpty(listData.getLivemodule_title())) {
            viewHolder.moduleText.setVisibility(View.GONE);
        } else {
            viewHolder.moduleText.setVisibility(View.VISIBLE);
            viewHolder.moduleText.setText(listData.getLivemodule_title());
        }

        return convertView;
    }

    class LiveViewHolder {
        CircleNetworkImage avatarView;
        TextView dateText;
        TextView timeText;
        TextView teacherText;
        TextView titleText;
        TextView stateText;
        TextView courseText;
        TextView moduleText;
        TextView timerText;
    }

    /**
     * Maps the item's timer hint to a state. "1" means live now and "0" means replay. A hint
     * containing the upcoming marker carries a countdown. Anything else shows as not started. Each
     * branch sets the label text, its colour and the title's ellipsize mode. The countdown view is
     * hidden first, so only the upcoming branch shows it on a reused row.
     */
    private void updateState(int position, LiveViewHolder viewHolder) {
        LiveListData.VipListBean currentLive = getItem(position);
        // If the getter throws, for example because the item at this position is null, this
        // default leaves the row in the replay state. A null hint skips every update, so a reused
        // row keeps its previous state.
        String liveStateDesc = "0";
        try {
            liveStateDesc = currentLive.getTimerHintDateLately();
        } catch (Exception e) {

        }
        if (liveStateDesc != null) {
            viewHolder.timerText.setVisibility(View.GONE);
            if (liveStateDesc.equals("1")) {
                //直播中
                viewHolder.stateText.setText("直播中");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.theme_bar_title));
                viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else if (liveStateDesc.equals("0")) {
                //回放中
                viewHolder.stateText.setText("回放中");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
            } else if (liveStateDesc.contains("即将开始")) {   //即将开始，时间倒计时
                viewHolder.stateText.setText("即将开始");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.theme_home_button_end));
                viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                viewHolder.timerText.setTextColor(context.getResources().getColor(R.color.theme_home_button_end));
                // Assumes the hint begins with the four-character marker, and shows everything
                // after it as the countdown.
                viewHolder.timerText.setText(liveStateDesc.substring(4));
                viewHolder.timerText.setVisibility(View.VISIBLE);
            } else {  //未开始
                viewHolder.stateText.setText("未开始");
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }
}
