/*
 * Lists deal customers on the home page, with each row showing an avatar, nickname, deal amount
 * and validity in days. The caller sets the list through setCustomers, which keeps that list and
 * triggers a redraw. Rows are recycled through a holder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CumulativeCustomer;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

/**
 * 首页-累计成交客户
 */
public class CumulativeCustomerAdapter extends BaseAdapter {

  private Context context;
  private List<CumulativeCustomer> customers;

  public CumulativeCustomerAdapter(Context context) {
    this.context = context;
  }

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show up on
   * the next redraw.
   */
  public void setCustomers(List<CumulativeCustomer> customers) {
    this.customers = customers;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list gives zero rows until customers are set.
    return customers != null ? customers.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return customers.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CustomerViewHolder holder;
    if (convertView == null) {
      holder = new CustomerViewHolder();
      // Inflated against the parent without attaching, so the row keeps its XML layout parameters.
      convertView = LayoutInflater.from(context).inflate(R.layout.cumulative_customer_adapter_item,
              parent,false);
      holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.icon_cni);
      holder.nameView = (TextView) convertView.findViewById(R.id.nickname_tv);
      holder.priceView = (TextView) convertView.findViewById(R.id.dealPrice_tv);
      holder.dayView = (TextView) convertView.findViewById(R.id.day_tv);
      convertView.setTag(holder);
    } else {
      holder = (CustomerViewHolder) convertView.getTag();
    }
    CumulativeCustomer customer = customers.get(position);
    // The avatar URL goes to the app's shared image loader.
    holder.avatarView.setImageUrl(customer.getIcon(), App.imageLoader);
    holder.nameView.setText(customer.getNickname());
    // The amount is appended as given, with no formatting; a null value prints as "null" through
    // string concatenation.
    holder.priceView.setText("成交金额：￥" + customer.getDealPrice());
    holder.dayView.setText("有效期：" + customer.getDay() + "天");
    return convertView;
  }

  class CustomerViewHolder {
    private CircleNetworkImage avatarView;
    private TextView nameView;
    private TextView priceView;
    private TextView dayView;
  }
}
