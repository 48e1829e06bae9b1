/*
 * Shows notes as list rows of a title and a count ending in 道, with data supplied through
 * setNotes; until then the list is empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.MyNotesData;
import com.prisavan_health.R;

import java.util.List;

/**
 * 【我的笔记】
 */
public class NotesAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<MyNotesData.NotesListBean> notes;

    public NotesAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Stores the caller's list by reference and redraws; null empties the list.
     */
    public void setNotes(List<MyNotesData.NotesListBean> dataList){
        notes = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setNotes or after passing null, yields zero rows.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteHolder holder;
        if (convertView == null){
            holder = new NoteHolder();
            // Views are looked up once and kept in the tag so recycled rows reuse them.
            convertView = inflater.inflate(R.layout.adapter_my_notes,null);
            holder.title = (TextView) convertView.findViewById(R.id.topic_title_tv);
            holder.finishNum = (TextView) convertView.findViewById(R.id.finsh_num_tv);

            convertView.setTag(holder);
        }else {
            holder = (NoteHolder) convertView.getTag();
        }

        holder.title.setText(notes.get(position).getTitle());
        // The count is concatenated with 道, so a num of 12 shows as 12道.
        holder.finishNum.setText(notes.get(position).getNum() + "道");

        return convertView;
    }

    class NoteHolder{
        TextView title;  // 题目信息。
        TextView finishNum; // 题目数。
    }
}
