/*
 * Shows a list of subjects, each with a title and a check box, and leaves exactly one subject
 * selected after the user taps a box. Selection lives in each item's state flag rather than in the
 * views. A tap clears every flag, sets the tapped one and refreshes, and getView then redraws
 * every check box from the flags. getSubjects returns the same list, so callers can read the
 * chosen item from it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.bean.SelectCourseGridData;
import com.prisavan_health.R;

import java.util.List;

/**
 * 科目列表
 */
public class SubjectChooseAdapter extends BaseAdapter {

    private List<SelectCourseGridData> subjects;
    private LayoutInflater inflater;

    public SubjectChooseAdapter(List<SelectCourseGridData> subjects, Context context) {
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 声明对象
        final SubjectViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new SubjectViewHolder();
            convertView = inflater.inflate(R.layout.adapter_choose_upgrade_subjects, parent, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) convertView.getTag();
        }

        // The views are looked up on every bind, whether or not the holder was reused, and the
        // check box state is always taken from the item's flag.
        viewHolder.titleView = convertView.findViewById(R.id.id_title);
        viewHolder.checkBox = convertView.findViewById(R.id.id_choose_btn);
        viewHolder.titleView.setText(subjects.get(position).getTitle());
        viewHolder.checkBox.setChecked(subjects.get(position).isState());

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = v.findViewById(R.id.id_choose_btn);

                // 因为是用的单选按钮，所以把其它的都设为false
                for (int i = 0; i < subjects.size(); i++) {
                    if (position == i) {
                        box.setChecked(true);
                    }
                    subjects.get(i).setState(false);
                }
                // The loop above clears every flag, including the tapped one, so this line leaves
                // only the tapped one set; tapping row 2 of 4 shows rows 0, 1 and 3 unchecked
                // after the refresh.
                subjects.get(position).setState(true);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public List<SelectCourseGridData> getSubjects() {
        return subjects;
    }

    public class SubjectViewHolder {
        TextView titleView;
        public CheckBox checkBox;
    }
}
