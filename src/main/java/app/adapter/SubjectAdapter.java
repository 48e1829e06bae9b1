/*
 * Lists subjects by course name and colours the one whose course id matches the selected id with
 * the theme colour, and all others grey. setSelectedCourseId stores the id and refreshes, so the
 * highlight moves on the next draw. The adapter holds no Context and takes one from the parent
 * view when it needs one.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.bean.PoseExam;
import com.prisavan_health.R;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {
    private ArrayList<PoseExam.ListBean> subjects;
    /**
     * Starts as an empty string rather than null, so getView can call equals on it directly.
     */
    private String selectedCourseId = "";

    public SubjectAdapter(ArrayList<PoseExam.ListBean> subjects) {
        this.subjects = subjects;
    }

    public void setSelectedCourseId(String id) {
        selectedCourseId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public PoseExam.ListBean getItem(int position) {
        // Returns the typed bean, so getView needs no cast.
        return subjects != null ? subjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            // Takes the inflater's context from the parent, since the adapter stores none.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject, null);
            h.nameView = (TextView) convertView.findViewById(R.id.course_name_tv);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        PoseExam.ListBean subject = getItem(position);
        // The colour is set in both branches because a recycled row keeps whatever colour it last
        // had.
        if (selectedCourseId.equals(subject.getCourseid())) {
            h.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.theme_bar_title));
        } else {
            h.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.g666666));
        }
        h.nameView.setText(subject.getCourseName());
        return convertView;
    }

    /**
     * Only the name view is cached per row.
     */
    class ViewHolder {
        private TextView nameView;
    }
}
