/*
 * Shows commission orders, each row with the buyer's nickname, the paid amount and a signed
 * commission styled by its sign. setOrders swaps in the list and refreshes it. getView inflates a
 * new row and OrderHolder on each call and fills it from the order at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.FanliOrder;
import com.prisavan_health.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<FanliOrder.JsonArrayBean> orders;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(List<FanliOrder.JsonArrayBean> bean) {
        orders = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderHolder holder;
        // The view passed in is replaced, so every row starts from the layout's default state.
        view = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
        holder = new OrderHolder(view);
        holder.purchaserView.setText(orders.get(i).getNickname());
        holder.amountView.setText(orders.get(i).getRealPrice());
        //大于0是正收益，小于0是退款
        if (Float.valueOf(orders.get(i).getFanli()) < 0) {
            holder.commissionView.setTextColor(context.getResources().getColor(R.color.red));
            holder.commissionView.setText(orders.get(i).getFanli());
            String temp = "退款金额(" + orders.get(i).getTitle() + ")";
            holder.orderTitleView.setText(temp);
        } else if (Float.valueOf(orders.get(i).getFanli()) > 0) {
            // This black color comes from the com.baijiayun.blive resources, not the app's own R.
            holder.commissionView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.black));
            holder.commissionView.setText("+"+orders.get(i).getFanli());
            String temp = "推广佣金(" + orders.get(i).getTitle() + ")";
            holder.orderTitleView.setText(temp);
        } else {
            // Zero gets black text with no sign, and the title view keeps the text from the
            // freshly inflated layout.
            holder.commissionView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.black));
            holder.commissionView.setText(orders.get(i).getFanli());
        }
        return view;
    }

    class OrderHolder {
        private TextView amountView;
        private TextView purchaserView;
        private TextView commissionView;
        private TextView orderTitleView;

        public OrderHolder(View view) {
            amountView = view.findViewById(R.id.turnover_amount_tv);
            purchaserView = view.findViewById(R.id.purchaser_tv);
            commissionView = view.findViewById(R.id.commission_tv);
            orderTitleView = view.findViewById(R.id.order_title_tv);
        }
    }
}
