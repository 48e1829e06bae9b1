/*
 * Lists one chapter's knowledge points, showing each title in a row. Every row's divider is hidden
 * or shown according to the isLastChild flag chosen by whoever builds the adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.DetailsReport;
import com.prisavan_health.R;

import java.util.List;

/**
 * The knowledge points of one chapter in the learning report; the divider under the row is hidden
 * for the last child of the chapter.
 */
public class ReportKnowPointAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DetailsReport.UnMasterListBean.KnowPointListBean> knowPoints;
    /**
     * Fixed at construction and applied to every row, not only the final one. When true, the
     * chapter shows no dividers at all.
     */
    private final boolean isLastChild;

    public ReportKnowPointAdapter(Context context, List<DetailsReport.UnMasterListBean.KnowPointListBean> knowPoints, boolean isLastChild) {
        this.inflater = LayoutInflater.from(context);
        this.knowPoints = knowPoints;
        this.isLastChild = isLastChild;
    }

    @Override
    public int getCount() {
        return knowPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return knowPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_report_know_point, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.know_point_title_tv)).setText(knowPoints.get(position).getTitle());
        // Set in both directions on every bind, because a recycled row may still carry the other
        // visibility from an earlier use.
        convertView.findViewById(R.id.know_point_line).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
