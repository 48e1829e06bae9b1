/*
 * Shows course names in a ListView. Tapping a row opens MyCourseDetailActivity, passing that
 * course serialized to JSON by Gson in the "course" extra. setCourses copies the given list into
 * the adapter's own list and redraws.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.activities.MyCourseDetailActivity;
import com.prisavan.bean.MyCourse;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter2 extends BaseAdapter {
    private Context context;
    List<MyCourse> courses = new ArrayList<>();

    public MyCourseAdapter2(Context context) {
        this.context = context;
    }

    public void setCourses(List<MyCourse> list) {
        courses.clear();
        courses.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_course_item, parent, false);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every call rather than once at inflation, so the holder only keeps the view
        // found most recently.
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_course_name);
        holder.nameView.setText(courses.get(position).getCourseName());

        // Set again on every call, so a reused row opens the course at its current position; the
        // Context given to the constructor starts the activity.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MyCourseDetailActivity.class);
            intent.putExtra("course", new Gson().toJson(courses.get(position)));
            context.startActivity(intent);
        });
        return convertView;

    }

    class ViewHolder {
        private TextView nameView;
    }
}
