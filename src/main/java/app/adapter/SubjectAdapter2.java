/*
 * Shows subject titles in a chooser list. Entries whose isSelect is "1" appear in white with the
 * selected state, and all others in grey and unselected.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.HomeSelectCourse;
import com.prisavan_health.R;

import java.util.List;

public class SubjectAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Set by setData; while null, getCount returns zero.
     */
    private List<HomeSelectCourse.CourseListBean> subjects;

    private LayoutInflater inflater;

    public SubjectAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setData(List<HomeSelectCourse.CourseListBean> list) {
        subjects = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects == null ? 0 : subjects.size();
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
        SubjectViewHolder holder = null;
        if (convertView == null) {
            holder = new SubjectViewHolder();
            // Inflated with a null root, so layout attributes on the layout's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_dialog_choose_subject, null);
            holder.nameView = convertView.findViewById(R.id.id_name);
            convertView.setTag(holder);
        } else {
            holder = (SubjectViewHolder) convertView.getTag();
        }
        holder.nameView.setText(subjects.get(position).getTitle());
        // isSelect is compared as a string, so null or any value other than "1" counts as
        // unselected. Both branches set the color and selected state because views are reused.
        if (subjects.get(position).getIsSelect()!=null&&subjects.get(position).getIsSelect().equals("1")){
            holder.nameView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.g555555));
            holder.nameView.setSelected(false);
        }
        return convertView;
    }

    class SubjectViewHolder {
        TextView nameView;
    }
}
