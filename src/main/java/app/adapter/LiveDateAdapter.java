/*
 * ListView adapter that groups live sessions by day. Each row shows a day label and a nested
 * MyListView of that day's sessions, filled by RecentLiveAdapter4. The labels for today and
 * tomorrow are built once in the constructor in "MM月dd日" form and matched against each group's
 * date string. Tapping a session opens LiveDetailsActivity in three cases: for replay when its
 * state number is 1, when its start time is still ahead, or when it has started and its end time
 * is still ahead. Other sessions open nothing.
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

public class LiveDateAdapter extends BaseAdapter {

    private Context context;
    private List<RecentLiveData.ListBeanX> liveDays;
    /**
     * today and tomorrow are computed once in the constructor and never refreshed.
     */
    private String today = "";
    private String tomorrow = "";
    private LayoutInflater inflater;

    public LiveDateAdapter(Context context) {
        this.context =context;
        today = formatDate(0);
        tomorrow = formatDate(1);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // A null list, before setData, counts as empty.
        if(liveDays==null){
            return 0;
        }
        return liveDays.size();
    }

    @Override
    public Object getItem(int position) {
        return liveDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DateViewHolder holder = null;
        if (convertView == null) {
            holder = new DateViewHolder();
            // Inflated with a null root, so layout attributes on the layout's root element are
            // ignored.
            convertView = inflater.inflate(R.layout.adapter_recent_live_two, null);
            holder.dateView = convertView.findViewById(R.id.id_tv_title);
            holder.listView = convertView.findViewById(R.id.id_my_list);
            convertView.setTag(holder);
        } else {
            holder = (DateViewHolder) convertView.getTag();
        }
        // Only an exact string match becomes "今天" or "明天"; any other date string is shown as it
        // is.
        if (today.equals(liveDays.get(position).getDate())){
            holder.dateView.setText("今天");
        } else if (tomorrow.equals(liveDays.get(position).getDate())){
            holder.dateView.setText("明天");
        } else {
            holder.dateView.setText(liveDays.get(position).getDate());
        }
        // A new nested adapter is built on every getView call, so recycled rows never keep another
        // day's sessions.
        RecentLiveAdapter4 listAdapter = new RecentLiveAdapter4(context,liveDays.get(position).getList());
        holder.listView.setAdapter(listAdapter);
        // position is the day group and position1 the session within it; the listener is replaced
        // on every bind.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // The state number goes through String.valueOf before comparing with "1", so the
                // check holds whatever its numeric type.
                if (TextUtils.equals("1", String.valueOf(liveDays.get(position).getList().get(position1).getStateNum()))){
                    //点击了回放进入详情

                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    // In this branch id and attr are put as strings; the other two branches put
                    // them with the getters' own types.
                    intent.putExtra("liveId", String.valueOf(liveDays.get(position).getList().get(position1).getId()));
                    intent.putExtra("attr", String.valueOf(liveDays.get(position).getList().get(position1).getAttr()));
                    intent.putExtra("liveState", "看回放");
                    context.startActivity(intent);

                } else if (!isBeforeNow(liveDays.get(position).getList().get(position1).getStarttime())){
                    //点击了马上直播或即将直播进入详情

                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveDays.get(position).getList().get(position1).getId());
                    intent.putExtra("attr", liveDays.get(position).getList().get(position1).getAttr());
                    intent.putExtra("liveState", String.valueOf(liveDays.get(position).getList().get(position1).getStateNum()));
                    context.startActivity(intent);

                } else if (!isBeforeNow(liveDays.get(position).getList().get(position1).getEndtime())){
                    //点击了直播中进入详情

                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveDays.get(position).getList().get(position1).getId());
                    intent.putExtra("attr", liveDays.get(position).getList().get(position1).getAttr());
                    intent.putExtra("liveState", String.valueOf(liveDays.get(position).getList().get(position1).getStateNum()));
                    context.startActivity(intent);

                }
            }
        });

        return convertView;
    }

    /**
     * Keeps the given list and redraws all rows.
     */
    public void setData(List<RecentLiveData.ListBeanX> liveDays) {
        this.liveDays = liveDays;
        notifyDataSetChanged();
    }

    class DateViewHolder{
        TextView dateView;
        MyListView listView;
    }

    /**
     * Adds number days to today through Calendar, so month and year rollover are handled, then
     * formats as "MM月dd日" in the default locale.
     */
    public String formatDate(int number){
        String date = "";
        Date d1 = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        //把当前日期转换成日历类
        java.util.Calendar calendar = new GregorianCalendar();
        //将Date设置到日历中
        calendar.setTime(d1);
        try {
            //将日历向后偏移指定天数
            calendar.add(Calendar.DAY_OF_MONTH, number);
            //将日历转换成Date类型
            Date d2 = calendar.getTime();
            date = sdf.format(d2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns true when date is at or before now and false when it is later. It also returns false
     * when either string fails to parse as "yyyy-MM-dd HH:mm:ss", and the current time is parsed
     * with the same pattern.
     */
    private boolean isBeforeNow(String date){
        SimpleDateFormat simpledateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date nowDate = simpledateformat.parse(DateStringUtils.currentDateTime());   //获取当前时间与date比较。
            Date date2 = simpledateformat.parse(date);
            if (date2.getTime() < nowDate.getTime()) {
                return true;
            } else if (date2.getTime() == nowDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
