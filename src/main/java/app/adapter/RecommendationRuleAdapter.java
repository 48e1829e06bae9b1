/*
 * Shows a list of question-and-answer rows, each taking the item's title as the question and its
 * description as the answer. The list is given at construction and must be non-null, because
 * getCount reads its size directly.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.ProblemData;
import com.prisavan_health.R;

import java.util.List;

public class RecommendationRuleAdapter extends BaseAdapter {

    private Context context;
    private List<ProblemData> items;

    public RecommendationRuleAdapter(Context context, List<ProblemData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the ProblemData itself; an out-of-range position throws.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each holder lasts
        // only for this bind. Inflating with a null parent means the root's layout parameters from
        // the layout file are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.recommendationrules_item, null);
        RuleViewHolder viewHolder = new RuleViewHolder(convertView);
        viewHolder.questionView.setText(items.get(position).getTitle());
        viewHolder.answerView.setText(items.get(position).getDescribe());

        return convertView;
    }

    class RuleViewHolder {
        TextView questionView;
        TextView answerView;

        public RuleViewHolder(View view) {
            questionView = (TextView) view.findViewById(R.id.question_tv);
            answerView = (TextView) view.findViewById(R.id.answer_tv);
        }
    }
}
