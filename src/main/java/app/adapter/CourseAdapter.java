/*
 * Feeds a ListView or GridView with course goods, binding each CourseGood to a row whose layout is
 * fixed at construction by the find-good flag. getView inflates or reuses a row through a
 * ViewHolder kept in the view tag, then fills the cover, title, sales text, price and a flash-sale
 * tag from the good. The price shown depends on goodsPrice, and on price while a sale is running.
 * The tag depends on start, end and preheat times compared against the current time. Tapping a
 * row's container opens CommodityDetailsActivity with the good's id and course id.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程商品列表 跟 发现好课列表适配器
 */
public class CourseAdapter extends BaseAdapter {

    /**
     * The adapter owns this list: the constructor and setCourses copy entries in with addAll, so
     * later edits to the caller's list do not reach the adapter until setCourses is called again.
     */
    private List<CourseGood> courses = new ArrayList<>();
    private Context context;
    /**
     * Read only when a row is inflated; since it is set once in the constructor, every recycled
     * row already has the matching layout.
     */
    private boolean useFindGoodLayout=false;//是否使用发现商品的布局

    /**
     * Leaves the list empty and the default layout in place, so nothing shows until setCourses
     * supplies goods.
     */
    public CourseAdapter(Context context) {
        this.context = context;
    }

    //可以选择哪一个商品布局
    public CourseAdapter(Context pcontext,List<CourseGood> coures,boolean anboolean){
        this.context = pcontext;
        this.courses.clear();
        this.courses.addAll(coures);
        //是发现好课，要build成特殊的layout
        this.useFindGoodLayout=anboolean;

        notifyDataSetChanged();
    }


    public void setCourses(List<CourseGood> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return courses.size();
    }

    @Override
    public CourseGood getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            //如果是发现好课就要inflate成 发现好课的layout
            if(useFindGoodLayout){
                view = LayoutInflater.from(context).inflate(R.layout.find_good_adapter_item, viewGroup, false);
            }else {
                view = LayoutInflater.from(context).inflate(R.layout.item_course_detail_list_two, viewGroup, false);
            }
            holder.cover = (CircleNetworkImage) view.findViewById(R.id.course_image_niv);
            holder.titleView = (TextView) view.findViewById(R.id.course_good_title);
            holder.salesView = (TextView) view.findViewById(R.id.sales_volume_tv);
            holder.priceView = (TextView) view.findViewById(R.id.price_tv);
            holder.tagView = (TextView) view.findViewById(R.id.preferential_tv);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_courseItem_grid);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CourseGood good = courses.get(i);
        holder.cover.setImageUrl(good.getCoverUrl(), App.imageLoader);



        // The long title wins over the title; when both are empty no text is set, so a recycled
        // row keeps its earlier title.
        if (!TextUtils.isEmpty(good.getLongTitle())) {
            holder.titleView.setText(good.getLongTitle());
        } else if (!TextUtils.isEmpty(good.getTitle())) {
            holder.titleView.setText(good.getTitle());
        }
        if (!TextUtils.isEmpty(good.getSalesVolume())) {
            // parseInt throws NumberFormatException for any text that is not a whole number, such
            // as a sales figure with decimals.
            int sale = Integer.parseInt(good.getSalesVolume());
            if (sale >= 10000) {
                // Counts of 10000 or more are shown in units of ten thousand with a W suffix:
                // 20000 gives 20000 / 10000.0 = 2.0, while 12345 gives 1.2345 + 0.1 = 1.3345
                // before formatNumber formats it.
                if (sale % 10000 == 0)
                    holder.salesView.setText(DateStringUtils.formatNumber(Double.valueOf(sale / 10000.0)) + "W" + "人开通");
                else
                    holder.salesView.setText(DateStringUtils.formatNumber(Double.valueOf(sale / 10000d + 0.1)) + "W" + "人开通");
            } else
                holder.salesView.setText(good.getSalesVolume() + "人开通");
        } else
            holder.salesView.setText("0人开通");

        // Built for the running-sale price: the currency sign plus the price with two decimals,
        // and the span enlarges everything after the sign by 1.6; an empty price leaves just the
        // sign.
        SpannableString spannableString = new SpannableString("￥" + (TextUtils.isEmpty(good.getPrice()) ? "" : DateStringUtils.formatTwoDecimals(Double.valueOf(good.getPrice()))));
        spannableString.setSpan(new RelativeSizeSpan(1.6f), 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The branch is decided by goodsPrice and shows it; a negative goodsPrice sets no text,
        // so the row keeps its recycled price.
        if (!TextUtils.isEmpty(good.getGoodsPrice()) && Double.valueOf(good.getGoodsPrice())!=0) {
            if (Double.valueOf(good.getGoodsPrice()) > 0) {
                holder.priceView.setText("￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(good.getGoodsPrice())));
            }
        } else {
            holder.priceView.setText("免费");
        }

        // 如果是秒杀商品
        if (good.getIsActivity() == 1) {
            // The gap in milliseconds between now and the start time; dividing by 3,600,000 below
            // turns it into hours for the preheat check.
            double seckillDiffTime = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), good.getStarttime());
            //展示预热
            boolean isActivityStatus = (seckillDiffTime / (60 * 60 * 1000) > 0) && (seckillDiffTime / (60 * 60 * 1000) <= Double.valueOf(good.getPreheatHour()))
                    //秒杀
                    || (DateStringUtils.currentDateTime().compareTo(good.getEndtime()) < 0 && DateStringUtils.currentDateTime().compareTo(good.getStarttime()) >= 0);
            // The tag shows when the hour gap is above 0 and at most preheatHour, or when now is
            // on or after start and before end. For example, start 3 hours away with preheatHour
            // "5" gives 3 > 0 and 3 <= 5, so the tag is shown. Times are compared as strings, so
            // both must share a format whose text order matches time order.
            if (isActivityStatus) {
                holder.tagView.setBackgroundColor(Color.RED);
                holder.tagView.setText(good.getActivityTag());
                holder.tagView.setVisibility(View.VISIBLE);

                // 如果是正在秒杀商品 → 正在秒杀才秒杀
                if (DateStringUtils.currentDateTime().compareTo(good.getEndtime()) < 0 && DateStringUtils.currentDateTime().compareTo(good.getStarttime()) >= 0) {
                    // Price replaces the goodsPrice text set above only while the sale is running;
                    // during preheat the regular price stays.
                    if (!TextUtils.isEmpty(good.getPrice()) && Double.valueOf(good.getPrice())!=0) {
                        if (Double.valueOf(good.getPrice()) > 0) {
                            holder.priceView.setText(spannableString.toString());
                        }
                    } else {
                        holder.priceView.setText("免费");
                    }
                }
            } else {
                //如果是发现好课
                if(useFindGoodLayout){
                    // Find-good rows mark a sale that is not running as ended, on a grey
                    // background, while other lists simply hide the tag.
                    holder.tagView.setBackgroundColor(ContextCompat.getColor(context,R.color.g666666));
                    holder.tagView.setText("已结束");
                    holder.tagView.setVisibility(View.VISIBLE);
                }else
                    holder.tagView.setVisibility(View.GONE);//结束秒杀
            }
        } else {
            // Hidden explicitly so that a recycled row from a sale item does not keep its tag.
            holder.tagView.setVisibility(View.GONE);
        }

        // Set on every bind, replacing the listener of the row's previous good, so a tap opens the
        // good now shown.
        holder.container.setOnClickListener(view1 -> {
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            intent.putExtra("id", good.getId());
            intent.putExtra("courseId", good.getCourseId());
            context.startActivity(intent);
        });
        return view;
    }

    /**
     * Holds view lookups made once per inflated row; both layouts must contain all six ids, or the
     * fields are null and binding fails.
     */
    class ViewHolder {
        private CircleNetworkImage cover;
        private TextView titleView;
        private TextView salesView;
        private TextView priceView;
        private TextView tagView;
        private LinearLayout container;
    }

}
