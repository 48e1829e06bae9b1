/*
 * Renders coupon rows from CollectCouponsData.couponListBean items: the price with its decimals
 * dropped, a spend threshold, the title, the end time, the product scope, and a used or unused
 * style. setCoupons swaps in the list and refreshes it. getView reuses each row and its
 * CouponHolder through the view tag, then restyles the fields on each bind. The first and last
 * rows also toggle spacer views according to their position and the list size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.bean.CollectCouponsData;
import com.prisavan_health.R;

import java.util.List;

public class CouponAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is null until setCoupons runs, and getCount then reports zero rows.
     */
    private List<CollectCouponsData.couponListBean> coupons;

    public CouponAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCoupons(List<CollectCouponsData.couponListBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponHolder holder;
        if (view == null) {
            holder = new CouponHolder();
            // The row is inflated without a parent and is not attached here; the list view adds
            // it.
            view = inflater.inflate(R.layout.adapter_collect_coupons_three, null);
            holder.priceView = (TextView) view.findViewById(R.id.id_price);
            holder.priceTipView = (TextView) view.findViewById(R.id.id_price_tip);
            holder.titleView = (TextView) view.findViewById(R.id.id_cop_title);
            holder.contentView = (TextView) view.findViewById(R.id.id_tv_content);
            holder.timeView = (TextView) view.findViewById(R.id.id_tv_time);
            holder.bottomView = (TextView) view.findViewById(R.id.id_bottom_view);
            holder.topView = (TextView) view.findViewById(R.id.id_top_view);
            holder.layoutOne = (LinearLayout) view.findViewById(R.id.id_ll_one);
            holder.useImage = (ImageView) view.findViewById(R.id.id_image_use);
            view.setTag(holder);
        } else {
            holder = (CouponHolder) view.getTag();
        }

        // The price gets the yuan sign after formatMoney, so 15.50 shows as ￥15.
        holder.priceView.setText("￥" + formatMoney(coupons.get(i).getDiscountMoney()));
        // A null or empty threshold leaves the tip text unchanged.
        if (coupons.get(i).getNeedMoney() != null && !coupons.get(i).getNeedMoney().isEmpty()) {
            String price = "";
            // Exactly "0" means no minimum spend. Any other value, such as 100, reads 满100元可用.
            if (coupons.get(i).getNeedMoney().equals("0")) {
                price = "无门槛使用";
            } else {
                price = "满" + coupons.get(i).getNeedMoney() + "元可用";
            }
            holder.priceTipView.setText(price);
        }
        holder.titleView.setText(coupons.get(i).getTitle());
        holder.timeView.setText(coupons.get(i).getEndtime());
        // Only the exact value all means every product; any other scope reads as some products.
        if (coupons.get(i).getCommodityScope().equals("all")) {
            holder.contentView.setText("全部商品可用");
        } else {
            holder.contentView.setText("部分商品可用");
        }
        //判断优惠券使用状态
        if (coupons.get(i).getUseState() != null && !coupons.get(i).getUseState().isEmpty()) {
            // State "1" marks the coupon as used: the used background, the stamp image and gaca5a5
            // text. Any other non-empty state restores the plain background, hides the stamp and
            // uses gf9f9f9. A null or empty state changes none of these.
            if (coupons.get(i).getUseState().equals("1")) {
                holder.layoutOne.setBackgroundResource(R.mipmap.collect_three_bg_top_use);
                holder.useImage.setVisibility(View.VISIBLE);
                //已使用
                holder.priceView.setTextColor(context.getResources().getColor(R.color.gaca5a5));
                holder.priceTipView.setTextColor(context.getResources().getColor(R.color.gaca5a5));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.gaca5a5));
                holder.contentView.setTextColor(context.getResources().getColor(R.color.gaca5a5));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.gaca5a5));
            } else {
                holder.layoutOne.setBackgroundResource(R.mipmap.collect_three_bg_top);
                holder.useImage.setVisibility(View.GONE);
                //未使用
                holder.priceView.setTextColor(context.getResources().getColor(R.color.gf9f9f9));
                holder.priceTipView.setTextColor(context.getResources().getColor(R.color.gf9f9f9));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.gf9f9f9));
                holder.contentView.setTextColor(context.getResources().getColor(R.color.gf9f9f9));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.gf9f9f9));
            }
        }

        // Traced with three coupons, only index 2 shows the bottom view and no row shows the top
        // view. With one coupon, index 0 shows the top view, and the next block hides the bottom
        // view that was just shown.
        if (i == coupons.size() - 1) {
            //最后一条数据显示底部view
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setVisibility(View.GONE);
        }
        // This check must run after the last-row check so that hiding the bottom view wins for a
        // single coupon.
        if (coupons.size() == 1) {
            //只有一条数据时显示顶部view，隐藏底部view
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Cuts the string at the first dot without rounding, so 9.99 becomes 9 and 20 stays 20. The
     * input must not be null, since contains is called on it directly.
     */
    private String formatMoney(String s) {
        //s: 整型，小数点后的都去除
        if (s.contains(".")) {
            return s.substring(0, s.indexOf("."));
        }
        return s;
    }

    /**
     * The holder is static, so it holds no reference to the adapter; it only caches the row's
     * views in the tag.
     */
    static class CouponHolder {
        TextView priceView;
        TextView priceTipView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView bottomView;
        TextView topView;
        LinearLayout layoutOne;
        ImageView useImage;
    }
}
