/*
 * Lists recommended coupons, each with a cover image, title, price and sales count. Data arrives
 * through setCoupons, or through setTopCoupons, which keeps at most the first three; both refresh
 * the list. Prices pass through formatPrice, which draws the decimal part smaller. Rows recycle a
 * ViewHolder stored as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CollectCouponsData.RecommendListBean;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * Null until a setter runs, so getCount returns 0 until then.
     */
    private List<RecommendListBean> coupons;

    private LayoutInflater inflater;

    /**
     * No data is bound here; one of the setters has to supply coupons.
     */
    public CouponAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setCoupons(List<RecommendListBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    /**
     * 只显示前3条
     */
    public void setTopCoupons(List<RecommendListBean> coupons) {
        // subList is a view over the caller's list, not a copy. A list of 5 yields items 0–2, a
        // list of 2 yields both, and an empty list yields an empty view.
        this.coupons = coupons.subList(0, Math.min(3, coupons.size()));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_collect_coupons, null);
            holder.iconImage = (CircleNetworkImage) convertView.findViewById(R.id.id_img);
            holder.priceText = (TextView) convertView.findViewById(R.id.id_tv_price);
            holder.titleText = (TextView) convertView.findViewById(R.id.id_title);
            holder.salesText = (TextView) convertView.findViewById(R.id.id_buy_number);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The cover is loaded only when the URL is non-empty.
        if (coupons.get(position).getCoverUrl() != null && !coupons.get(position).getCoverUrl().isEmpty()) {
            loadImage(holder.iconImage, coupons.get(position).getCoverUrl());
        }

        // A non-empty long title is shown first; otherwise the short title is used as it is.
        if (coupons.get(position).getLongTitle() != null && !coupons.get(position).getLongTitle().isEmpty()) {
            holder.titleText.setText(coupons.get(position).getLongTitle());
        }else{
            holder.titleText.setText(coupons.get(position).getTitle());
        }

        if (coupons.get(position).getPrice() != null && !coupons.get(position).getPrice().isEmpty()) {
            SpannableString spannableString = formatPrice(coupons.get(position).getPrice());
            holder.priceText.setText(spannableString);
        }

        if (coupons.get(position).getSalesVolume() != null && !coupons.get(position).getSalesVolume().isEmpty()) {
            // A sales volume of "120" becomes "120人已购买".
            String buyNumber = coupons.get(position).getSalesVolume() + "人已购买";
            holder.salesText.setText(buyNumber);
        }
        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage iconImage;
        TextView titleText;
        TextView priceText, salesText;
    }

    /**
     * 加载图片方法
     */
    private void loadImage(CircleNetworkImage networkImageView, String url) {
        // A non-empty URL goes to the image loader as is; a null or empty URL is replaced with an
        // empty string before it is handed over.
        if (url != null && url.length() > 0) {
            networkImageView.setImageUrl(url, App.imageLoader);
        }else{
            networkImageView.setImageUrl("", App.imageLoader);
        }
    }

    /**
     * 缩小价格小数部分的字号
     */
    private SpannableString formatPrice(String priceStr) {
        SpannableString spannableString = new SpannableString(priceStr);
        // The span runs from the first decimal point to the end at 60% size. For "29.90", "29"
        // stays full size and ".90" is drawn smaller; a price without a point is left unchanged.
        if (priceStr.contains(".")) {
            spannableString.setSpan(new RelativeSizeSpan(0.6f), priceStr.indexOf("."), priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
