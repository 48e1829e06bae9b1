/*
 * Turns a list of knowledge points into rows showing each point's title and, when analysis data is
 * present and the point has questions, answered and total counts with an accuracy figure. getView
 * inflates a row once and keeps a KnowPointHolder in its tag; bind then fills every field for the
 * current point. Whether the question block shows decides which of two fixed pixel sizes the top
 * line and title margin get. The hideDivider and displayMode flags are set once in the constructor
 * and apply to every row alike.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 知识点列表的adapter
 */
public class KnowPointAdapter2 extends BaseAdapter {

    private Context context;
    //知识点集合
    private ArrayList<KnowPoint> knowPoints;
    //为true时隐藏底部分割线
    private boolean hideDivider = false;
    /**
     * Only tested against null: when it is null, every row hides its question block and shows
     * zeros.
     */
    private ShuatiAnalysisData analysis = null;
    //为1时使用模块图标
    private int displayMode;

    public KnowPointAdapter2(Context context, ArrayList<KnowPoint> knowPoints, boolean hideDivider, ShuatiAnalysisData analysis, int displayMode) {
        this.context = context;
        this.knowPoints = knowPoints;
        this.hideDivider = hideDivider;
        this.analysis = analysis;
        this.displayMode = displayMode;
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so the constructor must receive a non-null list.
        return knowPoints.size();
    }

    @Override
    public Object getItem(int i) {
        return knowPoints.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KnowPointHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_child_child_item, null);
            holder = new KnowPointHolder(view);
            view.setTag(holder);
        } else {
            holder = (KnowPointHolder) view.getTag();
        }
        // The adapter-wide divider flag is passed down, so all rows are treated the same.
        holder.bind(knowPoints.get(i),hideDivider);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 内部类
     */
    class KnowPointHolder {

        private TextView finishedText;
        private TextView titleText;
        //做题模块
        private LinearLayout questionLayout;
        private TextView totalText;
        private TextView accuracyText;
        private ImageView parentIcon;
        private View topLine;
        private View bottomLine;
        private LinearLayout titleLayout;

        public KnowPointHolder(View view) {
            titleText = view.findViewById(R.id.childChildTV);
            questionLayout = view.findViewById(R.id.id_ll_one);
            titleLayout = view.findViewById(R.id.title_name_ll);
            accuracyText = view.findViewById(R.id.correctness_rate_tv);
            parentIcon = view.findViewById(R.id.parenticon_iv);
            finishedText = view.findViewById(R.id.finsh_tv);
            totalText = view.findViewById(R.id.all_tv);
            topLine = view.findViewById(R.id.line_v);
            bottomLine = view.findViewById(R.id.line_b);
        }

        public void bind(final KnowPoint knowPoint, boolean hideDivider) {
            //设置当前知识点别称
            titleText.setText(knowPoint.getTitle());

            // Rows without analysis data, or whose point has no questions, collapse the question
            // block and show "0" in all three counters.
            if (analysis == null || knowPoint.getKnowPointQuestionNum() == 0) {
                questionLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                // Layout params take raw pixels, so 84 and 64 are not scaled by screen density;
                // the casts require these views to sit in a RelativeLayout.
                layoutParams.height = 84;
                topLine.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams1.topMargin = 64;
                titleLayout.setLayoutParams(layoutParams1);
                finishedText.setText("0");
                totalText.setText("0");
                accuracyText.setText("0");
            } else {
                questionLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                // With the question block visible, the line shrinks to 50 px and the title moves
                // up to a 30 px margin.
                layoutParams.height = 50;
                topLine.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams1.topMargin = 30;
                titleLayout.setLayoutParams(layoutParams1);
                // Finished answers are capped at the question total: 12 answers on a 10-question
                // point show "10" of "10".
                if (knowPoint.getAnswerNum() > knowPoint.getKnowPointQuestionNum()) {
                    finishedText.setText(String.valueOf(knowPoint.getKnowPointQuestionNum()));
                    totalText.setText(String.valueOf(knowPoint.getKnowPointQuestionNum()));
                } else {
                    finishedText.setText(String.valueOf(knowPoint.getAnswerNum()));
                    totalText.setText(String.valueOf(knowPoint.getKnowPointQuestionNum()));
                }
                // The accuracy value is shown as given, with "%" appended.
                String accuracy = knowPoint.getAccuracy() + "%";
                accuracyText.setText(accuracy);
            }
            // Applies to every row because displayMode is fixed per adapter; other modes keep the
            // icon from the layout.
            if (displayMode == 1) {
                parentIcon.setImageResource(R.mipmap.moudle_point);
            }
            // The divider is only ever hidden, which holds because the flag is the same for every
            // row.
            if (hideDivider) {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }
}
