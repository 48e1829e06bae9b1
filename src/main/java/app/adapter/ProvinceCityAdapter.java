/*
 * Lists cities by name, coloring the chosen ones and showing a check mark beside them, and shows
 * an extra bottom view only on the last row. The chosen flag is stored on each ProvinceCityData
 * item. A caller that changes the flag must redraw the list, for example through setCities, which
 * stores the list and calls notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ProvinceCityData;
import com.prisavan_health.R;

import java.util.List;

public class ProvinceCityAdapter extends BaseAdapter {
    private List<ProvinceCityData> cities;
    private LayoutInflater inflater;
    private Context context;

    public ProvinceCityAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCities(List<ProvinceCityData> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, either before setCities or after it is given null, gives zero rows.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProvinceCityViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ProvinceCityViewHolder();
            view = inflater.inflate(R.layout.adapter_province_city, null);
            viewHolder.cityNameView = view.findViewById(R.id.id_tv_city_name);
            viewHolder.checkImage = view.findViewById(R.id.id_image_choose_true);
            viewHolder.downView = view.findViewById(R.id.id_tv_down);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ProvinceCityViewHolder) view.getTag();
        }

        viewHolder.cityNameView.setText(cities.get(i).getCityName());
        // Color and check mark are set in both branches, so a reused row drops the selection of
        // the row it showed before.
        if (cities.get(i).isChoose()) {
            viewHolder.cityNameView.setTextColor(context.getResources().getColor(R.color.gf7aa42));
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cityNameView.setTextColor(context.getResources().getColor(R.color.g333333));
            viewHolder.checkImage.setVisibility(View.GONE);
        }

        // Only the last position shows downView; e.g. with 5 cities only position 4 does.
        if (i == cities.size() - 1) {
            viewHolder.downView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downView.setVisibility(View.GONE);
        }

        return view;
    }

    class ProvinceCityViewHolder {
        TextView cityNameView;
        ImageView checkImage;
        TextView downView;
    }
}
