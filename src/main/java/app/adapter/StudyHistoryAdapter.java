/*
 * Lists question-bank study history records with their module, title, modify time, time spent and
 * answered-of-total counts. setData sets the records and a type string together and refreshes.
 * Type "1" shows an accuracy arc with a percentage, and any other type shows a status icon
 * instead. Rows reuse a holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.QuestionBankStudyHistoryData;
import com.prisavan.tools.arcView.PercentView;
import com.prisavan.view.MarqueeTextView;
import com.prisavan_health.R;

import java.util.List;

/**
 * @describe：学习历史
 */

public class StudyHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only together with records in setData. getCount is 0 until then, so getView does not
     * read a null type.
     */
    private String type;
    private List<QuestionBankStudyHistoryData.RecordListBean> records;
    public StudyHistoryAdapter(Context cxt) {
        this.context = cxt;
        this.inflater = LayoutInflater.from(cxt);
    }

    public void setData(List<QuestionBankStudyHistoryData.RecordListBean> items, String type) {
        this.records = items;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public QuestionBankStudyHistoryData.RecordListBean getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        StudyHistoryViewHolder holder = null;
        if (view == null) {
            holder = new StudyHistoryViewHolder();
            // Inflated with a null parent, so the layout's own root layout parameters are not
            // applied.
            view = inflater.inflate(R.layout.adapter_question_bank_study_history, null);
            holder.moduleName = (TextView) view.findViewById(R.id.id_module_title);
            holder.rlText = (TextView) view.findViewById(R.id.id_tv_rl);
            holder.timeText = (TextView) view.findViewById(R.id.id_time);
            holder.numberText = (TextView) view.findViewById(R.id.id_tv_number);
            holder.accuracyText = (TextView) view.findViewById(R.id.id_tv_acc);
            holder.titleText = (MarqueeTextView) view.findViewById(R.id.id_title);
            holder.statusIcon = (ImageView) view.findViewById(R.id.id_image_et);
            holder.rateLayout = (RelativeLayout) view.findViewById(R.id.id_rl);
            holder.arcView = (PercentView) view.findViewById(R.id.id_arc);
            view.setTag(holder);
        } else {
            holder = (StudyHistoryViewHolder) view.getTag();
        }

        holder.moduleName.setText(records.get(position).getModuleName());
        // Ten tab characters are put before the title text.
        holder.titleText.setText("\t\t\t\t\t\t\t\t\t\t" + records.get(position).getTitle());
        holder.rlText.setText(records.get(position).getModifyTime());
        holder.timeText.setText(records.get(position).getWasteTime());
        // Shown as answered over total, for example 7 and 20 give "7/20".
        String answeredOfTotal = records.get(position).getAnswerNum() + "/" + records.get(position).getTotalNum();
        holder.numberText.setText(answeredOfTotal);
        if (type.equals("1")) {
            holder.statusIcon.setVisibility(View.GONE);
            holder.rateLayout.setVisibility(View.VISIBLE);
            int rs = 0;
            // The last character of accuracy is dropped and the rest parsed as a float, then
            // truncated, so "85.6%" becomes 85.6 and then 85.
            if (records.get(position).getAccuracy() != null && !records.get(position).getAccuracy().isEmpty()) {
                rs = (int) Float.parseFloat(records.get(position).getAccuracy().substring(0, records.get(position).getAccuracy().length() - 1));
            }
            // An empty accuracy shows as 0, so a recycled row never keeps the previous row's
            // arc and text.
            holder.arcView.setData(context);
            holder.arcView.setAngelWithDuration(rs, 20);
            holder.accuracyText.setText(rs + "%");

        } else {
            // Non-"1" types swap the rate area for the status icon; both visibilities are set so
            // recycled rows switch fully.
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.rateLayout.setVisibility(View.GONE);
        }

        return view;
    }

    class StudyHistoryViewHolder {
        TextView timeText;
        TextView numberText;
        TextView accuracyText;
        TextView rlText;
        MarqueeTextView titleText;
        TextView moduleName;
        ImageView statusIcon;
        PercentView arcView;
        RelativeLayout rateLayout;
    }
}
