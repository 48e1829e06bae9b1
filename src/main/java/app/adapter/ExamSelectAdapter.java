/*
 * Lists the exams of one category as tappable names and highlights the one the hosting screen
 * holds as selected. The selection lives in the host activity's selectedExam field, not in the
 * adapter. Each bind compares the row's exam with that field, and a click writes the tapped exam
 * there before telling the listener whether that exam shows units. The highlight is handled only
 * when the context is a SelectExaminActivity; with any other context the adapter never changes a
 * row's selected state, and clicks only reach the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan_health.R;

public class ExamSelectAdapter extends RecyclerView.Adapter<ExamSelectAdapter.ExamViewHolder> {

    /**
     * The object passed to the constructor replaces this default and supplies the rows, so it and
     * its exam list must be non-null by the time the list is laid out.
     */
    private ExamByCategory exams = new ExamByCategory();
    private Context context;

    /**
     * Package-private, so only classes in app.adapter can create it.
     */
    ExamSelectAdapter(ExamByCategory exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return exams.getExamList().size();
    }

    @Override
    public void onBindViewHolder(final ExamViewHolder holder, final int position) {
        holder.nameView.setText(exams.getExamList().get(position).getShorttitle());

        if (context instanceof SelectExaminActivity) {
            SelectExaminActivity activity = (SelectExaminActivity) context;

            if (activity.selectedExam == null) {
                holder.nameView.setSelected(false);
            } else {
                ExamByCategory.ExamListBean dataExam = exams.getExamList().get(position);
                ExamByCategory.ExamListBean selectExam = activity.selectedExam;
                // A row is selected only when both the exam id and the industry id match. For
                // example, the same exam id under a different industry stays unselected. Both ids
                // are compared with equals on the row's values, so the row's ids must be non-null.
                if (dataExam.getId().equals(selectExam.getId()) && dataExam.getIndustryId().equals(selectExam.getIndustryId())) {
                    holder.nameView.setSelected(true);
                } else {
                    holder.nameView.setSelected(false);
                }
            }
        }

        // The tapped exam becomes the activity's selection and this row's highlight is cleared.
        // Rows show the new selection only after they are bound again.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof SelectExaminActivity) {
                    SelectExaminActivity activity = (SelectExaminActivity) context;
                    ExamByCategory.ExamListBean exam = exams.getExamList().get(position);
                    activity.selectedExam = exam;
                }

                holder.nameView.setSelected(false);
                if (listener != null) {
                    listener.onItemClick(v, exams.getExamList().get(position).getIsShowUnit());
                }
            }
        });

        holder.nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view);
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        // Stores the position on the row view so code holding only the view can read it back.
        holder.itemView.setTag(position);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.com_list_examin_item, viewGroup, false);
        return new ExamViewHolder(view);
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public ExamViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.examin_tv);
        }
    }

    public OnExamClickListener listener;

    public void setOnItemClickListener(OnExamClickListener listener) {
        this.listener = listener;
    }

    public interface OnExamClickListener {
        void onItemClick(View view, int isShowUnit);

        void onItemLongClick(View view);
    }
}
