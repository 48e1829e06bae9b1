/*
 * Lists the commodities a coupon applies to in a ListView. Each row shows a title, a price with
 * enlarged digits, a struck-through list price, up to three scope tags, a discount line and a
 * checkbox. Check state is kept in a static map keyed by row position. Building an adapter fills
 * that map with false for every item, other code reads it through getCheckedStates, and getView
 * only reads it to set each box. The discount line depends on the coupon's type string: "1" gives
 * a rate line and "2" gives a fixed-amount line. Each prefers the item's value and falls back to
 * the coupon-level value.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.bean.RedCouponDetail;
import com.prisavan_health.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
    private Context context;
    private List<RedCouponDetail.CouponInfo.List> items;
    /**
     * Static, so one map is shared by every instance, and each new adapter replaces it with a
     * fresh map. Its keys are row positions 0 to size-1.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    RedCouponDetail coupon;
    /**
     * When true, the large price shows the item's price instead of its favorable price.
     */
    private boolean usePrice = false;

    public CouponListAdapter(Context context, RedCouponDetail couponDetail, List<RedCouponDetail.CouponInfo.List> list, boolean usePrice) {
        this.context = context;
        this.coupon = couponDetail;
        this.items = list;
        this.usePrice = usePrice;
        checkedStates = new HashMap<>();
        // Must run after items is assigned, because it iterates the list. getView's unboxing of
        // get(position) then relies on an entry existing for each row.
        initCheckedStates();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    private void initCheckedStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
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
        CouponViewHolder holder = null;
        // A new row is inflated and its view lookups cached in a holder. A recycled row reuses the
        // holder from its tag, so every field below is set again on each call.
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_much_list, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_ck);
            holder.titleView = (TextView) convertView.findViewById(R.id.titletv);
            holder.priceView = (TextView) convertView.findViewById(R.id.money);
            holder.originalPriceView = (TextView) convertView.findViewById(R.id.original_cost_tv);
            holder.tagLayout = convertView.findViewById(R.id.tag_layout);
            holder.tag1View = convertView.findViewById(R.id.tag_tv1);
            holder.tag2View = convertView.findViewById(R.id.tag_tv2);
            holder.tag3View = convertView.findViewById(R.id.tag_tv3);
            holder.discountView = (TextView) convertView.findViewById(R.id.tv_you_hui);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        final RedCouponDetail.CouponInfo.List item = (RedCouponDetail.CouponInfo.List) getItem(position);

        // The title prefers the course name, then the category name, joined to the commodity title
        // with a dash. For example, course "A" and commodity "B" give "A—B". With neither name
        // set, only the commodity title is shown.
        if (!TextUtils.isEmpty(item.getCourseName())) {
            holder.titleView.setText(item.getCourseName() + "—" + item.getCommodityTitle());
        } else if (!TextUtils.isEmpty(item.getCategoryName())) {
            holder.titleView.setText(item.getCategoryName() + "—" + item.getCommodityTitle());
        } else if (TextUtils.isEmpty(item.getCourseName()) && TextUtils.isEmpty(item.getCategoryName())) {
            holder.titleView.setText(item.getCommodityTitle());
        }

        // replace strips ".00" wherever it appears. So "199.00" becomes "¥199", while "199.50"
        // stays "¥199.50".
        String priceString = "¥" + item.getFavorablePrice().replace(".00", "");
        if (usePrice) priceString = "¥" + item.getPrice().replace(".00", "");
        // A negative favorable price forces "¥0" whatever usePrice says. The favorable price is
        // parsed even when usePrice is true, so an unparseable value throws NumberFormatException.
        if (Double.parseDouble(item.getFavorablePrice()) < 0) priceString = "¥0";
        SpannableString spannableString = new SpannableString(priceString);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
        // The span starts at index 1, so the leading ¥ keeps its normal size and only the digits
        // are drawn 1.4 times larger.
        spannableString.setSpan(sizeSpan, 1, priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(spannableString);

        // setFlags makes strike-through the paint's only flag, so the list price is drawn crossed
        // out.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceView.setText(item.getPrice().replace(".00", ""));

        holder.checkBox.setVisibility(View.VISIBLE);
        // 根据选中状态表设置checkbox的选中状况
        holder.checkBox.setChecked(getCheckedStates().get(position));

        //设置优惠券使用范围的标签
        if (item.getTagList() != null && item.getTagList().size() > 0) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            int size = item.getTagList().size();
            // Only tag lists of one to three entries are shown. A longer list keeps the tag area
            // visible with all three tag views hidden.
            switch (size) {
                case 1:
                    holder.tag1View.setText(item.getTagList().get(0));
                    holder.tag1View.setVisibility(View.VISIBLE);
                    holder.tag2View.setVisibility(View.GONE);
                    holder.tag3View.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tag1View.setText(item.getTagList().get(0));
                    holder.tag2View.setText(item.getTagList().get(1));
                    holder.tag1View.setVisibility(View.VISIBLE);
                    holder.tag2View.setVisibility(View.VISIBLE);
                    holder.tag3View.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.tag1View.setText(item.getTagList().get(0));
                    holder.tag2View.setText(item.getTagList().get(1));
                    holder.tag3View.setText(item.getTagList().get(2));
                    holder.tag1View.setVisibility(View.VISIBLE);
                    holder.tag2View.setVisibility(View.VISIBLE);
                    holder.tag3View.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tag1View.setVisibility(View.GONE);
                    holder.tag2View.setVisibility(View.GONE);
                    holder.tag3View.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }


        //折扣优惠券类型
        if (TextUtils.equals("1", coupon.getCouponInfo().getCouponType())) {
            if (!TextUtils.isEmpty(item.getDiscount())) {
                holder.discountView.setText("下单立享" + (BigDecimal.valueOf(Double.parseDouble(item.getDiscount())).movePointRight(1).doubleValue() + "折优惠").replace(".0", ""));
            } else {
                holder.discountView.setText("下单立享" + (BigDecimal.valueOf(Double.parseDouble(coupon.getCouponInfo().getDiscountMoney())).movePointRight(1).doubleValue() + "折优惠").replace(".0", ""));
            }
            //立减优惠券类型
        } else if (TextUtils.equals("2", coupon.getCouponInfo().getCouponType())) {
            // A fixed amount is shown with ".00" stripped. When the item has a needMoney value,
            // its own discount is shown; otherwise the coupon-level discountMoney is shown.
            if (!TextUtils.isEmpty(item.getNeedMoney())) {
                holder.discountView.setText("下单立减" + item.getDiscount().replace(".00", "") + "元");
            } else {
                if (TextUtils.equals("0", coupon.getCouponInfo().getNeedMoney()) ||
                        TextUtils.equals("0.0", coupon.getCouponInfo().getNeedMoney()) ||
                        TextUtils.equals("0.00", coupon.getCouponInfo().getNeedMoney())) {
                    holder.discountView.setText("下单立减" + coupon.getCouponInfo().getDiscountMoney().replace(".00", "") + "元");
                } else {
                    holder.discountView.setText("下单立减" + coupon.getCouponInfo().getDiscountMoney().replace(".00", "") + "元");
                }
            }
        }


        return convertView;
    }

    /**
     * Filled once when a row is inflated and found again through the view's tag. checkBox is
     * public so code outside the adapter can reach it.
     */
    public class CouponViewHolder {
        TextView titleView;
        public CheckBox checkBox;
        TextView priceView;
        TextView originalPriceView;

        private View tagLayout;
        private TextView tag1View;
        private TextView tag2View;
        private TextView tag3View;

        private TextView discountView;
    }
}
