/*
 * Shows the user's submitted questions in a ListView. Each row has an HTML-stripped title, a
 * status label with its own color, the worker name, the reply when present, an unread dot and the
 * submission time. The adapter keeps its own list, refilled by setQuestions, and receives its
 * click listener in the constructor. getView reuses rows through a holder in the view tag and
 * decides per row whether to show the divider and the trailing no-more footer, both of which
 * depend on the row being last.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.bean.MyQuestions;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问的适配器
 */
public class MyQuestionsAdapter2 extends BaseAdapter {
    private List<MyQuestions.ListBean> questions = new ArrayList<>();

    private QuestionClickListener itemClickListener;

    private Context context;

    private boolean showFooter;

    /**
     * The listener given here receives every row click and cannot be replaced later.
     */
    public MyQuestionsAdapter2(Context context, QuestionClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_questions_lists, null);
            holder = new QuestionViewHolder();
            holder.titleView = convertView.findViewById(R.id.item_question_title);
            holder.stateView = convertView.findViewById(R.id.item_question_state);
            holder.timeView = convertView.findViewById(R.id.item_question_time);
            holder.divider = convertView.findViewById(R.id.view_line);
            holder.workerNameView = convertView.findViewById(R.id.workername);
            holder.replyView = convertView.findViewById(R.id.reply_content);
            holder.replyLayout = convertView.findViewById(R.id.replayFl);
            holder.unreadDot = convertView.findViewById(R.id.circle_point);
            holder.noMoreLayout = convertView.findViewById(R.id.no_more_ll);
            holder.contentLayout = convertView.findViewById(R.id.twLy);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // The last row hides its divider; with 5 questions, only position 4 does.
        if (position == questions.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The no-more footer appears only on the last row, and only while showFooter is true.
        if (position + 1 == questions.size() && showFooter) {
            holder.noMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.noMoreLayout.setVisibility(View.GONE);
        }

        int stateColor = context.getResources().getColor(R.color.gfc624d);
        int unSelectedGray = context.getResources().getColor(R.color.g175199);
        int grayColor = context.getResources().getColor(R.color.g999999);
        int blueColor = context.getResources().getColor(R.color.gfcb44d);
        // The state color is reset on every bind so that a recycled row does not keep a color set
        // for another state.
        holder.stateView.setTextColor(context.getResources().getColor(R.color.g175199));

        final MyQuestions.ListBean bean = getItem(position);
        // An isDefault of "0" shows the reply block with its content, and inside it the unread dot
        // when isRead is also "0".
        if ("0".equals(bean.getIsDefault())) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyView.setText(bean.getReply_content());
            if ("0".equals(bean.getIsRead())) {
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.GONE);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // The state must be numeric text, since Integer.parseInt throws on anything else. States 3
        // and 4 show the same label and color, while states 0 and 1 keep the reset color.
        int state = Integer.parseInt(bean.getState());
        if (state == 0) {
            holder.stateView.setText("等待回复");
        } else if (state == 1) {
            holder.stateView.setText("正处理中");
        } else if (state == 2) {
            holder.stateView.setText("待您反馈");
            holder.stateView.setTextColor(stateColor);
        } else if (state == 3) {
            holder.stateView.setText("待您评价");
            holder.stateView.setTextColor(blueColor);
        } else if (state == 4) {
            holder.stateView.setText("待您评价");
            holder.stateView.setTextColor(blueColor);
        } else if (state == 5) {
            holder.stateView.setText("已解决");
            holder.stateView.setTextColor(grayColor);
        }

        String problemTitle = bean.getProblem_title();
        String problemDesc = bean.getProblem_description();
        // An empty title falls back to the description; either text goes through
        // HtmlTextUtils.stripHtml before the image check below.
        String questionTitle = TextUtils.isEmpty(problemTitle) ? HtmlTextUtils.stripHtml(problemDesc) : HtmlTextUtils.stripHtml(problemTitle);
        // Text that begins with an img tag shows only 图片. Text that contains one is cut at the
        // first occurrence and 图片 is appended, so abc<img src=x> becomes abc图片.
        if (questionTitle.startsWith("<img")) {
            holder.titleView.setText("图片");
        } else {
            if (questionTitle.contains("<img")) {
                int imgStart = questionTitle.indexOf("<img");
                questionTitle = questionTitle.substring(0, imgStart) + "图片";
                AppLogger.logError("截图title", questionTitle);
            }
            holder.titleView.setText(questionTitle);
        }

        String nameStr = bean.getWorkername();
        // A fixed worker name is replaced by 答疑老师. The bean is updated too, so the stored item
        // keeps the replacement.
        if ("示例平台_老师".equals(nameStr)) {
            nameStr = "答疑老师";
            bean.setWorkername(nameStr);
        }
        holder.workerNameView.setText(bean.getWorkername() + ":");

        // Every .0 in the string is removed below, not only a trailing one.
        String addTimeStr = bean.getAddtime();
        // 去掉时间字符串中的 .0
        addTimeStr = addTimeStr.replace(".0", "");
        // Parsing and then formatting with the same pattern normalises the text. If parsing fails,
        // the time view is not updated and keeps what it showed before.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            addTimeStr = format.format(format.parse(addTimeStr));
            holder.timeView.setText(addTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position, bean);
            }
        });

        return convertView;
    }

    public void setQuestions(List<MyQuestions.ListBean> questions) {
        // Copies into the adapter's own list, so the caller's list can change later without
        // affecting rows; the view refreshes once afterwards.
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so the new value shows on the next bind, for example after
     * setQuestions.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    class QuestionViewHolder {
        TextView titleView;
        TextView stateView;
        TextView timeView;
        TextView workerNameView;
        TextView replyView;
        FrameLayout replyLayout;
        View divider;
        TextView unreadDot;
        LinearLayout noMoreLayout;
        LinearLayout contentLayout;
    }

    public interface QuestionClickListener {
        void onItemClick(int position, MyQuestions.ListBean bean);
    }
}
