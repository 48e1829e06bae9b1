/*
 * Lists city names from ProvinceCityData, drawing chosen cities with a highlight background and
 * text color and the rest with plain colors. setCities swaps in a new list and redraws; until it
 * is called, the adapter reports no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.ProvinceCityData;
import com.prisavan_health.R;

import java.util.List;

public class ProvinceCityAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProvinceCityData> cities;

    public ProvinceCityAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCities(List<ProvinceCityData> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * Callers get the ProvinceCityData at that index, typed as Object; the list must already be
     * set.
     */
    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row's only text view is looked up once and kept in the holder tag for reuse.
            convertView = inflater.inflate(R.layout.adapter_province_city_grid, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.id_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(cities.get(position).getCityName());
        // Both branches set background and text color, since a recycled row still carries the
        // colors of the city it showed before.
        if (cities.get(position).isChoose()) {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.gfff5db));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gf7aa42));
        } else {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.gf8f8f8));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.g333333));
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
