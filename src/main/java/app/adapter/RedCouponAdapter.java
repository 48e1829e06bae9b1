/*
 * Lists coupon-eligible goods. Each row shows a position number, a title, a price, a
 * struck-through original price, a cover and a checkbox. Checked states live in a static map keyed
 * by position. Each constructor call creates that map anew with false for every position, and the
 * static getCheckedStates exposes it to other code. getView only reads the map to set each
 * checkbox.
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

import com.prisavan.App;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.List;

public class RedCouponAdapter extends BaseAdapter {

    private Context context;
    private List<RedCouponDetail.CouponInfo.List>coupons;
    /**
     * Static, so the map is shared by every instance, and constructing another adapter replaces it
     * for all of them.
     */
    private static HashMap<Integer,Boolean>checkedStates;
    /**
     * When true, the main price line shows the original price instead of the discounted one.
     */
    private boolean showOriginalPrice=false;//是否显示原价   true显示原价  false显示优惠后的价格

    public class CouponViewHolder{
        public CheckBox checkBox;//选中状态
        TextView numberText;//编号
        HomePageViewImageView coverImage;//封面图
        TextView titleText;//标题
        TextView priceText;//价格
        TextView originalPriceText;//原价价格
        TextView goText;//前往按钮
    }

    public RedCouponAdapter(Context context, List<RedCouponDetail.CouponInfo.List>coupons,boolean showOriginalPrice) {
        this.context = context;
        this.coupons = coupons;
        this.showOriginalPrice=showOriginalPrice;
        checkedStates=new HashMap<>();
        // Needs a non-null coupons list, since initCheckedStates calls size on it, even though
        // getCount tolerates null.
        initCheckedStates();
    }

    //获取各条目的选中状态
    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    private void initCheckedStates() {
        // Fills positions 0 to size minus 1. getView unboxes the entry for every shown position,
        // so each position on screen must have one.
        for (int i = 0; i < coupons.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return coupons==null?0:coupons.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        CouponViewHolder holder;
        if (view == null) {
            holder = new CouponViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_merchandise, null);
            holder.checkBox = view.findViewById(R.id.item_ck);
            holder.numberText = view.findViewById(R.id.numbertv);
            holder.coverImage = view.findViewById(R.id.item_cover_icon);
            holder.titleText = view.findViewById(R.id.titletv);
            holder.priceText = view.findViewById(R.id.money);
            holder.originalPriceText = view.findViewById(R.id.original_cost_tv);
            holder.goText = view.findViewById(R.id.goheadtv);
            view.setTag(holder);
        } else {
            holder = (CouponViewHolder) view.getTag();
        }
        RedCouponDetail.CouponInfo.List item=(RedCouponDetail.CouponInfo.List) getItem(position);
        //设置编号
        holder.numberText.setText((position+1)+"");
        //设置前往按钮
        holder.goText.setVisibility(View.VISIBLE);
        //设置标题需要区分一下
        if (!TextUtils.isEmpty(item.getCourseName())){
            holder.titleText.setText(item.getCourseName()+"—"+item.getCommodityTitle());
        }else if (!TextUtils.isEmpty(item.getCategoryName())){
            holder.titleText.setText(item.getCategoryName()+"—"+item.getCommodityTitle());
        }else if (TextUtils.isEmpty(item.getCourseName())&&TextUtils.isEmpty(item.getCategoryName())){
            holder.titleText.setText(item.getCommodityTitle());
        }
        //设置价格
        String text="¥"+item.getFavorablePrice().replace(".00","");
        if (showOriginalPrice) {
            text = "¥" + item.getPrice().replace(".00","");
        }

        // A negative discounted price shows "¥0" even when the original price is selected. The
        // discounted price must parse as a double, or parseDouble throws.
        if (Double.parseDouble(item.getFavorablePrice())<0){
            text="¥0";
        }
        SpannableString spannableString = new SpannableString(text);
        // The span starts at index 1, so everything after the yen sign is drawn 1.4 times larger.
        // For example, the "99" in "¥99".
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceText.setText(spannableString);
        //设置图片
        holder.coverImage.setImageUrl(item.getCover(),App.imageLoader);
        // Draws the original price with a line through it.
        holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceText.setText("原价"+item.getPrice().replace(".00",""));

        //显示复选框并设置选中状态
        holder.checkBox.setVisibility(View.VISIBLE);
        // Restores this position's saved state, because the checkbox view may be recycled from
        // another row.
        holder.checkBox.setChecked(getCheckedStates().get(position));

        return view;
    }
}
