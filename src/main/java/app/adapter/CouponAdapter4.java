/*
 * Shows the user's coupons in one of two modes: regular MyCoupn entries or the BkktData list, with
 * bkktMode choosing which one drives getCount and getView. The status given at construction
 * applies to every row and selects either the usable layout or a used or expired stamp. For each
 * row, getView formats the amount as money or as a discount rate, the spending threshold and the
 * scope, fills blank dates, and wires the use button to a toast or to a goods screen. showFooter
 * adds a no-more marker under the last row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.activities.CombinationOfCouponsGoodsListAct;
import com.prisavan.activities.CommondityChooseActivity;
import com.prisavan.bean.MyCoupn;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class CouponAdapter4 extends BaseAdapter {

    private Context context;
    private List<MyCoupn> coupons;
    private List<MyCoupn.BkktData> bkktCoupons;
    private int status;//0:正常优惠券，1:已使用，2:已过期
    private boolean bkktMode;//true 时展示 bkktCoupons 列表

    /**
     * Both lists start empty, so the adapter shows nothing until data is set. status is fixed for
     * the adapter's lifetime.
     */
    public CouponAdapter4(Context context, int status) {
        coupons = new ArrayList<>();
        this.bkktCoupons = new ArrayList<>();
        bkktMode = false;
        this.context = context;
        this.status = status;
    }

    /**
     * Copies the given entries into the adapter's own list and switches back to regular mode; a
     * null argument makes addAll throw.
     */
    public void setCoupons(List<MyCoupn> coupons) {
        bkktMode = false;
        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bkktMode) {
            return bkktCoupons.size();
        }
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        // Always reads the regular list, even in bkkt mode; the bkkt branch of getView reads
        // bkktCoupons directly instead.
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if (null == convertView) {
            holder = new CouponViewHolder();
            // Inflated against the parent without attaching, so the row keeps the layout
            // parameters from its XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, parent, false);
            holder.discountMoneyView = (TextView) convertView.findViewById(R.id.discount_money_tv);
            holder.needMoneyView = (TextView) convertView.findViewById(R.id.need_money_tv);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.scopeView = (TextView) convertView.findViewById(R.id.commodity_scope_tv);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.star_time_tv);
            holder.endTimeView = (TextView) convertView.findViewById(R.id.end_time_tv);
            holder.usedLayout = (LinearLayout) convertView.findViewById(R.id.used_ll);
            holder.unusedLayout = (LinearLayout) convertView.findViewById(R.id.un_used_ll);
            holder.couponImage = (ImageView) convertView.findViewById(R.id.coupon_iv);
            holder.noMoreLayout = (LinearLayout) convertView.findViewById(R.id.no_more_ll);
            holder.usedView = (TextView) convertView.findViewById(R.id.used_tv);
            holder.moneyView = (TextView) convertView.findViewById(R.id.money_tv);
            holder.foldView = (TextView) convertView.findViewById(R.id.fold_tv);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        if (bkktMode) {
            final MyCoupn.BkktData item = bkktCoupons.get(position);
            // Any type other than the all-category discount is shown as money with the decimals
            // cut off, e.g. "15.50" becomes "15". The discount type is shown as a rate times ten,
            // e.g. "0.85" becomes 8.5 and displays "8.5" next to the discount label.
            if (!"allcategorydiscount".equals(item.getCoupontype())) {
                holder.moneyView.setVisibility(View.VISIBLE);
                holder.foldView.setVisibility(View.GONE);
                String price = item.getPrice();
                if (item.getPrice().contains(".")) {
                    price = item.getPrice().substring(0, item.getPrice().indexOf("."));
                }
                holder.discountMoneyView.setText(price);
            } else {
                holder.foldView.setVisibility(View.VISIBLE);
                holder.foldView.setText("折");
                holder.moneyView.setVisibility(View.GONE);
                holder.discountMoneyView.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(item.getPrice())).movePointRight(1).doubleValue()));
            }
            // An empty or non-positive threshold shows the no-threshold label. Only a literal
            // ".00" is removed, so "20.00" shows 20 while "20.50" stays as it is. A non-numeric
            // value makes Double.valueOf throw.
            if (!item.getNeedamount().isEmpty() && Double.valueOf(item.getNeedamount()) > 0) {
                holder.needMoneyView.setText("满" + item.getNeedamount().replace(".00", "") + "元可用");
            } else {
                holder.needMoneyView.setText("无门槛使用");
            }

            if ("allcategorydiscount".equals(item.getCoupontype()) || "allcategoryrebate".equals(item.getCoupontype())) {
                holder.scopeView.setText("(全部商品可用)");
            } else {
                holder.scopeView.setText("(部分商品可用)");
            }
            // Because status is fixed per adapter, every row takes the same branch, so these
            // layouts are only ever switched on here and never hidden.
            if (status == 0) {
                holder.usedLayout.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                holder.unusedLayout.setVisibility(View.VISIBLE);
                holder.couponImage.setImageResource(R.mipmap.used_coupon);
            } else if (status == 2) {
                holder.unusedLayout.setVisibility(View.VISIBLE);
                holder.couponImage.setImageResource(R.mipmap.expired_coupon);
            }
            // The marker appears only under the last row and only when the footer flag is set;
            // every other row hides it so recycled rows do not keep it.
            if ((((position + 1) == bkktCoupons.size()) && showFooter)) {
                holder.noMoreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.noMoreLayout.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getTitle());
            // Blank start or valid dates are replaced by fixed placeholder timestamps, and the
            // replacements are written back into the item itself.
            if (TextUtils.isEmpty(item.getStarttime())) item.setStarttime("2019-01-01 16:11:02");
            if (TextUtils.isEmpty(item.getValidtime())) item.setValidtime("2019-12-30 16:11:02");
            holder.startTimeView.setText(item.getStarttime() + "至");
            holder.endTimeView.setText(item.getValidtime());
            // State "2" only shows a toast. Otherwise the goods chooser opens with this coupon's
            // id and the isBkkt flag.
            holder.usedView.setOnClickListener((v) -> {
                if ("2".equals(item.getState())) {
                    ToastUtils.makeText(context, "已有订单使用了此优惠券哦~", Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(new Intent(context, CommondityChooseActivity.class)
                            .putExtra("couponId", item.getCouponid()).putExtra("isBkkt", true));
                }
            });
        } else {
            MyCoupn item = (MyCoupn) getItem(position);
            // Coupon type "2" is shown as money, with a suffix label added when the get type is
            // also "2". Any other type is shown as a discount rate.
            if ("2".equals(item.getCouponType())) {
                if (TextUtils.equals("2", item.getCouponGetType())) {
                    holder.moneyView.setVisibility(View.VISIBLE);
                    holder.foldView.setVisibility(View.VISIBLE);
                    holder.foldView.setText("起");
                    holder.discountMoneyView.setText(stripDecimals(item.getDiscountMoney()));
                } else {
                    holder.moneyView.setVisibility(View.VISIBLE);
                    holder.foldView.setVisibility(View.GONE);
                    holder.discountMoneyView.setText(stripDecimals(item.getDiscountMoney()));
                }
            } else {
                if (TextUtils.equals("2", item.getCouponGetType())) {
                    holder.foldView.setVisibility(View.VISIBLE);
                    holder.moneyView.setVisibility(View.GONE);
                    holder.foldView.setText("折起");
                    // The rate is the discount times ten: "0.9" becomes 9 after movePointRight(1)
                    // and is displayed as "9.0" because doubleValue is printed.
                    holder.discountMoneyView.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(item.getDiscountMoney())).movePointRight(1).doubleValue()));
                } else {
                    holder.foldView.setVisibility(View.VISIBLE);
                    holder.moneyView.setVisibility(View.GONE);
                    holder.foldView.setText("折");
                    holder.discountMoneyView.setText(String.valueOf(BigDecimal.valueOf(Double.parseDouble(item.getDiscountMoney())).movePointRight(1).doubleValue()));
                }
            }
            // Unlike the bkkt branch, there is no empty check here, so an empty or non-numeric
            // threshold makes Double.valueOf throw NumberFormatException.
            if (Double.valueOf(item.getNeedMoney()) > 0) {
                holder.needMoneyView.setText("满" + item.getNeedMoney().replace(".00", "") + "元可用");
            } else {
                holder.needMoneyView.setText("无门槛使用");
            }

            // Only the exact value "notAll" means limited scope; any other value, null included,
            // shows the all-goods label.
            if ("notAll".equals(item.getCommodityScope())) {
                holder.scopeView.setText("(部分商品可用)");
            } else {
                holder.scopeView.setText("(全部商品可用)");
            }
            if (status == 0) {
                holder.usedLayout.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                holder.unusedLayout.setVisibility(View.VISIBLE);
                holder.couponImage.setImageResource(R.mipmap.used_coupon);
            } else if (status == 2) {
                holder.unusedLayout.setVisibility(View.VISIBLE);
                holder.couponImage.setImageResource(R.mipmap.expired_coupon);
            }
            // Same last-row rule as the bkkt branch, counted against the regular list.
            if ((((position + 1) == coupons.size()) && showFooter)) {
                holder.noMoreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.noMoreLayout.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getTitle());
            if (TextUtils.isEmpty(item.getStarttime())) item.setStarttime("2019-01-01 16:11:02");
            if (TextUtils.isEmpty(item.getEndtime())) item.setEndtime("2019-12-30 16:11:02");
            holder.startTimeView.setText(item.getStarttime() + "至");
            holder.endTimeView.setText(item.getEndtime());
            // Status "2" only shows a toast. Get type "2" opens the combination goods list keyed
            // by getId, not by the coupon id. Every other coupon opens the chooser with its id,
            // amount, threshold, end date and types as extras.
            holder.usedView.setOnClickListener((v) -> {
                if ("2".equals(item.getStatus())) {
                    ToastUtils.makeText(context, "已有订单使用了此优惠券哦~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals("2", item.getCouponGetType())) {
                    context.startActivity(new Intent(context, CombinationOfCouponsGoodsListAct.class).
                            putExtra("couponId", item.getId()));
                } else {
                    context.startActivity(new Intent(context, CommondityChooseActivity.class)
                            .putExtra("couponId", item.getCouponId()).putExtra("isMyCoupon", true)
                            .putExtra("commidityType", item.getCommidityType())
                            .putExtra("discountMoney", item.getDiscountMoney())
                            .putExtra("endTime", item.getEndtime())
                            .putExtra("couponType", item.getCouponType())
                            .putExtra("needMoney", item.getNeedMoney()));
                }
            });
        }

        return convertView;
    }

    /**
     * Truncates without rounding, so "9.99" gives "9"; a value with no decimal point is returned
     * unchanged, and null throws.
     */
    private String stripDecimals(String discountMoney) {
        if (discountMoney.contains(".")) {
            discountMoney = discountMoney.substring(0, discountMoney.indexOf("."));
        }
        return discountMoney;
    }

    private class CouponViewHolder {
        private TextView discountMoneyView;
        private TextView needMoneyView;
        private TextView titleView;
        private TextView scopeView;
        private TextView startTimeView;
        private TextView endTimeView;
        private LinearLayout usedLayout;
        private LinearLayout unusedLayout;
        private ImageView couponImage;
        private LinearLayout noMoreLayout;
        private TextView usedView;
        private TextView moneyView;
        private TextView foldView;
    }

    /**
     * false by default. Setting it does not call notifyDataSetChanged, so the change appears on
     * the next redraw.
     */
    private boolean showFooter;

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}
