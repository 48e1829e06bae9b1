/*
 * Lists micro-class videos one per day in a RecyclerView. Each row shows a cover, a title wrapped
 * after ten characters, an optional duration, a study count and a weekday label taken from its
 * position. setItems swaps in a new list and refreshes, and the count stays 0 while no list has
 * been set. Taps go to the listener set by setOnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ByDayToVideoData;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;

/**
 * 首页按天展示的微课列表
 */
public class MicroClassByDayAdapter extends RecyclerView.Adapter<MicroClassByDayAdapter.MicroClassViewHolder> {

    private List<ByDayToVideoData.DataBean> items;
    private MicroClassClickListener listener;
    private Context context;

    public MicroClassByDayAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ByDayToVideoData.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(MicroClassViewHolder holder, final int position) {
        ByDayToVideoData.DataBean item = items.get(position);
        // The listener is called with no null check, so setOnItemClickListener must be called
        // before any row is tapped.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, position));
        if (item.getPhoto() != null) {
            Glide.with(context).load(item.getPhoto()).into(holder.coverImage);
        }
        if (item.getTitle() != null) {
            holder.titleView.setText(formatTitle(item.getTitle()));
        }
        // A time of 0 hides the duration label. Otherwise the time is taken as seconds and
        // multiplied by 1000 for formatMinSec, so 95 becomes 95000 ms.
        if (item.getTime() == 0) {
            holder.videoTimesView.setVisibility(View.GONE);
        } else {
            holder.videoTimesView.setVisibility(View.VISIBLE);
            holder.videoTimesView.setText(TimeUtils.formatMinSec(item.getTime() * 1000));
        }
        holder.studyCountView.setText(item.getFolw());
        // Row 0 gets offset 7, which is today's weekday, and each later row goes back one day. If
        // today is Wednesday (DAY_OF_WEEK 4), row 1 gives (4 + 6) % 7 = 3, which is 周二.
        holder.weekView.setText(getWeekDay(7 - position));
    }

    /**
     * Titles longer than 10 characters get a line break after the tenth one, so a 14-character
     * title becomes 10 characters, a newline and then the last 4; shorter titles are returned
     * unchanged.
     */
    private String formatTitle(String title) {
        String result = title;
        if (title.length() > 10) {
            result = title.substring(0, 10) + "\n" + title.substring(10, title.length());
        }
        return result;
    }

    @Override
    public MicroClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class_by_day, parent, false);
        MicroClassViewHolder holder = new MicroClassViewHolder(view);
        return holder;
    }

    class MicroClassViewHolder extends RecyclerView.ViewHolder {
        private RoundAnyImageView coverImage;
        private TextView titleView;
        private TextView weekView;
        private TextView studyCountView;
        private TextView videoTimesView;

        public MicroClassViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundAnyImageView) itemView.findViewById(R.id.item_homepage_microclass_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_homepage_microclass_titletv);
            weekView = (TextView) itemView.findViewById(R.id.id_tv_week);
            studyCountView = (TextView) itemView.findViewById(R.id.id_tv_study_num);
            videoTimesView = (TextView) itemView.findViewById(R.id.video_times);
        }
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, so after % 7 Saturday maps to 0. For a
     * sum of 7 or more the cases still line up: Saturday plus 7 days gives 14 % 7 = 0, which is
     * 周六.
     */
    public String getWeekDay(int days) {
        // Returned unchanged only if w matches no case, which happens when the sum is negative.
        String weekDayName = new String("");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // 当前星期序号加上偏移天数
        int w = (cal.get(Calendar.DAY_OF_WEEK) + days) % 7;
        switch (w) {
            case 0:
                weekDayName = "周六";
                break;
            case 1:
                weekDayName = "周日";
                break;
            case 2:
                weekDayName = "周一";
                break;
            case 3:
                weekDayName = "周二";
                break;
            case 4:
                weekDayName = "周三";
                break;
            case 5:
                weekDayName = "周四";
                break;
            case 6:
                weekDayName = "周五";
        }
        return weekDayName;
    }

    public void setOnItemClickListener(MicroClassClickListener listener) {
        this.listener = listener;
    }

    public interface MicroClassClickListener {
        void onItemClick(View view, int position);
    }
}
