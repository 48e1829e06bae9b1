/*
 * Feeds a list view with daily practice rows, each showing a title built from the item's date and
 * course title plus how many people have done it. getView reuses a recycled row together with the
 * holder stored in its tag, so inflation and view lookups happen only for new rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.DailyPracticeBean;
import com.prisavan_health.R;

import java.util.List;

public class DailyPracticeAdapter extends BaseAdapter {
    private List<DailyPracticeBean> items;
    private Context context;
    public DailyPracticeAdapter(List<DailyPracticeBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DailyPracticeHolder holder;
        if (view == null) {
            holder = new DailyPracticeHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_daily_practice, null);
            holder.titleText = view.findViewById(R.id.texttitle);
            holder.countText = view.findViewById(R.id.textmuch);
            view.setTag(holder);
        } else {
            holder = (DailyPracticeHolder) view.getTag();
        }
        DailyPracticeBean item = (DailyPracticeBean) getItem(i);
        // Every hyphen is stripped from the date, and the course title follows with no separator.
        holder.titleText.setText(item.getDate().replace("-", "") + item.getCourseTitle());
        // The study count is followed by the fixed text "人做过".
        holder.countText.setText(item.getStudyNum() + "人做过");
        return view;
    }
    class DailyPracticeHolder{
        private TextView titleText;
        private TextView countText;
    }
}
