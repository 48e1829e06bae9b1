/*
 * Lists the user's submitted questions in a ListView with title, status and submit time.
 * setQuestions copies the given items into the adapter's own list. getView turns the numeric
 * status string into a label and color, shortens the title at the first embedded image tag, and
 * hides the divider on the last row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.MyQuestions;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionsAdapter extends BaseAdapter {
    /**
     * An owned list that is never null: setQuestions clears and refills it, so the caller's list
     * is not retained.
     */
    private List<MyQuestions.ListBean> questions = new ArrayList<>();
    private Context context;

    public MyQuestionsAdapter(Context context) {
        this.context = context;
    }

    public void setQuestions(List<MyQuestions.ListBean> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public MyQuestions.ListBean getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's params are not resolved against the
            // ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_questions, null);
            holder = new QuestionViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_question_title);
            holder.state = (TextView) convertView.findViewById(R.id.item_question_state);
            holder.time = (TextView) convertView.findViewById(R.id.item_question_time);
            holder.divider = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);

        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
        // 隐藏分割线
        if (position == questions.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // 待反馈
        int gec2929 = context.getResources().getColor(R.color.gec2929);
        // 待评价
        int g51c744 = context.getResources().getColor(R.color.g51c744);
        // 已完成
        int gb3b3b3 = context.getResources().getColor(R.color.gb3b3b3);
        // Blue is the default color and is kept for statuses 0, 1 and 5. It is set again on each
        // bind so a recycled row loses the color of its previous status.
        holder.state.setTextColor(context.getResources().getColor(R.color.g298cec));
        MyQuestions.ListBean item = getItem(position);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric status. Values
        // outside 0 to 5 set no text.
        int state = Integer.parseInt(item.getState());
        if (state == 0) {// [0、1:正处理中 2:待反馈 3:待评价 4:已完成 5:已撤销]
            holder.state.setText("正处理中");
        } else if (state == 1) {
            holder.state.setText("正处理中");
        } else if (state == 2) {
            holder.state.setText("待您反馈");
            holder.state.setTextColor(gec2929);
        } else if (state == 3) {
            holder.state.setText("待您评价");
            holder.state.setTextColor(g51c744);
        } else if (state == 4) {
            holder.state.setText("已经完成");
            holder.state.setTextColor(gb3b3b3);
        } else if (state == 5) {
            holder.state.setText("已经撤销");
        }
        String titleStr;
        // Falls back to the description when the title is null or empty. Either one passes through
        // HtmlTextUtils before display.
        if (TextUtils.isEmpty(item.getProblem_title())) {
            titleStr = HtmlTextUtils.toDisplayText(item.getProblem_description());
        } else {
            titleStr = HtmlTextUtils.toDisplayText(item.getProblem_title());
        }
        //  问题描述
        if (titleStr.startsWith("<img")) {
            holder.title.setText("图片");
        } else {
            if (titleStr.contains("<img")) {
                titleStr = titleStr.substring(0, titleStr.indexOf("<img")) + "图片";
                AppLogger.logError("截图title", titleStr);

            }
            holder.title.setText(titleStr);
        }

        // 提交时间
        String timeStr = item.getAddtime().replace(".0", "");
        // The time above has every ".0" substring removed, e.g. "12:30:45.0" becomes "12:30:45". A
        // null addtime throws before this point.
        holder.time.setText(String.format("提交时间：%s", timeStr));
        return convertView;
    }

    class QuestionViewHolder {
        /**
         * 标题
         */
        private TextView title;
        /**
         * 问题状态
         */
        private TextView state;
        /**
         * 提交时间
         */
        private TextView time;

        private View divider;
    }
}
