/*
 * Fills one list row per course with its cover icon, title, question-count line and unread badge.
 * getView inflates the row layout only when no recycled view is given, caches the four child views
 * in a ViewHolder stored as the view's tag, and rebinds all of them from the course at that
 * position on every call. The list passed to the constructor is kept as given rather than copied,
 * so the adapter reads its current contents each time a row is drawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CourseList;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程提问列表适配器
 */
public class CourseListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty-list initializer is always overwritten by the constructor's argument.
     */
    private List<CourseList> courses = new ArrayList<>();

    public CourseListAdapter(Context context, List<CourseList> courses) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses != null ? courses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched through getItem, which returns null only when the list itself is null.
        final CourseList course = (CourseList) getItem(position);

        ViewHolder h;
        if (convertView == null) {
            // Inflating with a null root means the row's own root layout attributes are not turned
            // into layout parameters.
            convertView = inflater.inflate(R.layout.my_question_list_adpter, null);
            h = new ViewHolder();
            // This id comes from another package's R class rather than this app's, so the row
            // layout must contain a view with that id.
            h.coverView = (CircleNetworkImage) convertView.findViewById(com.baijiayun.R.id.image);
            h.unreadView = (TextView) convertView.findViewById(R.id.quiz_Isreadnum);
            h.nameView = (TextView) convertView.findViewById(R.id.course_name);
            h.questionCountView = (TextView) convertView.findViewById(R.id.conten_title);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // An empty icon URL skips the load, so the image view keeps whatever it already shows.
        if (!"".equals(course.getIconUrl())) {
            h.coverView.setImageUrl(course.getIconUrl(), App.imageLoader);
        }

        h.nameView.setText(course.getTitle());

        // The count arrives as a string: null and "0" both give the no-questions text, and any
        // other value such as "5" is shown as 共5条提问.
        if (course.getQueNum() == null || "0".equals(course.getQueNum())) {
            h.questionCountView.setText("暂无提问");
        } else {
            h.questionCountView.setText("共" + course.getQueNum() + "条提问");
        }

        // Null counts as zero here too; visibility is set in both branches because a recycled row
        // may still carry another row's state.
        if (course.getUnReadNum() == null || "0".equals(course.getUnReadNum())) {
            //未读条数为0就不显示
            h.unreadView.setVisibility(View.GONE);
        } else {
            //显示未读条数
            h.unreadView.setVisibility(View.VISIBLE);
            h.unreadView.setText(course.getUnReadNum());
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so findViewById runs once per row instead of once
     * per bind.
     */
    class ViewHolder {
        CircleNetworkImage coverView;
        TextView unreadView;
        TextView nameView;
        TextView questionCountView;
    }

}
