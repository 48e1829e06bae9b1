/*
 * Lists notifications, each with a title, time and unread marker. setNotices swaps in a new list
 * and refreshes the view; before that, an empty list keeps the count at 0. Item IDs come from each
 * notice's own id string rather than its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.NoticeList;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain  个人中心-》消息（通知）列表
 */
public class NoticeAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setNotices; a null list passed to setNotices would
     * make getCount throw.
     */
    private List<NoticeList.NoticeListBean> notices = new ArrayList<>();
    private Context context;

    public NoticeAdapter(Context context){this.context=context;}

    public void setNotices(List<NoticeList.NoticeListBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.notices.size();
    }

    @Override
    public NoticeList.NoticeListBean getItem(int position) {
        return this.notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as an int, so "42" gives 42; a non-numeric id throws
        // NumberFormatException.
        return Integer.valueOf(this.notices.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notice_item, null);
            holder.isReadText =  convertView
                    .findViewById(R.id.notice_isread_tv);

            holder.titleText = convertView
                    .findViewById(R.id.notice_title_tv);
            holder.timeText =  convertView
                    .findViewById(R.id.notice_time_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleText.setText(this.notices.get(position).getTitle());
        holder.timeText.setText(this.notices.get(position).getAddTime());
        // The marker is shown for unread notices and set to GONE for read ones; both states are
        // set explicitly, so recycled rows stay correct.
        if (this.notices.get(position).isRead()) {
            holder.isReadText.setVisibility(View.GONE);
        }else{
            holder.isReadText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView isReadText, titleText, timeText;
    }
}
