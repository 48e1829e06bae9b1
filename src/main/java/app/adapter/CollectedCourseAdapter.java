/*
 * Shows a list of collected courses, one row per CollectedCourse, with a title, a rounded cover
 * image and a price. setCourses replaces the whole list and refreshes the rows, and getView reuses
 * inflated rows through a holder stored as the view tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class CollectedCourseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setCourses is called. setCourses keeps the
     * caller's list reference, so later changes to that list appear on the next refresh.
     */
    List<CollectedCourse> courses = new ArrayList<>();

    public CollectedCourseAdapter(Context context) {
        this.context = context;
    }

    public void setCourses(List<CollectedCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return position;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseItemHolder holder;
        View v;
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its views are cached in a new holder. A recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new CourseItemHolder();
            v = LayoutInflater.from(context).inflate(R.layout.collected_lessons_adapter_item, parent, false);
            holder.titleTv = (TextView) v.findViewById(R.id.collected_course_title_tv);
            holder.coverIv = (CircleNetworkImage) v.findViewById(R.id.collected_course_niv);
            // The corner radius is 7 dp, converted to pixels for this device.
            holder.coverIv.setRounded(true, DisplayUtils.dpToPx(context, 7f));
            holder.priceTv = (TextView) v.findViewById(R.id.true_price_tv);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CourseItemHolder) v.getTag();
        }
        // The title prefix is chosen in this order: the course name if it is non-empty, else the
        // category name if it is non-empty, else the bare title. For example, course name "A" and
        // title "B" give "A-B".
        if (courses.get(position).getCoursename() != null && !courses.get(position).getCoursename().isEmpty()){
            holder.titleTv.setText(courses.get(position).getCoursename() + "-" + courses.get(position).getTitle());
        }else if (courses.get(position).getCategoryname() != null && !courses.get(position).getCategoryname().isEmpty()){
            holder.titleTv.setText(courses.get(position).getCategoryname() + "-" + courses.get(position).getTitle());
        }else {
            holder.titleTv.setText(courses.get(position).getTitle());
        }

        holder.coverIv.setImageUrl(courses.get(position).getCover(), App.imageLoader);
        // The price string is parsed to a double and then passed to DateStringUtils.formatWhole. A
        // price that is not a number makes Double.valueOf throw NumberFormatException.
        holder.priceTv.setText(String.format("￥%s", DateStringUtils.formatWhole(Double.valueOf(courses.get(position).getPrice()))));

        return v;
    }

    class CourseItemHolder {
        private TextView titleTv;
        private CircleNetworkImage coverIv;
        private TextView priceTv;
    }
}
