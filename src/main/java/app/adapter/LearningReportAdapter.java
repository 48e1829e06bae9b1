/*
 * Lists the course titles of one InterestExam report in a ListView, one row per entry in its
 * course list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.InterestExam;
import com.prisavan_health.R;

public class LearningReportAdapter extends BaseAdapter {

    private InterestExam report;
    private Context context;

    public LearningReportAdapter(Context context, InterestExam report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public int getCount() {
        // Both the report and its course list must be non-null, because the count reads the list
        // size directly.
        return report.getCourseList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the course entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder;
        if (convertView == null) {
            holder = new ReportViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.learning_report_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }
        // The title view is looked up on every call, not only when the row is inflated, so the
        // holder saves no lookups here.
        holder.titleTv = (TextView) convertView.findViewById(R.id.learing_report_course_title_tv);
        holder.titleTv.setText(report.getCourseList().get(position).getTitle());
        return convertView;
    }

    class ReportViewHolder {
        private TextView titleTv;
    }
}
