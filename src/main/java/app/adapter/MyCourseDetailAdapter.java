/*
 * Lists a user's course details as rows, each with a title and a valid-until date, and reports a
 * tapped row's position to an OnItemClickListener. The adapter owns its own list: setCourses
 * copies the given entries into it and redraws every row, so later changes to the caller's list
 * are not seen.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.MyCourseDetail;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程详情列表
 */
public class MyCourseDetailAdapter extends RecyclerView.Adapter<MyCourseDetailAdapter.CourseViewHolder> {
    private Context mContext;
    List<MyCourseDetail> courses = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    public MyCourseDetailAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Clearing before adding makes each call replace the rows rather than append. An empty list
     * leaves the view with no rows.
     */
    public void setCourses(List<MyCourseDetail> courseList) {
        courses.clear();
        courses.addAll(courseList);
        notifyDataSetChanged();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's root is not given layout params by the
        // RecyclerView at this point.
        View itemView = View.inflate(mContext, R.layout.com_my_course_detail_item, null);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        holder.titleView.setText(courses.get(position).getTitle());
        holder.timeView.setText("有效期至: " + courses.get(position).getEndTime());
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(v -> {
                // getLayoutPosition gives the row's index as currently laid out. That index
                // matches the courses index because setCourses redraws the whole list.
                itemClickListener.onItemClick(getLayoutPosition());
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
