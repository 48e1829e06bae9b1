/*
 * Shows course goods for sale as list rows, each with a cover, a title, a sales count, a price and
 * an optional activity tag. setGoods replaces the adapter's own list and refreshes the view.
 * getView reuses a holder kept in the row's tag, then fills it from the item at that position. The
 * normal goods price is shown unless the item is an activity inside its start and end window, in
 * which case the activity price replaces it. Tapping a row opens the commodity details screen with
 * the item's id and course id.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:课程在售商品适配器
 */
public class CourseGoodAdapter2 extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter and never null; setGoods refills this list instead of swapping the
     * reference, so later changes to the caller's list do not show here.
     */
    private List<CourseGood> items = new ArrayList<>();

    public CourseGoodAdapter2(Context mContext) {
        this.mContext = mContext;
    }

    public void setGoods(List<CourseGood> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        // A fresh row is inflated and its views looked up once, and the holder is stored as the
        // tag. Recycled rows read the holder back from the tag instead of calling findViewById
        // again.
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_detail_list_two, parent, false);
            holder.coverImage = (CircleNetworkImage) convertView.findViewById(R.id.course_image_niv);
            holder.titleView = (TextView) convertView.findViewById(R.id.course_good_title);
            holder.salesView = (TextView) convertView.findViewById(R.id.sales_volume_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            holder.preferentialView = (TextView) convertView.findViewById(R.id.preferential_tv);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_courseItem_grid);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        CourseGood item = (CourseGood) getItem(position);
        holder.coverImage.setImageUrl(item.getCoverUrl(), App.imageLoader);
        holder.titleView.setText(item.getLongTitle());
        if (!TextUtils.isEmpty(item.getSalesVolume())) {
            // Counts of 10000 or more are shown in units of ten thousand with a W suffix;
            // Integer.parseInt throws NumberFormatException on a non-numeric count.
            int sale = Integer.parseInt(item.getSalesVolume());
            if(sale >= 10000){
                // An exact multiple is shown as is, so 20000 gives 2.0 to format. Any other count
                // gets 0.1 added before formatting, so 25300 gives 2.53 + 0.1 = 2.63.
                if(sale%10000 == 0){
                    holder.salesView.setText(DateStringUtils.formatOneDecimal((sale/10000.0)) + "W人开通");
                }else {
                    holder.salesView.setText(DateStringUtils.formatOneDecimal((sale/10000.0 + 0.1)) + "W人开通");
                }
            }else{
                holder.salesView.setText(item.getSalesVolume() + "人开通");
            }
        } else {
            holder.salesView.setText("0人开通");
        }
        // An empty or zero goods price shows as free. A positive price is shown with two decimals,
        // for example "19.9" becomes ￥ plus formatTwoDecimals(19.9).
        if (!TextUtils.isEmpty(item.getGoodsPrice()) && Double.valueOf(item.getGoodsPrice()) != 0) {//具体价格
            if (Double.valueOf(item.getGoodsPrice()) > 0) {
                holder.priceView.setText("￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(item.getGoodsPrice())));
            }
        } else {
            holder.priceView.setText("免费");
        }
        boolean isPreShow = false;
        if (item.getIsActivity() == 1) {
            // hour holds the milliseconds between now and the start time. Dividing by 3600000
            // turns it into hours, so a start 5 hours away with preheatHour "24" gives 5, which is
            // in (0, 24] and selects the preheat case.
            double hour = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), item.getStarttime());
            if(hour/3600000 > 0 && hour/3600000 <= Double.valueOf(item.getPreheatHour())){
                isPreShow = true; //表示为未开始预热
            }else if (DateStringUtils.currentDateTime().compareTo(item.getEndtime()) < 0
                    && DateStringUtils.currentDateTime().compareTo(item.getStarttime()) >= 0){
                isPreShow = true; //表示在活动时间中
            }else {
                isPreShow = false;
            }

            if (isPreShow) {
                holder.preferentialView.setText(item.getActivityTag());
                holder.preferentialView.setVisibility(View.VISIBLE);
                // The activity price applies only inside the live window. During preheat the tag
                // is shown, but the goods price set above stays.
                if (DateStringUtils.currentDateTime().compareTo(item.getEndtime()) < 0
                        && DateStringUtils.currentDateTime().compareTo(item.getStarttime()) >= 0){
                    if (!TextUtils.isEmpty(item.getPrice()) && Double.valueOf(item.getPrice()) != 0) {//具体价格
                        if (Double.valueOf(item.getPrice()) > 0) {
                            holder.priceView.setText("￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(item.getPrice())));
                        }

                    } else {
                        holder.priceView.setText("免费");
                    }

                }

            } else {
                holder.preferentialView.setVisibility(View.GONE);
            }
        } else {
            holder.preferentialView.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a recycled row opens the item now bound to
        // it rather than the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommodityDetailsActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("courseId", item.getCourseId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class CourseViewHolder {
        private CircleNetworkImage coverImage;
        private TextView titleView;
        private TextView salesView;
        private TextView priceView;
        private LinearLayout container;
        private TextView preferentialView;
    }
}
