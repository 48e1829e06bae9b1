/*
 * Lists live sessions grouped by date: each outer row shows a date heading and a nested MyListView
 * whose RecentLiveAdapter3 lists that date's sessions. With layoutType true, the headings for
 * today and tomorrow read "今天" and "明天", using strings computed once in the constructor, and the
 * inner adapter is built in its mode 1. Tapping a session opens LiveDetailsActivity. The session's
 * state number, and its start and end times checked against now through isPast, choose what is
 * sent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RecentLiveAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RecentLiveData.ListBeanX> lives;
    /**
     * Only true fills today and tomorrow; with false they stay null and getView never reads them.
     */
    private boolean layoutType;
    private String today;
    private String tomorrow;

    public RecentLiveAdapter2(Context context, boolean layoutType) {
        this.context = context;
        this.layoutType = layoutType;
        if (layoutType) {
            // Same "MM月dd日" pattern the group dates must use for the heading comparison to match.
            today = formatDate(0);
            tomorrow = formatDate(1);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null == lives ? 0 : lives.size();
    }

    @Override
    public Object getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_recent_live, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_tv_title);
            viewHolder.listView = (MyListView) convertView.findViewById(R.id.id_my_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RecentLiveAdapter3 adapter = null;
        // Labels come from exact string equality with the group's date; any other date is shown as
        // it is.
        if (layoutType) {
            if (today.equals(lives.get(position).getDate()))
                viewHolder.titleView.setText("今天");
            else if (tomorrow.equals(lives.get(position).getDate()))
                viewHolder.titleView.setText("明天");
            else
                viewHolder.titleView.setText(lives.get(position).getDate());
            // Removes any left, top, right or bottom drawable from the heading in this mode.
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            adapter = new RecentLiveAdapter3(context, lives.get(position).getList(), 1);
        } else {
            viewHolder.titleView.setText(lives.get(position).getDate());
            adapter = new RecentLiveAdapter3(context, lives.get(position).getList());
        }
        // A new inner adapter is built on every call, so a reused row always shows its current
        // group's sessions.
        viewHolder.listView.setAdapter(adapter);

        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // stateNum 1 opens the replay with "看回放". Otherwise a start time still ahead means
                // not started, and a passed start with the end still ahead means in progress. When
                // both times have passed, a tap does nothing. A session starting an hour from now
                // gives isPast false and takes the second branch.
                if (TextUtils.equals("1", String.valueOf(lives.get(position).getList().get(which).getStateNum()))) {
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", String.valueOf(lives.get(position).getList().get(which).getId()));
                    intent.putExtra("attr", String.valueOf(lives.get(position).getList().get(which).getAttr()));
                    intent.putExtra("liveState", "看回放");
                    context.startActivity(intent);
                } else if (!isPast(lives.get(position).getList().get(which).getStarttime())) { // 未开始
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", lives.get(position).getList().get(which).getId());
                    intent.putExtra("attr", lives.get(position).getList().get(which).getAttr());
                    intent.putExtra("liveState", String.valueOf(lives.get(position).getList().get(which).getStateNum()));
                    context.startActivity(intent);
                } else if (!isPast(lives.get(position).getList().get(which).getEndtime())) { // 已开始，未结束
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", lives.get(position).getList().get(which).getId());
                    intent.putExtra("attr", lives.get(position).getList().get(which).getAttr());
                    intent.putExtra("liveState", String.valueOf(lives.get(position).getList().get(which).getStateNum()));
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes show at the next redraw;
     * null gives zero rows.
     */
    public void setLives(List<RecentLiveData.ListBeanX> lives) {
        this.lives = lives;
        notifyDataSetChanged();
    }

    /**
     * day is an offset from the current date in the default time zone: 0 gives today, 1 tomorrow.
     */
    public String formatDate(int day) {
        SimpleDateFormat dau = new SimpleDateFormat("MM月dd日");
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            calendar.add(Calendar.DATE, day);
            return dau.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断指定时间是否不晚于当前时间
     */
    private boolean isPast(String time) {
        boolean result = false;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If either string fails to parse, the ParseException leaves result false, so an
            // unparseable time counts as not yet reached.
            Date now = sf.parse(DateStringUtils.currentDateTime());
            Date date = sf.parse(time);
            long l = date.getTime() - now.getTime();
            // A difference of exactly zero also counts as past, so a session starting at the
            // current moment is no longer treated as not started.
            if (l < 0) {
                result = true;
            } else if (l == 0) {
                result = true;
            } else if (l > 0) {
                result = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    class ViewHolder {
        TextView titleView;
        MyListView listView;
    }
}
