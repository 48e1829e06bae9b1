/*
 * Shows a list of course titles in a RecyclerView, highlights one as selected and reports taps to
 * an optional listener. setCourses copies the given list into the adapter's own list and records
 * both a selected position and a selected id. setSelectedPosition changes only the position. Both
 * then redraw all rows. onBindViewHolder styles a row by id and then again by position, so the
 * position test decides the colors that remain.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.HomeSelectCourse;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class CourseChooserAdapter extends RecyclerView.Adapter<CourseChooserAdapter.CourseViewHolder> {

    /**
     * The adapter owns this list: setCourses clears and refills it rather than keeping the
     * caller's list. Later changes to the caller's list have no effect until setCourses is called
     * again.
     */
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private Context context;
    /**
     * -1 matches no row, so before any call no row is highlighted by position.
     */
    private int selectedPosition = -1;
    private String selectedId;

    public void setCourses(List<HomeSelectCourse.CourseListBean> courses, int selectedPosition, String selectedId) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.selectedPosition = selectedPosition;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_study_sub_item, parent, false);
        // Stored here so onBindViewHolder can reach resources. Binding always follows creation, so
        // the field is set by then.
        context = parent.getContext();
        return new CourseViewHolder(inflate);
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder holder, final int position) {

        holder.titleTv.setText(courses.get(position).getTitle());
        // getId() is called on the item, so an item with a null id throws here. A null selectedId
        // simply never matches.
        if (courses.get(position).getId().equals(selectedId)) {
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.gfecc34));
            holder.titleTv.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_choose_sub_btn));
        } else {
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.g6e6e6e));
            holder.titleTv.setBackground(context.getResources().getDrawable(R.drawable.shape_fc1_choose_sub_btn));
        }
        holder.titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and taps are ignored until setOnItemClickListener
                // supplies one. The position reported is the one captured at bind time.
                if (clickListener != null) {
                    clickListener.onItemClick(v, position, courses.get(position));
                }


            }
        });
        // Runs after the id check and overwrites its colors. For example, with selectedId matching
        // row 2 and selectedPosition 0, row 0 is highlighted and row 2 is not.
        if (position == selectedPosition) {
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.gfecc34));
            holder.titleTv.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_choose_sub_btn));
        } else {
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.g6e6e6e));
            holder.titleTv.setBackground(context.getResources().getDrawable(R.drawable.shape_fc1_choose_sub_btn));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HomeSelectCourse.CourseListBean data);
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (courses != null) {
            return courses.size();
        }
        return 0;
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.cur_exam_tv);
        }
    }
}
