/*
 * Lists live lessons in a ListView, holding its own copy of the entries, which setVipList
 * replaces. getView reuses rows through a tag-held LiveViewHolder and sets the live state and
 * countdown through updateStatus. It then fills the date, duration, teacher, title, course and
 * module text. updateStatus is public and takes a holder, so a row's state can be redrawn without
 * rebinding the whole row.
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
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.bean.LiveList;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LiveListAdapter3 extends BaseAdapter {
    private Context context;
    /**
     * Created here and afterwards only cleared and refilled, so the list object stays the same for
     * the adapter's lifetime.
     */
    private List<LiveList.Vip_list> vipList = new ArrayList<>();

    public LiveListAdapter3(Context context) {
        this.context = context;
    }

    //列表数据
    public void setVipList(List<LiveList.Vip_list> vipList) {
        // Copies the entries, so later changes to the caller's list are not shown until the next
        // call. A null argument makes addAll throw NullPointerException.
        this.vipList.clear();
        this.vipList.addAll(vipList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vipList != null ? vipList.size() : 0;
    }

    @Override
    public LiveList.Vip_list getItem(int i) {
        return vipList != null ? vipList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LiveViewHolder vh;
        // A fresh row has its views looked up once and stored as the tag; a recycled row reads
        // them back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live_new, viewGroup,false);
            vh = new LiveViewHolder();
            vh.avatar = view.findViewById(R.id.item_live_teacher_icon);
            vh.dateView = view.findViewById(R.id.date_text);
            vh.timeView = view.findViewById(R.id.time_text);
            vh.teacherView = view.findViewById(R.id.techer_name);
            // The title view id comes from the com.baijiayun R class rather than the app's own.
            vh.titleView = view.findViewById(com.baijiayun.R.id.title);
            vh.stateView = view.findViewById(R.id.state_text);
            vh.countdownView = view.findViewById(R.id.live_timer);
            vh.courseNameView = view.findViewById(R.id.course_name);
            vh.moduleNameView = view.findViewById(R.id.moudle_name);
            view.setTag(vh);
        } else {
            vh = (LiveViewHolder) view.getTag();
        }
        // Status runs first and sets the title's ellipsize mode before the title text is set
        // below.
        updateStatus(i, vh);


        LiveList.Vip_list item = getItem(i);
        // liveday is expected as yyyy-MM-dd and shown as a zero-padded "MM月dd日", for example
        // "2024-03-05" gives "03月05日". A parse failure leaves date null, and the raw liveday is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(item.getLiveday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            vh.dateView.setText(item.getLiveday());
        } else {
            // Calendar.getInstance uses the device's default time zone, matching the
            // SimpleDateFormat that parsed the date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            String newDay = String.valueOf(day);
            String newMonth = String.valueOf(month);
            if (day < 10) {
                newDay = "0" + day;
            }
            if (month < 10) {
                newMonth = "0" + month;
            }
            vh.dateView.setText(newMonth + "月" + newDay + "日");
        }
        vh.timeView.setText(item.getLiveDuration());
        vh.avatar.setImageUrl(item.getTeachericon(), App.imageLoader);
        vh.titleView.setText(item.getTitle());
        vh.teacherView.setText(item.getTeacher());
        vh.courseNameView.setText(item.getCourseName());
        // TextUtils.isEmpty treats null like an empty string, so the module label is hidden in
        // both cases. Otherwise it is shown again, even on a reused row.
        if (TextUtils.isEmpty(item.getLivemodule_title())) {
            vh.moduleNameView.setVisibility(View.GONE);
        } else {
            vh.moduleNameView.setVisibility(View.VISIBLE);
            vh.moduleNameView.setText(item.getLivemodule_title());
        }


        return view;
    }

    public class LiveViewHolder {
        CircleNetworkImage avatar;
        TextView dateView, timeView, teacherView,countdownView,stateView,titleView,courseNameView,moduleNameView;
    }

    /**
     * The hint is "1" for live, "0" for ended/replay, and any other non-null value is countdown
     * text. A null hint hides both views; a non-null hint on a reused row shows the state view again.
     */
    public void updateStatus(int position ,LiveViewHolder viewHolder) {
        LiveList.Vip_list item = getItem(position);
        String timerHint = item.getTimerHintDateLately();
        if (timerHint != null) {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            if (timerHint.equals("1")) {//直播中
                viewHolder.stateView.setText("直播中");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                viewHolder.countdownView.setVisibility(View.GONE);
                // Live rows scroll a long title as a marquee, while ended rows cut it with an
                // ellipsis.
                viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else if (timerHint.equals("0")) {//已结束
                viewHolder.stateView.setText("回放中");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                viewHolder.countdownView.setVisibility(View.GONE);
                viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            } else {//即将开始
                // If the start date cannot be parsed, startTime stays 0, the difference is
                // negative, and the row shows as starting soon.
                long startTime = 0;
                try {
                    startTime = item.getStartDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. A start 30 hours away
                // (108,000,000 ms) shows as not started, and one 5 hours away as starting soon.
                // The row at LiveLearningActivity.currentPosition always shows as starting soon.
                if (startTime - System.currentTimeMillis() < 24 * 60 * 60 * 1000 || position == LiveLearningActivity.currentPosition) {//24h之内显示即将开始
                    viewHolder.stateView.setText("即将开始");
                    viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    viewHolder.countdownView.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {//大于24h显示未开始
                    viewHolder.stateView.setText("未开始");
                    viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    viewHolder.countdownView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);

                }
                // Both upcoming cases show the countdown view, with the hint text appended after
                // its prefix.
                viewHolder.countdownView.setVisibility(View.VISIBLE);
                viewHolder.countdownView.setText("倒计时 " + timerHint);
            }
        } else {
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.countdownView.setVisibility(View.GONE);
        }
    }
}
