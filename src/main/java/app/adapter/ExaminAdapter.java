/*
 * Shows the exams of one category in a RecyclerView as title and icon rows. A tap first stores the
 * exam on the hosting SelectExaminTwoActivity, when the context is one, and then reports the
 * exam's isShowUnit value to the ExaminClickListener. Long presses are also forwarded and always
 * consumed. Row data is read from exams.getExamList() on every count and bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

public class ExaminAdapter extends RecyclerView.Adapter<ExaminAdapter.ExaminViewHolder> {
    /**
     * The default instance is replaced by the constructor argument.
     */
    private ExamByCategory exams = new ExamByCategory();
    private Context context;

    public ExaminAdapter(ExamByCategory exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // getExamList() must be non-null, because its size is read directly.
        return exams.getExamList().size();
    }

    @Override
    public void onBindViewHolder(ExaminViewHolder holder, int position) {
        holder.titleText.setText(exams.getExamList().get(position).getShorttitle());
        holder.iconImage.setImageUrl(exams.getExamList().get(position).getIconurl(), App.imageLoader);
        // Listeners are set again on every bind, so a recycled holder always acts on the position
        // it was last bound to.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is written to the activity before the listener fires, so the
                // listener can already read selectedExam.
                if (context instanceof SelectExaminTwoActivity) {
                    ((SelectExaminTwoActivity) context).selectedExam = exams
                            .getExamList().get(position);
                }
                if (listener != null) {
                    // The exam's isShowUnit value is passed along, so the receiver can decide what
                    // to open without looking up the item itself.
                    listener.onItemClick(view, exams.getExamList().get(position).getIsShowUnit());
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view);
                }
                // Always consumes the long press, whether or not a listener is set.
                return true;
            }
        });
        // The bound position is also kept as the row view's tag.
        holder.layout.setTag(position);
    }

    @Override
    public ExaminViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.com_list_examin_item_two, parent, false);
        return new ExaminViewHolder(view);
    }

    /**
     * item
     */
    public class ExaminViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;
        private final CircleNetworkImage iconImage;
        private RelativeLayout layout;

        public ExaminViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.examin_rv);
            titleText = (TextView) itemView.findViewById(R.id.examin_tv);
            iconImage = (CircleNetworkImage) itemView.findViewById(R.id.examin_iv);
        }
    }

    public interface ExaminClickListener {
        void onItemClick(View view, int isShow);

        void onItemLongClick(View view);
    }

    public ExaminClickListener listener;

    public void setListener(ExaminClickListener listener) {
        this.listener = listener;
    }
}
