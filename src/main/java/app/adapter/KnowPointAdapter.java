/*
 * Lists the knowledge points of one HighQuestion. Each row shows the point's title and, when the
 * point has questions, a studied / total count with a progress bar filled to match. The lock image
 * is hidden when the purchase flag equals "1". The HighQuestion is fixed at construction and read
 * on every call, so it must not be null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.HighQuestion;
import com.prisavan.utils.EmptyChecker;
import com.prisavan_health.R;

public class KnowPointAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private HighQuestion highQuestion = null;
    private int state = 0;

    public KnowPointAdapter(HighQuestion highQuestion, Context context) {
        this.highQuestion = highQuestion;
        this.state = state;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null point list gives zero rows.
        return highQuestion.getKnowPointList() == null ? 0 : highQuestion.getKnowPointList().size();
    }

    @Override
    public Object getItem(int i) {
        return highQuestion.getKnowPointList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KnowPointViewHolder knowPointViewHolder;
        if (view == null) {
            knowPointViewHolder = new KnowPointViewHolder();
            view = inflater.inflate(R.layout.adapter_question_bank_content, null);
            knowPointViewHolder.titleText = (TextView) view.findViewById(R.id.id_tv_title);
            knowPointViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.id_progress);
            knowPointViewHolder.numberText = (TextView) view.findViewById(R.id.id_tv_number);
            knowPointViewHolder.lockImage = (ImageView) view.findViewById(R.id.id_img_lock);
            view.setTag(knowPointViewHolder);
        } else {
            knowPointViewHolder = (KnowPointViewHolder) view.getTag();
        }
        // Only the "1" case touches the lock; otherwise the lock keeps the visibility the layout
        // or an earlier bind gave it.
        if (highQuestion.getIsbuyKnowPointList().equals("1")) {
            knowPointViewHolder.lockImage.setVisibility(View.GONE);
        }
        HighQuestion.KnowPointListBean knowPoint = highQuestion.getKnowPointList().get(i);
        knowPointViewHolder.titleText.setText(knowPoint.getTitle());

        String studynum = knowPoint.getStudyNum();
        String questionNumStr = knowPoint.getQuestionNum();

        // Empty counts become "0" so the checks and parsing below see a number; a null count would
        // throw on isEmpty.
        if (studynum.isEmpty()) {
            studynum = "0";
        }
        if (questionNumStr.isEmpty()) {
            questionNumStr = "0";
        }

        // A total of zero hides both the count and the bar; INVISIBLE keeps their space so row
        // height stays the same.
        if (!EmptyChecker.isEmpty2(questionNumStr) && questionNumStr.equals("0")) {
            knowPointViewHolder.numberText.setVisibility(View.INVISIBLE);
            knowPointViewHolder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            knowPointViewHolder.numberText.setVisibility(View.VISIBLE);
            knowPointViewHolder.progressBar.setVisibility(View.VISIBLE);
            String xString = studynum;
            String yString = questionNumStr;
            // E.g. 3 studied of 20 shows "3 / 20" and a bar with max 20 at progress 3; a
            // non-numeric count throws NumberFormatException.
            String numberString = xString + " / " + yString;
            knowPointViewHolder.numberText.setText(numberString);
            knowPointViewHolder.progressBar.setMax(Integer.parseInt(yString));
            knowPointViewHolder.progressBar.setProgress(Integer.parseInt(xString));
        }

        return view;
    }

    class KnowPointViewHolder {
        TextView titleText;
        ProgressBar progressBar;
        TextView numberText;
        ImageView lockImage;
    }
}
