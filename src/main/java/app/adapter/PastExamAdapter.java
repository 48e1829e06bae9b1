/*
 * Shows past exam papers, one row per paper with a title, a progress bar, the studied count, the
 * total count and the number of people who did it. setExams copies the given list into the
 * adapter's own list and refreshes. getView reuses a holder stored in the view's tag and, on each
 * call, sets the visibility of the total and people counts from the current item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.SimulationPastExam;
import com.prisavan_health.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PastExamAdapter extends BaseAdapter {
    /**
     * Created empty and only cleared and refilled by setExams, so it is never null.
     */
    private List<SimulationPastExam>exams=new ArrayList<>();

    public PastExamAdapter(Context context){
    }

    public void setExams(List<SimulationPastExam>list){
        this.exams.clear();
        // Copies the elements. A null argument makes addAll throw.
        this.exams.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exams==null?0:exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PastExamViewHolder{
        private ProgressBar progressBar;//进度条
        private TextView totalText;//试题数量
        private TextView studyPeopleText;//做过人数
        private TextView finishedText;//完成数量
        private TextView titleText;//标题
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PastExamViewHolder vh = null;
        if (view == null) {
            vh = new PastExamViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topic_of_the_past_years_item, null,false);
            vh.progressBar = view.findViewById(R.id.answer_progress_pb);
            vh.totalText = view.findViewById(R.id.all_tv);
            vh.studyPeopleText = view.findViewById(R.id.finsh_num_tv);
            vh.finishedText = view.findViewById(R.id.finsh_tv);
            vh.titleText = view.findViewById(R.id.topic_title_tv);
            view.setTag(vh);
        } else {
            vh = (PastExamViewHolder) view.getTag();
        }

        SimulationPastExam item = (SimulationPastExam) getItem(position);
        //设置进度条数据
        vh.progressBar.setMax(100);
        // A zero question count means progress 0, which keeps the division below from running with
        // a zero divisor.
        if (item.getUnitQuestionNum()==0){
            vh.progressBar.setProgress(0);
        }else{
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);
            // The formatter allows no fraction digits, so the value is rounded before parsing. For
            // example, 1 studied of 3 gives 33.33, formatted "33", set as 33.
            int i = Integer.parseInt(format.format(( float ) item.getUnitStudyNum() / ( float ) item.getUnitQuestionNum() * 100));
            vh.progressBar.setProgress(i);
        }
        //设置完成数量
        vh.finishedText.setText(item.getUnitStudyNum()+"");
        //设置总条数
        if (item.getUnitQuestionNum()==0){
            // The total is hidden when it is zero. Visibility is set in both branches, because a
            // recycled row may carry the state of an earlier paper.
            vh.totalText.setVisibility(View.GONE);
        }else {
            vh.totalText.setVisibility(View.VISIBLE);
            vh.totalText.setText(item.getUnitQuestionNum()+"");
        }
        //设置做过人数
        if (item.getStudyPeople()==0){
            vh.studyPeopleText.setVisibility(View.GONE);
        }else {
            vh.studyPeopleText.setVisibility(View.VISIBLE);
            // A count of 12 shows as "12人做过".
            vh.studyPeopleText.setText(item.getStudyPeople()+"人做过");
        }
        //设置标题
        vh.titleText.setText(item.getTitle());

        return view;
    }
}
