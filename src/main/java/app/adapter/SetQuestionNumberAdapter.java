/*
 * Lists question-number options in a ListView, each row showing a title and an icon that reflects
 * whether the option is chosen. setItems swaps the whole list and refreshes, and a null list shows
 * as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan_health.R;

import java.util.List;

public class SetQuestionNumberAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SetQuestionNumberData> items;

    public SetQuestionNumberAdapter(Context context, List<SetQuestionNumberData> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<SetQuestionNumberData> items) {
        // Stores the caller's list without copying, so changes to isChoose on its entries show
        // after the next notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout params on the item's root in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_set_question_number, null);
            holder.title = (TextView) convertView.findViewById(R.id.id_number);// 标题;
            holder.icon = convertView.findViewById(R.id.id_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        // Both branches set an icon, so a recycled row does not keep the previous item's chosen
        // state.
        if (items.get(position).isChoose()) {
            holder.icon.setImageResource(R.mipmap.chenggong);
        } else {
            holder.icon.setImageResource(R.mipmap.question_choose_false);
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
    }


}
