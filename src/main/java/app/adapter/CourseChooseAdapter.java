/*
 * Feeds a list view with course titles and marks one row, by position, as selected through its
 * text color. The caller sets the list with setCourses and the selected position with
 * setSelectedIndex. Neither call refreshes the list, so the caller must notify the adapter before
 * the change shows. Rows are reused through a holder kept in each row view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.FanliCategory;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class CourseChooseAdapter extends BaseAdapter {
    /**
     * Position of the highlighted row, starting at the first row; any value outside 0..count-1
     * leaves every row unhighlighted.
     */
    private int selectedIndex = 0;
    /**
     * Starts empty so getCount works before setCourses; setCourses may later store null, which
     * getCount reports as zero rows.
     */
    private List<FanliCategory.ExamListBean.CourseListBean> courses = new ArrayList<>();
    private Context context;

    public CourseChooseAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return courses != null ? courses.size() : 0;
    }

    @Override
    public FanliCategory.ExamListBean.CourseListBean getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The course id is a string parsed as an int, so a non-numeric id throws
        // NumberFormatException.
        return Integer.valueOf(courses.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseChooseViewHolder courseChooseViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_liveorvod_coursechoose, null);
            courseChooseViewHolder = new CourseChooseViewHolder(convertView);
            convertView.setTag(courseChooseViewHolder);
        } else {
            courseChooseViewHolder = (CourseChooseViewHolder) convertView.getTag();
        }
        // The selected flag is worked out again on every bind, so a reused view bound to a new
        // position loses any old highlight.
        courseChooseViewHolder.bind(context, courses.get(position).getTitle(), position == selectedIndex);
        return convertView;
    }

    public void setCourses(List<FanliCategory.ExamListBean.CourseListBean> courses) {
        // Stores the given list reference without calling notifyDataSetChanged.
        this.courses = courses;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class CourseChooseViewHolder {
        private TextView titleView;

        private CourseChooseViewHolder(View view) {
            titleView = view.findViewById(R.id.course_title_tv);
        }

        /**
         * Both branches set a color because a reused view keeps the color from the row it showed
         * before.
         */
        private void bind(Context context, String title, boolean isSelected) {
            if (isSelected) {
                titleView.setTextColor(context.getResources().getColor(R.color.alivc_gesture_text_color));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            }
            titleView.setText(title);
        }
    }
}
