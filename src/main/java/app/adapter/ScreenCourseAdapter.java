/*
 * Shows a list of courses that mixes title rows and ordinary rows, each kind with its own layout.
 * getItemViewType marks entries whose isTitle is true as type 1, and onCreateViewHolder inflates
 * the matching layout. Taps on a row's text go to a SelectServicesAdapter.OnItemClickListener with
 * the row's layout position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.FanliCategory;
import com.prisavan_health.R;

import java.util.List;

public class ScreenCourseAdapter extends RecyclerView.Adapter<ScreenCourseAdapter.ScreenCourseViewHolder> {

    private List<FanliCategory.ExamListBean.CourseListBean> courses;
    private SelectServicesAdapter.OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the ordinary row type 0.
        if (position >= 0 && position < courses.size()) {
            return courses.get(position).getIsTitle() ? 1 : 0;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ScreenCourseViewHolder viewHolder, int position) {
        viewHolder.textView.setText(courses.get(position).getTitle());
        // Only title rows look up imageView, so ordinary rows have none; where it is present, it
        // is always hidden.
        if (viewHolder.imageView != null) {
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public ScreenCourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(i == 1 ? R.layout.item_commodity_screen_right_title :
                R.layout.item_commodity_screen_right_normal, viewGroup, false);
        return new ScreenCourseViewHolder(view, i);
    }


    /**
     * The list is kept by reference and every row is rebuilt.
     */
    public void setCourses(List<FanliCategory.ExamListBean.CourseListBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public void setItemClickListener(SelectServicesAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    public class ScreenCourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView imageView;


        public ScreenCourseViewHolder(View itemView, int type) {
            super(itemView);
            textView = itemView.findViewById(R.id.ItemText);
            if (type == 1) {
                imageView = itemView.findViewById(R.id.id_image);
            }
            // Only the text view takes taps, not the whole row.
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // With no listener set, taps are ignored.
                itemClickListener.onItemClick(textView, getLayoutPosition());
            }
        }
    }
}
