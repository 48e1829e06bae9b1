/*
 * Lists ConsumptionDetail records as rows. Each row shows a type icon, a title, an optional order
 * number, a time and a signed amount. Data arrives through setDetails, which replaces the list and
 * refreshes the view. Until then the list is null and getCount reports no rows. getView reuses
 * rows through a ConsumptionViewHolder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;

import java.util.List;

/**
 * 消费记录adapter
 */
public class ConsumptionAdapter extends BaseAdapter {
    private List<ConsumptionDetail> details;
    private Context context;

    public ConsumptionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends. Passing null empties the list view.
     */
    public void setDetails(List<ConsumptionDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsumptionViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ConsumptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.consumption_details_adapter_item, parent, false);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.buy_type_iv);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.buy_type_tv);
            viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.order_number_tv);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.consumption_time_tv);
            viewHolder.amountText = (TextView) convertView.findViewById(R.id.consumption_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConsumptionViewHolder) convertView.getTag();
        }
        // A negative amount picks the purchase icon. Zero or a positive amount picks the recharge
        // icon, the same split the amount text uses.
        ConsumptionDetail consumptionDetail = details.get(position);
        // 消费
        viewHolder.typeIcon.setImageResource(consumptionDetail.getAmount() < 0 ? R.mipmap.buy_commodity : R.mipmap.recharge_icon);
        viewHolder.typeText.setText(consumptionDetail.getTitle());
        // 订单号
        String orderId = consumptionDetail.getOrderid();
        // An order id made only of whitespace counts as absent and hides the order line. The text
        // is also cleared so a reused row never shows a stale id. getOrderid must not return null,
        // since trim is called on it directly.
        if (orderId.trim().length() > 0) {
            viewHolder.orderNumberText.setVisibility(View.VISIBLE);
            // The set_order_id string resource is a format pattern that receives the id.
            viewHolder.orderNumberText.setText(String.format(context.getString(R.string.set_order_id), orderId));
        } else {
            viewHolder.orderNumberText.setVisibility(View.GONE);
            viewHolder.orderNumberText.setText("");
        }
        // The time is shown as received. For the amount, a negative value keeps whatever sign
        // formatTwoDecimals produces. Zero or a positive value gets a "+" prefixed to its
        // two-decimal text.
        viewHolder.timeText.setText(consumptionDetail.getAddtime());
        // 交易金额
        viewHolder.amountText.setText(consumptionDetail.getAmount() < 0 ? DateStringUtils.formatTwoDecimals(consumptionDetail.getAmount()) : "+" + DateStringUtils.formatTwoDecimals(consumptionDetail.getAmount()));
        return convertView;
    }

    /**
     * Child views are looked up once per inflated row and reused through the view tag.
     */
    class ConsumptionViewHolder {
        private ImageView typeIcon; // 交易类型图标
        private TextView typeText; // 交易类型
        private TextView orderNumberText; // 订单编号
        private TextView timeText; // 交易时间
        private TextView amountText; // 交易金额
    }
}
