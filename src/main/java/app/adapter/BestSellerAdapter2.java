/*
 * Shows best-seller items as list rows, each with a cover image loaded through the app's shared
 * image loader and a price label. A caller supplies the list at construction or through setItems,
 * which swaps the list and asks the list view to redraw. getView reuses recycled rows through a
 * holder kept in the view tag and alternates horizontal padding between odd and even positions.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.BestSellerBean;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.List;

public class BestSellerAdapter2 extends BaseAdapter {

  private List<BestSellerBean> items;
  private Context context;

  public BestSellerAdapter2(Context context, List<BestSellerBean> items) {
    this.context = context;
    this.items = items;
  }

  public void setItems(List<BestSellerBean> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows, so the list stays empty until data arrives.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    // There is no null check here, so this is only safe for positions below getCount.
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BestSellerViewHolder holder;
    if (convertView == null) {
      holder = new BestSellerViewHolder();
      // Inflated with a null parent, so the root layout parameters from the XML are not applied to
      // the row.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_bktk_home_bestseller, null);
      holder.imageView = (HomePageViewImageView) convertView.findViewById(R.id.item_home_bestseller_icon);
      holder.priceView = (TextView) convertView.findViewById(R.id.item_home_bestseller_money);
      // The holder is kept in the tag so recycled rows skip the findViewById lookups.
      convertView.setTag(holder);
    } else {
      holder = (BestSellerViewHolder) convertView.getTag();
    }
    // Padding is set on every bind because a recycled row may come from a position of the other
    // parity. For example, position 3 gets 20px on the left and position 4 gets 20px on the right.
    if (position % 2 == 1) {
      convertView.setPadding(20, 0, 0, 0);
    } else {
      convertView.setPadding(0, 0, 20, 0);
    }
    BestSellerBean bean = (BestSellerBean) getItem(position);
    holder.imageView.setImageUrl(bean.getCoverUrl(), App.imageLoader);
    // goodsPrice decides whether to show a price and is shown with ".00" removed: "99.00" shows
    // "99" and "99.50" stays as it is. An empty or zero goodsPrice shows the free label. A
    // non-numeric value makes Double.valueOf throw.
    if (!TextUtils.isEmpty(bean.getGoodsPrice()) && Double.valueOf(bean.getGoodsPrice()) != 0) {
      if (Double.valueOf(bean.getGoodsPrice()) > 0) {
        holder.priceView.setText(bean.getGoodsPrice().replace(".00", ""));
      }
    } else {
      holder.priceView.setText("免费");
    }
    return convertView;
  }


  class BestSellerViewHolder {
    HomePageViewImageView imageView;
    TextView priceView;
  }


}
