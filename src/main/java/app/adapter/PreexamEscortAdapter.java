/*
 * Lists pre-exam escort items, one row each, showing the subject name, a ¥ price to two decimals
 * and a check box that mirrors the item's checked flag. The adapter reads the caller's list
 * directly, so edits to that list appear once the list view refreshes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.bean.PreexamEscort;
import com.prisavan_health.R;

import java.text.DecimalFormat;
import java.util.List;

public class PreexamEscortAdapter extends BaseAdapter {

    private List<PreexamEscort> escorts;
    private LayoutInflater inflater;
    /**
     * Example: 12.5 becomes "12.50", and 0.5 becomes ".50" because the # lets a zero integer part
     * drop out.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.00");

    public interface PreexamEscortCallback {
    }

    public PreexamEscortAdapter(Context context, List<PreexamEscort> escarts, PreexamEscortCallback mCallback) {
        inflater = LayoutInflater.from(context);
        // Stored by reference, not copied, so every getCount and getView call sees the caller's
        // current list.
        escorts = escarts;
    }

    @Override
    public int getCount() {
        return escorts.size();
    }

    @Override
    public Object getItem(int position) {
        return escorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreexamEscortHolder holder;
        if (convertView == null) {
            holder = new PreexamEscortHolder();
            // Inflated against the parent without attaching, so the adapter's list view places the
            // row itself.
            convertView = inflater.inflate(R.layout.preexam_escort_adapter_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (PreexamEscortHolder) convertView.getTag();
        }

        holder.nameView = convertView.findViewById(R.id.preexam_name);
        holder.priceView = convertView.findViewById(R.id.preexam_price);
        holder.checkBox = convertView.findViewById(R.id.preexam_check);

        holder.nameView.setText(escorts.get(position).getSubjectName());
        // Example: a price of 30 shows as ¥30.00.
        holder.priceView.setText("¥" + priceFormat.format(escorts.get(position).getPrice()));
        // The check state is set from the item on each bind, so a recycled row does not keep the
        // previous item's tick.
        holder.checkBox.setChecked(escorts.get(position).isCheck());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    public class PreexamEscortHolder {
        TextView nameView;
        TextView priceView;
        public CheckBox checkBox;
    }
}
