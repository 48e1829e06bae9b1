/*
 * Binds live-class entries to rows that show one shared cover image, the title, a computed status
 * label, the raw state text and the start time. setItems copies the data in and, before the
 * redraw, runs refreshUpcoming, which records the first entry whose start date has not yet passed.
 * getView combines that index with a one-day window to label waiting entries as about to start and
 * colours the label. The cover URL is set separately through setImageUrl and is applied to every
 * row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveList.Vip_list;
import com.prisavan_health.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter2 extends BaseAdapter {
    private Context context;
    private List<Vip_list> items = new ArrayList<>();
    private String imageUrl;
    /**
     * Position of the first entry starting now or later, as found by refreshUpcoming; -1 until
     * setItems has run.
     */
    private int upcomingIndex = -1;
    /**
     * Public flag: 1 when refreshUpcoming found an entry starting now or later, otherwise 0.
     */
    public int hasUpcoming = 0;

    public LiveListAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List<Vip_list> data) {
        // Copying into the adapter's own list keeps later changes to the caller's list away from
        // the rows until setItems is called again.
        this.items.clear();
        this.items.addAll(data);
        // Has to run before notifyDataSetChanged so the redraw already sees the new upcoming
        // index.
        refreshUpcoming();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Vip_list getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vip_list item = getItem(position);
        LiveItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_class, parent, false);
            holder = new LiveItemHolder();
            holder.imageView = convertView.findViewById(R.id.live_item_head);
            holder.titleView = convertView.findViewById(R.id.tvTitle_live_home_item);
            holder.stateView = convertView.findViewById(R.id.tvstate);
            holder.tryView = convertView.findViewById(R.id.past_course_try);
            holder.timeView = convertView.findViewById(R.id.tvTime_live_home_item);
            convertView.setTag(holder);
        } else {
            holder = (LiveItemHolder) convertView.getTag();
        }

        // 封面
        if (!"".equals(imageUrl) && imageUrl != null) {
            holder.imageView.setImageUrl(imageUrl, App.imageLoader);
        }

        holder.titleView.setText(item.getTitle());

        // 状态计算
        int stateType = 0;
        String status = item.getState();
        // The state text is first mapped to a number: 0 and 1 for the two waiting states, 2 for
        // live, 3 for replay, 4 for editing, and -1 for any other text.
        switch (status) {
            case "正在直播": stateType = 2; break;
            case "回看中":   stateType = 3; break;
            case "剪辑中":   stateType = 4; break;
            case "待开始":   stateType = 1; break;
            case "未开始":   stateType = 0; break;
            default:        stateType = -1; break;
        }
        String stateStr = "未开始";
        switch (stateType) {
            case 0:
            case 1:
                long startMs = 0L;
                try {
                    startMs = item.getStartDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Compares the time left until the start against one day, 86,400,000 ms: a start 3
                // hours ahead leaves 10,800,000 ms, which is below the limit, so the label becomes
                // "即将开始".
                boolean within24h = startMs - System.currentTimeMillis() < 86_400_000L;
                // The first future entry gets the same label even when it starts more than a day
                // from now.
                if (within24h || position == upcomingIndex) {
                    stateStr = "即将开始";
                }
                break;
            case 2:
                stateStr = "正在直播";
                break;
            case 3:
                stateStr = "回看中";
                break;
            case 4:
                stateStr = "剪辑中";
                break;
            // State text that matched none of the cases, type -1, shows the live label.
            default:
                stateStr = "正在直播";
                break;
        }
        // The about-to-start and live labels use the highlight colour; replay, editing and "未开始"
        // use grey.
        if (TextUtils.equals("即将开始", stateStr) || TextUtils.equals("正在直播", stateStr)) {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.gf8a92f));
        } else {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
        }
        holder.stateView.setText(stateStr);

        // 直接显示原始状态文案
        holder.tryView.setText(item.getState());

        // 时间
        holder.timeView.setText(item.getStartTime());

        return convertView;
    }

    static class LiveItemHolder {
        NetworkImageView imageView;
        TextView titleView;
        TextView stateView;
        TextView tryView;
        TextView timeView;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * Scans every entry but records only the first whose start is now or later: starts of -1 h, +3
     * h and +5 h give upcomingIndex 1 and hasUpcoming 1. A start date that fails to parse counts
     * as time 0, which lies in the past.
     */
    private void refreshUpcoming() {
        upcomingIndex = 0;
        hasUpcoming = 0;
        for (int i = 0; i < getCount(); i++) {
            Vip_list item = getItem(i);
            long startMs = 0L;
            try {
                startMs = item.getStartDate().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            boolean future = startMs - System.currentTimeMillis() >= 0L;
            if (future && hasUpcoming == 0) {
                upcomingIndex = i;
                hasUpcoming = 1;
                // 只标记第一个未来项，用于即将开始
            }
        }
    }

}
