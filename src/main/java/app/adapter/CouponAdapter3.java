/*
 * Shows coupons in a selectable list. The first constructor takes one list of UseableCoupon items.
 * The second takes two sources: the BkktData items fill the first positions and the plain coupons
 * follow. Every position lookup maps a row index through bkktCount. This applies in getCount,
 * getItem, getView, selectPosition and deselectPosition. Indexes below that count address
 * bkktCoupons, and the rest address coupons shifted down by it. Selection is stored on the data
 * objects themselves, and CouponViewHolder draws it as one of two icons.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.UseableCoupon;
import com.prisavan_health.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 优惠卷适配器
 */
public class CouponAdapter3 extends BaseAdapter {
    /**
     * Plain coupon list; while useBkkt is set its rows follow the bkkt coupons.
     */
    private List<UseableCoupon> coupons;
    /**
     * Only read while useBkkt is true. In single-source mode it stays null.
     */
    private List<UseableCoupon.BkktData> bkktCoupons; // bkkt优惠券
    /**
     * The dual-source constructor sets this to true: the bkkt coupons then come first and the plain
     * coupons follow them, the order in which the caller counts the rows.
     */
    private boolean useBkkt = false; // 是否使用bkkt优惠券数据源
    /**
     * Used to inflate rows and to read the grey colour for the scope label.
     */
    private Context context;

    // 优惠券单数据源构造
    public CouponAdapter3(List<UseableCoupon> coupons, double money, Context context) {
        // Single-source mode leaves useBkkt false, so bkktCount is 0 and positions map straight
        // onto coupons.
        this.coupons = coupons;
        this.context = context;
    }

    // bkkt优惠券双数据源构造
    public CouponAdapter3(List<UseableCoupon> coupons, List<UseableCoupon.BkktData> bkktCoupons, double money, Context context) {
        this.coupons = coupons;
        this.bkktCoupons = bkktCoupons;
        this.useBkkt = true;
        this.context = context;
    }

    // bkkt优惠券排在前面的条数
    private int bkktCount() {
        // Returns 0 in single-source mode or when the bkkt list is null, so every index then falls
        // through to the plain list. Example: 2 bkkt coupons and 3 plain ones give getCount 5, and
        // position 3 maps to coupons index 3 - 2 = 1.
        return useBkkt && bkktCoupons != null ? bkktCoupons.size() : 0;
    }

    // 清理优惠券
    public void clearItems() {
        // Clears the lists passed to the constructor in place, so the caller's own lists are
        // emptied as well. In dual-source mode both lists end up empty.
        if (useBkkt) {
            bkktCoupons.clear();
        } else {
            this.coupons.clear();
        }
        this.coupons.clear();
        notifyDataSetChanged();
    }

    // 选择位置
    public void selectPosition(int position) {
        // The count is read once before the loop. The loop marks only the row at position as
        // selected and every other row as unselected, which keeps a single selection. A position
        // outside 0 to getCount - 1 clears every selection.
        int bkktCount = bkktCount();
        for (int i = 0; i < getCount(); i++) {
            if (i < bkktCount) {
                // 使用bkkt优惠券选择
                bkktCoupons.get(i).setSelect(position == i);
            } else {
                // 使用普通优惠券选择
                coupons.get(i - bkktCount).setSelect(position == i);
            }
        }
        notifyDataSetChanged();
    }

    // 取消选择位置
    public void deselectPosition(int position) {
        // Clears only the given row and leaves other selections as they are. The position is
        // mapped the same way as in getItem.
        if (position < bkktCount()) {
            // 使用bkkt优惠券
            bkktCoupons.get(position).setSelect(false);
        } else {
            // 使用普通优惠券
            coupons.get(position - bkktCount()).setSelect(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bkktCount() + (coupons != null ? coupons.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns either a BkktData or a UseableCoupon depending on the position, so callers must
        // check the type before casting.
        if (position < bkktCount()) {
            return bkktCoupons.get(position);
        }
        return coupons.get(position - bkktCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponViewHolder couponViewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_useable_coupon, parent, false);
            couponViewHolder = new CouponViewHolder(convertView);
            convertView.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder) convertView.getTag();
        }
        // The same bkkt count that getCount uses also picks the list here, which keeps row
        // positions and data in step.
        if (position < bkktCount()) {
            // 使用bkkt优惠券
            couponViewHolder.bindBkkt(bkktCoupons.get(position));
        } else {
            // 使用普通优惠券
            couponViewHolder.bindCoupon(coupons.get(position - bkktCount()));
        }
        return convertView;
    }

    /**
     * 优惠券viewholder
     */
    class CouponViewHolder {
        /**
         * Both bind methods rewrite the symbol, amount, suffix, rule, dates and selection icon on
         * each call, so a reused row takes that state from the new item.
         */
        TextView moneyFlag; // ￥符号
        TextView discountText; // 优惠券金额
        TextView rulesText; // 使用规则
        TextView startTimeText;
        TextView endTimeText;
        TextView titleText;
        ImageView icon;
        TextView foldText; // 折

        public CouponViewHolder(View view) {
            RelativeLayout container = view.findViewById(R.id.id_tokuten_parent);
            icon = view.findViewById(R.id.pay_safe_cb_alipay);
            moneyFlag = view.findViewById(R.id.money_fl);
            discountText = view.findViewById(R.id.discountMoney);
            foldText = view.findViewById(R.id.fold_tv);
            rulesText = view.findViewById(R.id.rulesOfUse);
            titleText = view.findViewById(com.baijiayun.R.id.title);
            startTimeText = view.findViewById(R.id.id_start_time);
            endTimeText = view.findViewById(R.id.id_end_time);
            TextView commodityText = view.findViewById(R.id.commodityScope);
        }

        /**
         * 使用普通优惠券
         */
        void bindCoupon(UseableCoupon coupon) {
            // couponType "1" marks a discount coupon. getCouponType must not be null, because
            // equals is called on it.
            if (coupon.getCouponType().equals("1")) {
                // 打折卷
                double couponMoney = Double.parseDouble(coupon.getDiscountMoney());
                // movePointRight(1) multiplies by ten in decimal, so a discountMoney of 0.85 shows
                // as 8.5 with the suffix visible. The currency symbol is made INVISIBLE, so it
                // keeps its space in the layout.
                double zhek = BigDecimal.valueOf(couponMoney).movePointRight(1).doubleValue();
                discountText.setText(String.valueOf(zhek));
                moneyFlag.setVisibility(View.INVISIBLE);
                foldText.setVisibility(View.VISIBLE);
            } else {
                moneyFlag.setVisibility(View.VISIBLE);
                // The amount goes through parseDouble and back, so "20" shows as "20.0". Text that
                // is not numeric throws NumberFormatException, which is outside the try below.
                discountText.setText(String.valueOf(Double.parseDouble(coupon.getDiscountMoney())));
                foldText.setVisibility(View.GONE);
            }
            // A threshold of 0 or less shows the no-threshold rule. A positive one shows the raw
            // string, not the parsed number.
            double needMoney = Double.valueOf(coupon.getNeedMoney());
            if (needMoney > 0) {
                rulesText.setText("满" + coupon.getNeedMoney() + "元可用");
            } else {
                rulesText.setText("无门槛使用");
            }
            // The start date carries the connecting word so the two date views read as a range.
            startTimeText.setText(coupon.getStarttime() + "至");
            endTimeText.setText(coupon.getEndtime());

            if (coupon.isSelect()) {
                icon.setBackgroundResource(R.mipmap.tokuten);
            } else {
                icon.setBackgroundResource(R.mipmap.no_tokuten);
            }
            try {
                //优惠卷使用范围
                String guest;
                // Any scope other than notAll is labelled as usable on all courses. The try only
                // guards title building: a null scope is caught and logged, and the title view
                // keeps its previous text.
                if (coupon.getCommodityScope().equals("notAll")) {
                    guest = coupon.getTitle() + " (部分商品可用)";
                } else {
                    guest = coupon.getTitle() + " (全部课程可用)";
                }
                SpannableString spanText = new SpannableString(guest);
                // The grey span runs from " (" to the end, so only the scope label is recoloured.
                // For a title "A" it starts at index 1.
                spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g999999)),
                        guest.indexOf(" ("), guest.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.setText(spanText);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 使用bkkt优惠券
         */
        void bindBkkt(UseableCoupon.BkktData bkktData) {
            // bkkt coupons use coupontype strings instead. Only allcategorydiscount is drawn as a
            // discount, with price scaled by ten the same way, so 0.9 shows as 9.0. The
            // constant-first equals also tolerates a null type.
            if ("allcategorydiscount".equals(bkktData.getCoupontype())) {
                // 打折
                double couponMoney = Double.parseDouble(bkktData.getPrice());
                double zhek = BigDecimal.valueOf(couponMoney).movePointRight(1).doubleValue();
                discountText.setText(String.valueOf(zhek));
                moneyFlag.setVisibility(View.INVISIBLE);
                foldText.setVisibility(View.VISIBLE);
            } else {
                // 不打折
                moneyFlag.setVisibility(View.VISIBLE);
                discountText.setText(String.valueOf(Double.parseDouble(bkktData.getPrice())));
                foldText.setVisibility(View.GONE);
            }
            // isEmpty is checked first, so an empty threshold goes to the no-threshold text
            // without being parsed.
            if (!bkktData.getNeedamount().isEmpty() && Double.valueOf(bkktData.getNeedamount()) > 0) {
                rulesText.setText("满" + bkktData.getNeedamount() + "元可用");
            } else {
                rulesText.setText("无门槛使用");
            }
            startTimeText.setText(bkktData.getStarttime() + "至");
            // The end date comes from validtime, where plain coupons use endtime.
            endTimeText.setText(bkktData.getValidtime());

            if (bkktData.isSelect()) {
                icon.setBackgroundResource(R.mipmap.tokuten);
            } else {
                icon.setBackgroundResource(R.mipmap.no_tokuten);
            }
            try {
                //优惠卷使用范围
                String guest;
                // Here the scope label follows the type. Both all-category types are labelled as
                // usable on all courses, and any other type, including null, as usable on some
                // goods only.
                if ("allcategorydiscount".equals(bkktData.getCoupontype()) || "allcategoryrebate".equals(bkktData.getCoupontype())) {
                    guest = bkktData.getTitle() + " (全部课程可用)";
                } else {
                    guest = bkktData.getTitle() + " (部分商品可用)";
                }
                SpannableString spanText = new SpannableString(guest);
                spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g999999)),
                        guest.indexOf(" ("), guest.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.setText(spanText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
