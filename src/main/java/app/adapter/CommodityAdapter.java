/*
 * Fills ListView rows with commodity cards: cover image, title, shown price, an optional activity
 * tag and a derived commission amount. setCommodities copies a new list in and triggers a redraw.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view's tag,
 * and reuses them when the row is recycled. Whether the commodity is in an activity decides which
 * price field is shown and used for the commission.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.PromotionCenterData;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends BaseAdapter {
    private List<PromotionCenterData.CommodityListBean> commodities = new ArrayList<>();

    private Context context;


    public CommodityAdapter(Context context) {
        this.context = context;

    }

    /**
     * Copies the entries into the adapter's own list; a null argument makes addAll throw.
     */
    public void setCommodities(List<PromotionCenterData.CommodityListBean> list) {
        commodities.clear();
        commodities.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The list is created with the adapter and only cleared or refilled afterwards, so this is
        // simply its size.
        return commodities != null ? commodities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached in the tag; a recycled row gets them back
        // from the tag without further lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cumulative_commdiy_item, null);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.commdity_img_niv);
            holder.titleView = (TextView) convertView.findViewById(R.id.commdity_title_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.commdity_price_tv);
            holder.cumulativePriceView = (TextView) convertView.findViewById(R.id.cumulative_price_tv);
            holder.buyButton = (TextView) convertView.findViewById(R.id.cumulativebtn_tv);
            holder.tagView = (TextView) convertView.findViewById(R.id.preferential_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(commodities.get(position).getLongTitle());
        holder.tagView.setText(commodities.get(position).getActivityTag());
        Double cumulativePrice;
        // isActivity 1 uses the activity price and shows the tag; any other value uses the goods
        // price and hides it. The commission is that price times the proportion: price 100 and
        // proportion 0.15 give 15.0, shown as "￥15.00".
        if (commodities.get(position).getIsActivity() == 1) {
            cumulativePrice = Double.valueOf(commodities.get(position).getPrice()) * Float.valueOf(commodities.get(position).getCommissionProportion());
            holder.priceView.setText("￥" + String.format("%.2f", Float.valueOf(commodities.get(position).getPrice())));
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            cumulativePrice = Double.valueOf(commodities.get(position).getGoodsPrice()) * Float.valueOf(commodities.get(position).getCommissionProportion());
            holder.priceView.setText("￥" + String.format("%.2f", Float.valueOf(commodities.get(position).getGoodsPrice())));
            holder.tagView.setVisibility(View.GONE);
        }

        // 图片
        if (commodities.get(position).getCoverUrl() != null && commodities.get(position).getCoverUrl().trim().length() > 0) {
            holder.image.setImageUrl(commodities.get(position).getCoverUrl(), App.imageLoader);
        } else {
            // Replaces any URL left on a reused row before the local fallback image is set.
            holder.image.setImageUrl("error", App.imageLoader);
            holder.image.setImageResource(R.mipmap.high_banner);
        }

        holder.cumulativePriceView.setText("￥" + String.format("%.2f", cumulativePrice));


        return convertView;
    }

    class ViewHolder {
        private NetworkImageView image;
        private TextView titleView;
        private TextView priceView;
        private TextView cumulativePriceView;
        private TextView buyButton;
        private TextView tagView;
    }
}
