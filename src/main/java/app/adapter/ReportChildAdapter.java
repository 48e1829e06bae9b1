/*
 * Lists the knowledge points of an unmastered item from a detailed report, one title row each. One
 * hideLine flag, fixed at construction, applies to every row; when it is true, each row's divider
 * line is hidden. Rows recycle a ViewHolder kept in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.DetailsReport;
import com.prisavan_health.R;

import java.util.List;

public class ReportChildAdapter extends BaseAdapter {
    private Context context;
    private List<DetailsReport.UnMasterListBean.KnowPointListBean> knowPoints;
    /**
     * Applied to every row alike, not to one position only.
     */
    private boolean hideLine;

    public ReportChildAdapter(Context context,
                              List<DetailsReport.UnMasterListBean.KnowPointListBean> knowPoints,boolean hideLine) {
        this.context = context;
        this.knowPoints = knowPoints;
        this.hideLine=hideLine;
    }

    @Override
    public int getCount() {
        // knowPoints must be non-null, because its size is read directly.
        return this.knowPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return this.knowPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_report_child_child_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The same hideLine value is passed for every position, whatever the row.
        holder.bind(knowPoints.get(position),hideLine);
        return convertView;
    }

    class ViewHolder {

        private TextView titleText;
        private View lineView;

        public ViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.childChildTV);
            ImageView iconImage = (ImageView) view.findViewById(R.id.parenticon_iv);
            TextView finishText = (TextView) view.findViewById(R.id.finsh_tv);
            TextView allText = (TextView) view.findViewById(R.id.all_tv);
            lineView=view.findViewById(R.id.line1_v);
        }

        public void bind(DetailsReport.UnMasterListBean.KnowPointListBean data,boolean isLast) {
            titleText.setText(data.getTitle());
            // The line is hidden only when the flag is true; otherwise its visibility is left as
            // it is.
            if(isLast) {
                lineView.setVisibility(View.GONE);
            }
        }
    }
}
