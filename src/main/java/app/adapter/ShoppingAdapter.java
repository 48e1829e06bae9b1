/*
 * Binds one of two product lists to rows with a cover, title and yuan-prefixed price, and opens a
 * detail screen on tap. The list and the screen depend on the last setter called. setBkktData with
 * isBkktMode true opens the course catalogue. With that flag false but type "3", it opens the live
 * merchandise detail, carrying a coupon object built from the stored coupon fields. Otherwise the
 * entries from setShoppingList open the commodity detail with the constructor's coupon id.
 * getCount follows the same choice, while getItem always reads the shopping list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.LiveMerchandiseDetailActivity;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.Shopping;
import com.prisavan.utils.PriceUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class ShoppingAdapter extends BaseAdapter {
	private Context context;
	private List<Shopping> shoppingList;
	/**
	 * Takes precedence over type in both getCount and getView; setShoppingList clears it.
	 */
	private boolean isBkktMode = false;
	private List<Shopping.ShopBkkt> bkktList;
	private String type;
	/**
	 * Coupon id given at construction and passed to the commodity detail screen. It is separate
	 * from couponCode, which setBkktData fills.
	 */
	private String couponId;
	private String discount;
	private String endTime;
	private String couponType;
	private String needMoney;
	private String couponCode;
	/**
	 * Rebuilt on every type "3" bind and read by the click listeners at tap time. Its inputs are
	 * shared fields, so every row gets the same coupon values.
	 */
	private RedCouponDetail.CouponInfo couponInfo;
	private RedCouponDetail redCoupon;

	public ShoppingAdapter(Context context, String couponId) {
		this.context = context;
		this.couponId = couponId;
	}

	@Override
	public int getCount() {
		// The count follows the same branch order as getView, so the row count always matches the
		// list that getView reads.
		if (isBkktMode) {
			return bkktList != null ? bkktList.size() : 0;
		}
		if (TextUtils.equals("3",type)){
			return bkktList != null ? bkktList.size() : 0;
		}
		return shoppingList != null ? shoppingList.size() : 0;
	}

	/**
	 * Only reads the shopping list; the bkkt branches read bkktList directly.
	 */
	@Override
	public Shopping getItem(int position) {
		return shoppingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ShoppingViewHolder holder;
		if (view == null) {
			holder = new ShoppingViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.commonditychoose_item, null);
			holder.rlShopping = (RelativeLayout) view.findViewById(R.id.shopping);
			holder.ivCover = (CircleNetworkImage) view.findViewById(R.id.shopping_img);
			holder.tvTitle = (TextView) view.findViewById(R.id.shopping_title);
			holder.tvPrice = (TextView) view.findViewById(R.id.shopping_price);
			holder.tvTip = (TextView) view.findViewById(R.id.text_ts);
			view.setTag(holder);
		} else {
			holder = (ShoppingViewHolder) view.getTag();
		}
		if (isBkktMode) {
			final Shopping.ShopBkkt bkkt = bkktList.get(position);
			// A null, empty or whitespace-only cover shows the bundled banner instead.
			if (bkkt.getCover() != null && bkkt.getCover().trim().length() > 0) {
				holder.ivCover.setImageUrl(bkkt.getCover(), App.imageLoader);
			} else {
				holder.ivCover.setImageUrl("error", App.imageLoader);
				holder.ivCover.setImageResource(R.mipmap.high_banner);
			}
			holder.tvTitle.setText(bkkt.getTitle());
			String price = PriceUtils.format(Double.valueOf(bkkt.getPrice()));
			holder.tvPrice.setText("¥" + price);
			holder.rlShopping.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					Intent intent = new Intent(context, CourseCatalogueActivity.class);
					intent.putExtra("commodityId", bkkt.getId());
					context.startActivity(intent);
				}
			});
		} else if (TextUtils.equals("3",type)){
			final Shopping.ShopBkkt bkkt = bkktList.get(position);
			redCoupon = new RedCouponDetail();
			couponInfo = new RedCouponDetail.CouponInfo();
			// type is "3" in this branch, so the commodity type is 3. The coupon is marked as
			// drawn ("1") with state "0".
			couponInfo.setCommidityType(Integer.parseInt(type));
			couponInfo.setDiscountMoney(discount);
			couponInfo.setEndtime(endTime);
			couponInfo.setCouponType(couponType);
			couponInfo.setCouponId(couponCode);
			couponInfo.setNeedMoney(needMoney);
			couponInfo.setIsDraw("1");
			couponInfo.setMystate("0");
			redCoupon.setCouponInfo(couponInfo);

			if (bkkt.getCover() != null && bkkt.getCover().trim().length() > 0) {
				holder.ivCover.setImageUrl(bkkt.getCover(), App.imageLoader);
			} else {
				holder.ivCover.setImageUrl("error", App.imageLoader);
				holder.ivCover.setImageResource(R.mipmap.high_banner);
			}
			holder.tvTitle.setText(bkkt.getTitle());
			String price = PriceUtils.format(Double.valueOf(bkkt.getPrice()));
			holder.tvPrice.setText("¥" + price);
			holder.rlShopping.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
					intent.putExtra("redCouponDetail", redCoupon);
					intent.putExtra("commodityId", bkkt.getId());
					intent.putExtra("bkwmess", bkkt);
					context.startActivity(intent);
				}
			});
		} else {
			final Shopping shopping = getItem(position);
			if (shopping.getCoverUrl() != null && shopping.getCoverUrl().trim().length() > 0) {
				holder.ivCover.setImageUrl(shopping.getCoverUrl(), App.imageLoader);
			} else {
				holder.ivCover.setImageUrl("error", App.imageLoader);
				holder.ivCover.setImageResource(R.mipmap.high_banner);
			}
			holder.tvTitle.setText(shopping.getLongTitle());
			String price = PriceUtils.format(Double.valueOf(shopping.getGoodsPrice()));
			holder.tvPrice.setText("¥" + price);
			holder.rlShopping.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					// Reads the item again by position at tap time, so the extras come from the
					// list held when the row is clicked.
					Intent intent = new Intent(context, CommodityDetailsActivity.class);
					intent.putExtra("id", getItem(position).getId());
					intent.putExtra("couponId", couponId);
					intent.putExtra("courseId", getItem(position).getCourseId());
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Switches to shopping-list mode by clearing the bkkt flag, then redraws.
	 */
	public void setShoppingList(List<Shopping> shopping, String type) {
		isBkktMode = false;
		shoppingList = shopping;
		this.type = type;
		notifyDataSetChanged();
	}

	/**
	 * The couponId argument is stored as couponCode and becomes the coupon id in the type "3"
	 * coupon object; the constructor's couponId is left unchanged.
	 */
	public void setBkktData(boolean isBkktMode, List<Shopping.ShopBkkt> bkktList, String type, String discount, String endTime, String couponType, String needMoney, String couponId) {
		this.isBkktMode = isBkktMode;
		this.type = type;
		this.bkktList = bkktList;
		this.discount = discount;
		this.endTime = endTime;
		this.couponType = couponType;
		this.needMoney = needMoney;
		this.couponCode = couponId;
		notifyDataSetChanged();
	}

	/**
	 * Row child views kept in the row's tag so recycled rows skip the lookups.
	 */
	private class ShoppingViewHolder {
		private RelativeLayout rlShopping;
		private CircleNetworkImage ivCover;
		private TextView tvTitle, tvPrice, tvTip;
	}

}
