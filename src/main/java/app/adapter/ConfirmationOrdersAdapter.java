/*
 * Shows order entries as list rows with a network image, a time, a price and a title/content pair.
 * The orders list is held by reference with no setter, and getCount returns 0 for a null list.
 * Images load through a Volley NetworkImageView using the shared App.imageLoader. Rows are
 * recycled via a ViewHolder tag, so the image, price and both text fields are reset on every bind.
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
import com.prisavan.bean.ConfirmationOrdersData;
import com.prisavan_health.R;

import java.util.List;

/**
 * @use 确认订单列表
 */
public class ConfirmationOrdersAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ConfirmationOrdersData> orders;

	public ConfirmationOrdersAdapter(Context context, List<ConfirmationOrdersData> orders) {
		inflater = LayoutInflater.from(context);
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the list does not apply the root's layout_*
			// attributes.
			convertView = inflater.inflate(R.layout.adapter_confirmation_orders, null);
			viewHolder.image = convertView.findViewById(R.id.id_img);
			viewHolder.contentText = convertView.findViewById(R.id.id_content);
			viewHolder.timeText = convertView.findViewById(R.id.limit_time);
			viewHolder.priceText = convertView.findViewById(R.id.id_tv_price);
			viewHolder.titleText = convertView.findViewById(R.id.id_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.timeText.setText(orders.get(position).getTime());
		// A url of "-1" means there is no image. The default resource is set first, then a null
		// url makes NetworkImageView show that default instead of the previous row's picture.
		if(orders.get(position).getUtl().equals("-1")){
			viewHolder.image.setDefaultImageResId(R.mipmap.high_banner);
			viewHolder.image.setImageUrl(null, App.imageLoader);
		}else {
			viewHolder.image.setImageUrl(orders.get(position).getUtl(), App.imageLoader);
		}
		// For example, a price of "99" is shown as "￥99元".
		String price="￥"+orders.get(position).getPrice()+"元";
		viewHolder.priceText.setText(price);


		// A null, empty or "-1" title puts the content in the title slot. The content view is
		// cleared in that case.
		viewHolder.contentText.setText("");
		// The content view is cleared before this check, so recycled rows in the title-only cases
		// do not keep old content.
		if(orders.get(position).getTitle()==null ||orders.get(position).getTitle().isEmpty()){
			//无标题时在标题位置显示内容
			viewHolder.titleText.setText(orders.get(position).getContent());
		}else {
			//标题为-1时在标题位置显示内容，否则分别显示标题和内容
			if(orders.get(position).getTitle().equals("-1")){
				viewHolder.titleText.setText(orders.get(position).getContent());
			}else {
				viewHolder.titleText.setText(orders.get(position).getTitle());
				viewHolder.contentText.setText(orders.get(position).getContent());
			}

		}
		return convertView;
	}

	class ViewHolder {
		 NetworkImageView image; //图片
		TextView contentText; //内容
		TextView timeText;
		TextView priceText;
		TextView titleText;
	}
}
