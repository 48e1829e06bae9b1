/*
 * Backs a list of course goods: replaceGoods swaps in a new list and refreshes, and getView binds
 * each row's cover, title, price and activity tag. A row click opens CommodityDetailsActivity with
 * the good's id and courseId. The row normally shows goodsPrice. While the activity window is
 * running, that price is replaced by price. The activity tag shows either during the preheat
 * period before starttime or while the activity is running.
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
 * 课程商品列表适配器
 */
public class CourseGoodAdapter extends BaseAdapter {

    /**
     * replaceGoods copies the elements into this list, so later changes to the caller's list are
     * not seen until the next replace.
     */
    private List<CourseGood> goods = new ArrayList<>();
    private Context context;

    public CourseGoodAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first means old items never linger after a refresh. data must not be null, because
     * addAll throws on null.
     */
    public void replaceGoods(List<CourseGood> data) {
        goods.clear();
        goods.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public CourseGood getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across replaceGoods calls.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CourseGoodViewHolder viewHolder;
        // A new row inflates its views once and caches them in the holder via setTag; recycled
        // rows read the holder back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new CourseGoodViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_good_adapter_item_bktk, viewGroup, false);
            viewHolder.courseImage = convertView.findViewById(R.id.course_image_niv);
            viewHolder.titleView = convertView.findViewById(R.id.course_good_title);
            viewHolder.priceView = convertView.findViewById(R.id.price_tv);
            viewHolder.preferentialView = convertView.findViewById(R.id.preferential_tv);
            viewHolder.gotoDetailsLayout = convertView.findViewById(R.id.goto_course_details_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseGoodViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the price text and the visibility of the tag must be set on every
        // bind, or a row keeps the values of an earlier good.
        final CourseGood good = getItem(i);
        viewHolder.courseImage.setImageUrl(good.getCoverUrl(), App.imageLoader);
        viewHolder.titleView.setText(good.getLongTitle());
        // A missing or zero goodsPrice shows 免费. A positive goodsPrice is displayed.
        if (TextUtils.isEmpty(good.getGoodsPrice()) || Double.valueOf(good.getGoodsPrice()) == 0d) {
            viewHolder.priceView.setText("免费");
        } else {
            if (Double.valueOf(good.getGoodsPrice()) > 0) {
                viewHolder.priceView.setText("￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(good.getGoodsPrice())));
            }
        }
        //活动
        if (good.getIsActivity() == 1) {
            // pre is the number of hours from now until starttime. For example, a start three
            // hours away gives pre = 3.0; with preheatHour "5", the test 0 < 3.0 <= 5 passes and
            // the tag shows. The running window compares date-time strings with compareTo, so the
            // order follows the character order of the text.
            double pre = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), good.getStarttime()) / 3600000d;
            boolean mayShow = (pre > 0 && pre <= Double.valueOf(good.getPreheatHour()))
                    || (DateStringUtils.currentDateTime().compareTo(good.getEndtime()) < 0
                    && DateStringUtils.currentDateTime().compareTo(good.getStarttime()) >= 0);
            if (mayShow) {
                viewHolder.preferentialView.setText(good.getActivityTag());
                viewHolder.preferentialView.setVisibility(View.VISIBLE);
                //活动中的价格
                if (DateStringUtils.currentDateTime().compareTo(good.getEndtime()) < 0
                        && DateStringUtils.currentDateTime().compareTo(good.getStarttime()) >= 0) {
                    if (TextUtils.isEmpty(good.getPrice()) || Double.valueOf(good.getPrice()) == 0d) {
                        viewHolder.priceView.setText("免费");
                    } else {
                        if (Double.valueOf(good.getPrice()) > 0) {
                            viewHolder.priceView.setText("￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(good.getPrice())));
                        }
                    }
                }
            } else {
                // Hides the tag outside both windows so a recycled row does not keep an earlier
                // tag.
                viewHolder.preferentialView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.preferentialView.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a recycled row captures the good it
        // currently shows.
        viewHolder.gotoDetailsLayout.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            intent.putExtra("id", good.getId());
            intent.putExtra("courseId", good.getCourseId());
            context.startActivity(intent);
        });
        return convertView;
    }

    class CourseGoodViewHolder {
        private LinearLayout gotoDetailsLayout;
        private CircleNetworkImage courseImage;
        private TextView titleView;
        private TextView priceView;
        private TextView preferentialView;
    }

}
