/*
 * Shows free courses that can be claimed, one card each with cover, title, claim count, an
 * optional activity tag and a received or unreceived icon. setCourses copies the courses into the
 * adapter's own list and stores the Context used later for drawables and for opening
 * CommodityDetailsActivity, so it must be called before any bind. Taps on the icon go to the
 * OnCollarClickListener, and taps on the card open the detail screen.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class FreeCollarAdapter extends RecyclerView.Adapter<FreeCollarAdapter.CourseViewHolder> {
    private Context context;
    private List<CourseGood> courseList;
    private OnCollarClickListener listener;

    public FreeCollarAdapter() {
        this.courseList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return courseList != null ? courseList.size() : 0;
    }

    /**
     * Clears and refills the owned list, so later changes to the caller's list are not seen.
     */
    public void setCourses(List<CourseGood> courses, Context context) {
        this.context = context;
        this.courseList.clear();
        this.courseList.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_free_collar, parent, false);
        return new CourseViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final CourseViewHolder holder, final int position) {
        CourseGood course = courseList.get(position);
        holder.coverImage.setImageUrl(course.getCoverUrl(), App.imageLoader);
        holder.titleText.setText(course.getLongTitle());

        // Sales volume must be an integer string when present; an empty value shows 0 claims.
        if (!TextUtils.isEmpty(course.getSalesVolume())) {
            int s = Integer.parseInt(course.getSalesVolume());
            // Counts of 10000 or more are shown in units of 10000 with a W suffix. 20000 passes
            // 2.0, while 12345 is not a round multiple, so it passes 1.2345 + 0.1 = 1.3345 to
            // formatOneDecimal.
            if (s >= 10000) {
                if (s % 10000 == 0) {
                    holder.salesText.setText(DateStringUtils.formatOneDecimal(s / 10000d) + "W人已领取");
                } else {
                    holder.salesText.setText(DateStringUtils.formatOneDecimal(s / 10000d + 0.1) + "W人已领取");
                }
            } else {
                holder.salesText.setText(course.getSalesVolume() + "人已领取");
            }

        } else {
            holder.salesText.setText("0人已领取");
        }


        // 判断活动类型
        // 预热
        if (course.getIsActivity() == 1) {
            // t is the millisecond gap from getMillisBetween for now and the start time; dividing
            // by 3,600,000 turns it into hours.
            long t = DateStringUtils.getMillisBetween(
                    DateStringUtils.currentDateTime(), course.getStarttime()
            );
            boolean isPreheat = false;
            // A positive gap of at most preheatHour hours counts as preheat: a 3-hour gap with
            // preheatHour "5" qualifies, and a 6-hour one does not. preheatHour must parse as a
            // number.
            if (t / (1000 * 60 * 60.0) > 0 &&
                    (t / (1000 * 60 * 60.0) <= Double.valueOf(course.getPreheatHour()))) {
                isPreheat = true;
            }
            // Outside preheat, the tag shows only while the current time is at or after the start
            // and before the end.
            boolean isActivity = isPreheat ||
                    (DateStringUtils.currentDateTime().compareTo(course.getEndtime()) < 0 &&
                            DateStringUtils.currentDateTime().compareTo(course.getStarttime()) >= 0);
            if (isActivity) {
                holder.priceText.setText(course.getActivityTag());
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
        } else {
            holder.priceText.setVisibility(View.GONE);
        }

        // 免费领取图标
        if ("1".equals(course.getIsDraw())) {
            // Values other than "1" or "0" leave the icon as the recycled holder last had it.
            holder.receiveIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.mipmap.free_collar_received));
        } else if ("0".equals(course.getIsDraw())) {
            holder.receiveIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.mipmap.free_collar_unreceived));
        }

        // 领取按钮点击事件
        holder.receiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and course are captured at bind time and handed to the listener;
                // with no listener set, the tap does nothing.
                if (listener != null) {
                    listener.onCollarClick(v, position, course);
                }
            }
        });

        // 整个item点击事件
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens the detail screen with the good's id, its course id and a flag
                // marking the free-claim page.
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", course.getId());
                intent.putExtra("IsFreeCollarPage", true);
                intent.putExtra("courseId", course.getCourseId());
                context.startActivity(intent);
            }
        });
    }

    // 点击事件接口
    public interface OnCollarClickListener {
        void onCollarClick(View view, int position, CourseGood course);
    }

    public void setOnCollarClickListener(OnCollarClickListener listener) {
        this.listener = listener;
    }


    class CourseViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout containerLayout;
        private CircleNetworkImage coverImage;
        private TextView priceText, titleText, salesText;
        private ImageView receiveIcon;

        public CourseViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.goto_course_details_ll);
            coverImage = itemView.findViewById(R.id.course_image_niv);
            priceText = itemView.findViewById(R.id.preferential_tv);
            titleText = itemView.findViewById(R.id.course_good_title);
            salesText = itemView.findViewById(R.id.sales_volume_tv);
            receiveIcon = itemView.findViewById(R.id.is_receive_iv);
        }


    }
}
