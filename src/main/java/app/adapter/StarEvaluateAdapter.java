/*
 * Shows a list of star evaluation labels, one text view per TiWenStar, with each view's selected
 * state mirroring the item's own flag. The list is held by reference, so a changed flag shows on
 * the next getView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.TiWenStar;
import com.prisavan_health.R;

import java.util.List;

public class StarEvaluateAdapter extends BaseAdapter {
    private Context context;
    private List<TiWenStar> items;

    public StarEvaluateAdapter(Context context, List<TiWenStar> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public TiWenStar getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiwen_star, null);
            viewHolder = new ViewHolder();
            viewHolder.evaluateText = (TextView) convertView.findViewById(R.id.assess_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TiWenStar item = getItem(position);
        viewHolder.evaluateText.setText(item.getEvaluate());
        // Setting selected on every bind also clears it on recycled views whose new item is not
        // selected.
        viewHolder.evaluateText.setSelected(item.isSelected());
        return convertView;
    }

    class ViewHolder{
        private TextView evaluateText;
    }
}
