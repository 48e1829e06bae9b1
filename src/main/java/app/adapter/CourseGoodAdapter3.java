/*
 * Shows course items for sale in a RecyclerView, each with cover, long title, sales count, price
 * and an activity tag shown only inside the activity window. Tapping an item opens
 * CommodityDetailsActivity with the item's id and course id. The list given to the constructor is
 * kept by reference and grown in place by addCourses.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class CourseGoodAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<CourseGood> courses;
    private Context context;

    public CourseGoodAdapter3(List<CourseGood> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Appends to the shared list without calling any notify method, so the caller must notify the
     * adapter afterwards.
     */
    public void addCourses(List<CourseGood> list) {
        courses.addAll(list);
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        private CircleNetworkImage coverImage;
        private TextView titleView, salesView, priceView, tagView;
        private ImageView seckillIv, discountIv;
        private LinearLayout itemLayout;

        public CourseViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_courseItem_grid);
            coverImage = itemView.findViewById(R.id.course_image_niv);
            titleView = itemView.findViewById(R.id.course_good_title);
            salesView = itemView.findViewById(R.id.sales_volume_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            tagView = itemView.findViewById(R.id.preferential_tv);
            seckillIv = itemView.findViewById(R.id.seckill_iv);
            discountIv = itemView.findViewById(R.id.discount_iv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;
        final CourseGood good = courses.get(position);
        loadCover(holder.coverImage, good.getCoverUrl());
        holder.titleView.setText(good.getLongTitle());
        // For example, 120 sales show as "120人开通" and price 99 as "￥99".
        holder.salesView.setText(good.getSalesVolume() + "人开通");
        holder.priceView.setText("￥" + good.getPrice());
        // 活动标签
        boolean inActivityTime = true;
        // When state is "4" the time window is not checked. Otherwise the tag counts only when the
        // current time is at or after starttime and before endtime. Both checks compare the
        // date-time strings lexicographically.
        if (!"4".equals(good.getState())
                && (DateStringUtils.currentDateTime().compareTo(good.getEndtime()) >= 0
                || DateStringUtils.currentDateTime().compareTo(good.getStarttime()) < 0)) {
            inActivityTime = false;
        }
        // The tag is hidden in every other case, which clears a tag left on a recycled holder.
        if (good.getIsActivity() == 1 && inActivityTime) {
            holder.tagView.setText(good.getActivityTag());
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // Rebuilt on each bind so the listener captures the item now at this position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", good.getId());
                intent.putExtra("courseId", good.getCourseId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_list, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * A null or empty URL is replaced with "", so setImageUrl never receives null.
     */
    private void loadCover(CircleNetworkImage coverImage, String url) {
        if (url != null && url.length() > 0) {
            coverImage.setImageUrl(url, App.imageLoader);
        } else {
            coverImage.setImageUrl("", App.imageLoader);
        }
    }
}
