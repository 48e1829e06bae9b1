/*
 * Lists knowledge points in a ListView with the title, accuracy, answered count and connecting
 * timeline lines, and starts a practice paper when a row or its continue button is tapped. Both
 * taps set the public practiceStarted flag and selectedPosition, then create a PaperLoader for
 * that point using the subject and source saved by setData. The view holder resets all styling on
 * every bind because ListView recycles rows.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.KnowPoint;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;

import java.util.List;

public class KnowPointAdapter3 extends BaseAdapter {
    private List<KnowPoint> knowPoints;
    private Context context;
    private BaseActivity launcherActivity;
    private String source;
    /**
     * Both public fields are written on each tap, so code holding the adapter can tell that a
     * paper was launched and from which row. Nothing shown here resets them.
     */
    public boolean practiceStarted = false;
    public int selectedPosition;
    private String subject;

    public KnowPointAdapter3(Context context, BaseActivity regimentsDetailsActivity) {
        this.context = context;
        this.launcherActivity = regimentsDetailsActivity;
    }

    /**
     * Stores the list by reference along with the subject and source, which later taps pass to
     * PaperLoader. Call it before any tap so these values are set.
     */
    public void setData(List<KnowPoint> knowPoints, String subject, String source) {
        this.knowPoints = knowPoints;
        this.source = source;
        this.subject = subject;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (this.knowPoints != null && this.knowPoints.size() > 0) {
            return this.knowPoints.size();
        } else {
            return 0;
        }


    }

    @Override
    public KnowPoint getItem(int position) {
        return knowPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KnowPointViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_studypage, parent, false);
            holder = new KnowPointViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (KnowPointViewHolder) convertView.getTag();
        }

        // A new listener is attached on every bind so that the captured position belongs to the
        // item this recycled row now shows.
        convertView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                practiceStarted = true;
                selectedPosition = position;
                // Loads the paper for the point at this row's position through getItem, and
                // loadLastPaper receives the subject stored by setData.
                new PaperLoader(launcherActivity, 17, "专项练习", source,
                        getItem(position).getKnowPointId()).loadLastPaper(subject);
            }
        });
        holder.bind(knowPoints.get(position), position);

        return convertView;
    }

    class KnowPointViewHolder {
        private TextView titleTv;
        private TextView answerNumTv;
        private TextView percentageTv;
        private TextView continueBtn;
        private View topLine;
        private View roundDot;
        private ImageView leftIcon;
        private View buttonLine;

        KnowPointViewHolder(View convertView) {
            leftIcon = convertView.findViewById(R.id.left_icon);
            buttonLine = convertView.findViewById(R.id.button_line);
            topLine = convertView.findViewById(R.id.top_line);
            roundDot = convertView.findViewById(R.id.round);
            leftIcon = convertView.findViewById(R.id.left_icon);
            titleTv = convertView.findViewById(R.id.title_tv);
            percentageTv = convertView.findViewById(R.id.percentage_tv);
            answerNumTv = convertView.findViewById(R.id.answer_num_tv);
            continueBtn = convertView.findViewById(R.id.continue_btn);
        }

        @SuppressLint("SetTextI18n")
        void bind(final KnowPoint knowPoint, final int position) {
            // Every visual property is reset to its default first, so a recycled row carries
            // nothing over from the item it showed before.
            titleTv.getPaint().setFakeBoldText(false);
            titleTv.setTypeface(null);
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            leftIcon.setVisibility(View.GONE);
            roundDot.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            // The bottom line is hidden only on the last row, e.g. with 5 points, position 4 gives
            // 4 + 1 == 5 and hides it.
            if ((position + 1) != knowPoints.size()) {
                buttonLine.setVisibility(View.VISIBLE);
            } else {
                buttonLine.setVisibility(View.GONE);
            }
            // A null or empty title leaves the text view unchanged.
            if (!TextUtils.isEmpty(knowPoint.getTitle())) {
                titleTv.setText(knowPoint.getTitle());
            }
            // Values are concatenated as returned, e.g. accuracy "80" gives text ending in "80%",
            // and 3 studied of 10 gives "3/10".
            percentageTv.setText("正确率" + knowPoint.getAccuracy() + "%");
            answerNumTv.setText("已答题 " + knowPoint.getKnowPointStudyNum() + "/" + knowPoint.getKnowPointQuestionNum());
            // The button appears whenever the studied count is anything but the string "0",
            // including null, because "0".equals(null) is false.
            if (!("0".equals(knowPoint.getKnowPointStudyNum()))) {
                continueBtn.setVisibility(View.VISIBLE);
                continueBtn.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        practiceStarted = true;
                        selectedPosition = position;
                        new PaperLoader(launcherActivity, 17, "专项练习", source,
                                knowPoint.getKnowPointId()).loadLastPaper(subject);
                    }
                });

            } else {
                // 复用的条目可能仍显示上一个知识点的继续按钮
                continueBtn.setVisibility(View.GONE);
            }

        }
    }
}
