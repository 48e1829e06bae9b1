/*
 * Lists special-practice units in a ListView, each row showing the unit title, a progress fraction
 * and an accuracy percentage beside fixed icons. setPractices copies units into the adapter's own
 * list. setAnalysis attaches separate answer statistics, which are matched to units by list
 * position. Both refresh the list. Row clicks go to the optional listener with the position. The
 * figures a row shows depend on whether an analysis entry exists at that position and how its
 * answer count compares with the unit's question count.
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

import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan_health.R;

import java.util.ArrayList;

public class SpecialPracticeAdapter extends BaseAdapter {
    /**
     * Owned list; setPractices replaces its contents, not the reference.
     */
    private ArrayList<QuesBankSpecialPractice> practices = new ArrayList<>();
    private Context context;
    private SpecialPracticeClickListener clickListener = null;
    /**
     * Analysis entries are matched to practices by index only, so the two lists must be in the
     * same order.
     */
    private ShuatiAnalysisData analysis = null;

    @Override
    public int getCount() {
        return practices == null ? 0 : practices.size();
    }

    @Override
    public Object getItem(int position) {
        return practices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpecialPracticeViewHolder viewHolder;
        // Taken from the parent on every call and used for loading the icon drawables below.
        context = parent.getContext();
        if (convertView == null) {
            viewHolder = new SpecialPracticeViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quesbank_special_practice, parent, false);
            viewHolder.joinIcon = (ImageView) convertView.findViewById(R.id.join_icon_iv);
            viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.special_practice_cl);
            viewHolder.chapterNameView = (TextView) convertView.findViewById(R.id.chapter_name_tv);
            viewHolder.correctRateView = (TextView) convertView.findViewById(R.id.correct_rate_tv);
            viewHolder.progressRateView = (TextView) convertView.findViewById(R.id.progress_rate_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpecialPracticeViewHolder) convertView.getTag();
        }
        QuesBankSpecialPractice test = practices.get(position);
        // The same two icons are set on every row, reset on each bind.
        viewHolder.itemIcon.setBackground(context.getResources().getDrawable(R.mipmap.special_practice_item_icon));
        viewHolder.joinIcon.setBackground(context.getResources().getDrawable(R.mipmap.more_examin));
        viewHolder.chapterNameView.setText(test.getTitle());
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener, taps do nothing.
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });

        // The analysis is used only when it has an entry at this row's position; otherwise the
        // unit's own figures are shown.
        if (analysis != null && analysis.getList() != null
                && analysis.getList().size() > 0 && analysis.getList().size() > position) {

            // When the analysis answer count is above the unit's question count, the unit's own
            // study count and accuracy are shown instead. For example, on a 10-question unit, 12
            // answers shows unitStudyNum/10, while 7 answers shows "7/10" with the analysis
            // accuracy.
            if (analysis.getList().get(position).getAnswerNum() > test.getUnitQuestionNum()) {
                // This path and the fallback below use a full-width percent sign, while the
                // analysis path uses an ASCII one.
                String correctContent = test.getAccuracy() + "％";
                String progressContent = test.getUnitStudyNum() + "/" + test.getUnitQuestionNum();
                viewHolder.progressRateView.setText(progressContent);
                viewHolder.correctRateView.setText(correctContent);
            } else {
                String content1 = String.valueOf(analysis.getList().get(position).getAnswerNum()) + "/" + String.valueOf(test.getUnitQuestionNum());
                String content2 = analysis.getList().get(position).getAccuracy() + "%";
                viewHolder.progressRateView.setText(content1);
                viewHolder.correctRateView.setText(content2);
            }
        } else {
            String correctContent = test.getAccuracy() + "％";
            String progressContent = test.getUnitStudyNum() + "/" + test.getUnitQuestionNum();
            viewHolder.progressRateView.setText(progressContent);
            viewHolder.correctRateView.setText(correctContent);
        }

        return convertView;
    }

    class SpecialPracticeViewHolder {
        ImageView joinIcon;
        ImageView itemIcon;
        RelativeLayout container;
        TextView chapterNameView;
        TextView correctRateView;
        TextView progressRateView;
    }

    /**
     * 更新专项练习列表
     */
    public void setPractices(ArrayList<QuesBankSpecialPractice> data) {
        // data must be non-null. The elements are copied in, so later changes to the caller's list
        // are not seen.
        practices.clear();
        practices.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Passing null is allowed, and every row then shows the unit's own figures.
     */
    public void setAnalysis(ShuatiAnalysisData analysis) {
        this.analysis = analysis;
        notifyDataSetChanged();
    }

    public interface SpecialPracticeClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(SpecialPracticeClickListener listener) {
        this.clickListener = listener;
    }
}
