/*
 * Lists past tests, each with a title, time and two action buttons. A state of "1" shows 重做 and
 * the report button; any other state shows 练习 and hides the report button. Button taps go to the
 * TestActionListener with the row position. setTests replaces the data and refreshes the list.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.TestBean;
import com.prisavan_health.R;

import java.io.Serializable;
import java.util.List;

public class TestHistoryAdapter extends BaseAdapter {
    /**
     * Null until setTests runs, so getCount returns 0 until then.
     */
    private List<TestBean> tests;
    private Context context;

    public TestHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return tests != null ? tests.size() : 0;
    }

    /**
     * Read at click time, so a listener set after rows are bound still receives taps; each handler
     * checks it for null.
     */
    private TestActionListener listener;

    public interface TestActionListener {
        void onRedo(int position);
        void onReport(int position);
    }

    public void setListener(TestActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_test_history_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TestBean bean = getItem(position);
        // Title and time are written only when they are non-empty.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holder.nameText.setText(bean.getTitle());
        }
        if (!TextUtils.isEmpty(bean.getAddTime())) {
            holder.timeText.setText(bean.getAddTime());
        }
        // Handlers are set again on every bind so they carry the row's current position.
        holder.redoButton.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onRedo(position);
            }
        });
        holder.reportButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onReport(position);
            }
        });
        // getState() must be non-null; "1" is the only value that shows the report button.
        if (bean.getState().equals("1")) {
            holder.redoButton.setText("重做");
            holder.reportButton.setVisibility(View.VISIBLE);
        } else {
            holder.redoButton.setText("练习");
            holder.reportButton.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setTests(List<TestBean> tests) {
        this.tests = tests;
        notifyDataSetChanged();
    }

    @Override
    public TestBean getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder implements Serializable {

        private TextView nameText;
        private TextView timeText;
        private TextView redoButton;
        private TextView reportButton;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.name);
            timeText = (TextView) view.findViewById(com.baijiayun.R.id.time);
            redoButton = (TextView) view.findViewById(R.id.redo_btn);
            reportButton = (TextView) view.findViewById(R.id.report_btn);
        }
    }
}
