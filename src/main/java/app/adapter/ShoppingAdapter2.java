/*
 * Lists products in one of two modes that share one row layout: plain shop goods or ShopBkkt
 * entries. setShoppingList and setBkktList each set the mode flag, store their list and refresh,
 * so the most recent setter decides which list getCount, getItem and getView read. Each row shows
 * a 1-based number, a cover, a title, a price with an enlarged numeric part and a struck-through
 * original price. The showSalePrice flag, fixed at construction, makes the displayed price equal
 * the original price.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.Shopping;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.List;

public class ShoppingAdapter2 extends BaseAdapter {
    private Context context;
    private List<Shopping.ShopBkkt> bkktList;
    /**
     * showBkkt selects the data source and changes with each setter; showSalePrice is set only by
     * the constructor.
     */
    private boolean showBkkt = false, showSalePrice = false;
    /**
     * Stays null until setShoppingList is called; getCount reports zero in that case.
     */
    private List<Shopping> shoppingList;

    public ShoppingAdapter2(Context context, boolean show) {
        this.context = context;
        this.showSalePrice = show;
    }

    public void setShoppingList(List<Shopping> shoppingList) {
        // Switching mode leaves the other list in place; it is simply no longer read.
        this.showBkkt = false;
        this.shoppingList = shoppingList;
        this.notifyDataSetChanged();
    }

    public void setBkktList(String title, List<Shopping.ShopBkkt> bkktList) {
        this.showBkkt = true;
        this.bkktList = bkktList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (showBkkt) {
            return bkktList != null ? bkktList.size() : 0;
        } else {
            return shoppingList != null ? shoppingList.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (showBkkt) {
            return bkktList.get(position);
        } else {
            return shoppingList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_merchandise, null);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.numbertv);
            viewHolder.coverView = (HomePageViewImageView) convertView
                    .findViewById(R.id.item_cover_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titletv);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.money);
            viewHolder.originalPriceView = (TextView) convertView
                    .findViewById(R.id.original_cost_tv);
            viewHolder.goView = (TextView) convertView.findViewById(R.id.goheadtv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions are zero-based, so the first row shows 1.
        viewHolder.numberView.setText((position + 1) + "");
        viewHolder.goView.setVisibility(View.VISIBLE);
        String price = "";
        String originalPrice = "";
        if (showBkkt) {
            Shopping.ShopBkkt shopBkkt = (Shopping.ShopBkkt) getItem(position);
            // ".00" is removed wherever it occurs, so "128.00" becomes "128" while "128.50" stays
            // unchanged.
            originalPrice = shopBkkt.gettPrice().replace(".00", "");
            price = "¥" + shopBkkt.getPrice().replace(".00", "");
            // With showSalePrice set, the price loses the ¥ prefix, so the span below starts at the
            // first character of the number itself.
            if (showSalePrice)
                price = originalPrice;
            viewHolder.coverView.setImageUrl(shopBkkt.getCover(), App.imageLoader);
            // The title falls back from title to category title, each joined to banxing with a
            // hyphen, and then to banxing alone. For example, an empty title, category "Nursing"
            // and banxing "A" give "Nursing-A". The third condition is true whenever the first two
            // fail, so one branch always sets the text.
            if (!TextUtils.isEmpty(shopBkkt.getTitle())) {
                viewHolder.titleView.setText(shopBkkt.getTitle() + "-" + shopBkkt.getBanxing());
            } else if (!TextUtils.isEmpty(shopBkkt.getCategoryTitle())) {
                viewHolder.titleView.setText(shopBkkt.getCategoryTitle() + "-"
                        + shopBkkt.getBanxing());
            } else if (TextUtils.isEmpty(shopBkkt.getCategoryTitle())
                    && TextUtils.isEmpty(shopBkkt.getTitle())) {
                viewHolder.titleView.setText(shopBkkt.getBanxing());
            }
        } else {
            // In this mode getPrice supplies the original price and getGoodsPrice the selling
            // price.
            Shopping shopping = (Shopping) getItem(position);
            originalPrice = shopping.getPrice().replace(".00", "");
            price = "¥" + shopping.getGoodsPrice().replace(".00", "");
            if (showSalePrice)
                price = originalPrice;

            viewHolder.coverView.setImageUrl(shopping.getCoverUrl(), App.imageLoader);
            // A non-empty long title takes precedence; otherwise the short title is shown even if
            // it is empty.
            if (!TextUtils.isEmpty(shopping.getLongTitle())) {
                viewHolder.titleView.setText(shopping.getLongTitle());
            } else {
                viewHolder.titleView.setText(shopping.getTitle());
            }

        }
        // The 1.4x size starts at index 1 when there is a leading ¥, so that it stays normal size;
        // otherwise it starts at index 0.
        SpannableString span = new SpannableString(price);
        // For example, "¥99" enlarges indices 1 to 3, covering "99", while "99" enlarges indices 0
        // to 2.
        int spanStart = price.startsWith("¥") ? 1 : 0;
        span.setSpan(new RelativeSizeSpan(1.4f), spanStart, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.priceView.setText(span);
        // setFlags replaces all other paint flags rather than adding this one.
        viewHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The original price gets the 原价 prefix and no yen sign, e.g. 原价128.
        viewHolder.originalPriceView.setText("原价" + originalPrice);
        return convertView;
    }

    /**
     * Caches the six child views of one row.
     */
    private class ViewHolder {
        HomePageViewImageView coverView;
        TextView numberView;
        TextView titleView;
        TextView priceView;
        TextView originalPriceView;
        TextView goView;
    }
}
