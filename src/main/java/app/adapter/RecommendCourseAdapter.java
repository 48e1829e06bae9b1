/*
 * Binds recommended course items to grid cards showing a cover, title, opening count, price and an
 * optional promotion tag, then sends a tap to the matching detail screen. The list is supplied
 * through setVideoList and read on each bind. Within the preheat hours before a promotion starts,
 * or while it runs, the tag is shown; while it runs, the promotional price replaces the base
 * price. A tap opens CommodityDetailsActivity for member type "4". Any other type goes through
 * launchLesson, which asks the server for the module's video source and chooses between two lesson
 * screens.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.RecommendAGoodLessonActivity;
import com.prisavan.baijiayun.activity.BJYRecommendAGoodLessonActivity;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *荐课适配器
 */
public class RecommendCourseAdapter  extends RecyclerView.Adapter<RecommendCourseAdapter.CourseViewHolder> {
    // 上下文
    private Context context;
    /**
     * Callback that CourseViewHolder.onClick invokes with the clicked view and the position read
     * from the item view's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
    public OnItemClickListener itemClickListener;
    private List<IndexDataTwo.videoList> videoList;
    /**
     * Only stores the list; callers have to notify the adapter themselves before the cards change.
     */
    public void setVideoList(List<IndexDataTwo.videoList> videoList) {
        this.videoList = videoList;
    }

    public RecommendCourseAdapter(Context tiKuContext) {
        this.context = tiKuContext;
    }

    @Override
    public int getItemCount() {
        return null != videoList ? videoList.size() : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CourseViewHolder courseViewHolder, final int i) {
        IndexDataTwo.videoList history = videoList.get(i);
        courseViewHolder.coverImage.setImageUrl(history.getCoverUrl(),App.imageLoader);
        courseViewHolder.titleText.setText(history.getLongTitle());
        //赋值 人开通数
        if (!TextUtils.isEmpty(history.getSalesVolume())){
            // Opening count: values under 10000 show as they are. Larger values are shown in units
            // of ten thousand with a "W" suffix, and a non-multiple gets 0.1 added before
            // one-decimal formatting, so 12000 passes 1.3 and 20000 passes 2.0. parseInt throws
            // when the string is not an integer.
            int mnumber=Integer.parseInt(history.getSalesVolume());
            if (mnumber<10000){
                courseViewHolder.salesText.setText(history.getSalesVolume()+"人开通");
            }else {
                if (mnumber%10000==0){
                    //不带小数点
                    courseViewHolder.salesText.setText(DateStringUtils.formatOneDecimal((double) mnumber /10000)+"W人开通");
                }else {
                    //有小数点
                    courseViewHolder.salesText.setText(DateStringUtils.formatOneDecimal((double) mnumber /10000+0.1)+"W人开通");
                }
            }
        }else {
            // Missing sales text shows zero openings.
            courseViewHolder.salesText.setText("0人开通");
        }
        //基础价格赋值
        if (TextUtils.isEmpty(history.getGoodsPrice())||(Double.valueOf(history.getGoodsPrice())==0)){
            // Base price: empty or zero shows "免费", and a positive value shows a yen sign with two
            // decimals. A negative value leaves the previous text in place.
            courseViewHolder.priceText.setText("免费");
        }else if (Double.valueOf(history.getGoodsPrice())>0){//正常大于0
            courseViewHolder.priceText.setText("￥"+ DateStringUtils.formatTwoDecimals(Double.valueOf(history.getGoodsPrice())));
        }
        //判断是否 活动
        if (history.getIsActivity() == 1) {
            // Time until the promotion starts is taken from getMillisBetween with the current time
            // and the start time, then divided by 3,600,000 to give hours. For example, a gap of
            // 7,200,000 ms gives 2.0.
            double countStartTime = (double)DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(),history.getStarttime());
            double ihour = countStartTime / 3600000;//以小时为单位
            // Preheat applies when the start is still ahead and at most preheatHour away: with
            // preheatHour "24", a start 2 hours away qualifies and one 30 hours away does not.
            // preheatHour has to parse as a double.
            boolean show = ihour > 0 && ihour <= Double.valueOf(history.getPreheatHour());//预热
            // The running window is decided by comparing the current time against the start and
            // end values as strings, which relies on all three sharing one fixed-width date-time
            // format.
            if (show || (DateStringUtils.currentDateTime().compareTo(history.getEndtime()) < 0 //活动开始结束之间
                    && DateStringUtils.currentDateTime().compareTo(history.getStarttime()) >= 0)){
                //优惠活动 及显示活动名称
                courseViewHolder.activityTag.setText(history.getActivityTag());
                courseViewHolder.activityTag.setVisibility(View.VISIBLE);
                // While the promotion runs, the promotional price overrides the base price set
                // above, using the same free, positive and negative rules. During preheat, the
                // base price stays.
                if (DateStringUtils.currentDateTime().compareTo(history.getEndtime()) < 0
                        && DateStringUtils.currentDateTime().compareTo(history.getStarttime()) >= 0) {//活动开始结束之间
                    //判断是否免费
                    if (TextUtils.isEmpty(history.getPrice())||(Double.valueOf(history.getPrice())==0)){
                        courseViewHolder.priceText.setText("免费");
                    }else if (Double.valueOf(history.getPrice())>0){//正常大于0
                        //赋值优惠价格
                        courseViewHolder.priceText.setText("￥"+ DateStringUtils.formatTwoDecimals(Double.valueOf(history.getPrice())));
                    }
                }

            }else {
                // The tag is hidden explicitly because the holder may be reused from a card that
                // showed one.
                courseViewHolder.activityTag.setVisibility(View.GONE);
            }

        }else {
            courseViewHolder.activityTag.setVisibility(View.GONE);
        }


        //点击
        courseViewHolder.itemLayout.setOnClickListener(view -> {
                // While App.isPaused is true, the tap goes to LoginGuard instead of any course
                // screen.
                if (!App.isPaused) {
                    if ("4".equals(history.getMemberType())){
                        context.startActivity(new Intent(context,CommodityDetailsActivity.class).putExtra("id",history.getId()));
                    }else {
                        launchLesson(history);
                    }
                } else {
                    LoginGuard.intercept(context);
                }
        });
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, because RecyclerView adds the view
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_detail_list_two, viewGroup, false);
        return new CourseViewHolder(view);
    }

    /**
     * Holds the card's child views. Its onClick expects the item view's tag to hold the position
     * as an Integer and does nothing when no listener is set.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private   CircleNetworkImage coverImage;
        private   TextView titleText,salesText,activityTag,priceText;
        private LinearLayout itemLayout;
        public CourseViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.course_image_niv);
            titleText = itemView.findViewById(R.id.course_good_title);
            salesText = itemView.findViewById(R.id.sales_volume_tv);
            priceText = itemView.findViewById(R.id.price_tv);
            activityTag = itemView.findViewById(R.id.preferential_tv);
            itemLayout = itemView.findViewById(R.id.ll_courseItem_grid);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (Integer) itemView.getTag());
            }
        }
    }

    //上课 页面跳转逻辑
    private void launchLesson(IndexDataTwo.videoList history) {
        // Nothing happens until App's firstCourse has been set.
        if (App.getInstance().firstCourse == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("module", history.getModule());
        map.put("courseid", history.getCourseId());
        // The request sends the item's module and course id to look up the video source.
        HttpRequestUtil.sendRequest(context, "RecommendClassAdapter", App.apiHost + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", map,
                response -> {
            try {
                JSONObject data = new JSONObject(response);
                // Video source 3 opens BJYRecommendAGoodLessonActivity. Every other outcome opens
                // RecommendAGoodLessonActivity: another source value, a non-zero errcode, a JSON
                // parse failure or a network error. Both screens receive the same three extras:
                // product id, course id and grade.
                if (data.optInt("errcode") == 0) {
                    int videoSource = data.optInt("videosource");
                        if (videoSource==3){//BJY 课程
                            Intent recommendVB=new Intent(context, BJYRecommendAGoodLessonActivity.class);
                            recommendVB.putExtra("videoProductID", history.getId());
                            recommendVB.putExtra("courseId", history.getCourseId());
                            recommendVB.putExtra("grade", history.getGrade());
                            context.startActivity(recommendVB);
                        }else {//其他课程
                            Intent recommend = new Intent(context, RecommendAGoodLessonActivity.class);
                            recommend.putExtra("videoProductID", history.getId());
                            recommend.putExtra("courseId", history.getCourseId());
                            recommend.putExtra("grade", history.getGrade());
                            context.startActivity(recommend);
                        }

                } else {
                    Intent recommend = new Intent(context, RecommendAGoodLessonActivity.class);
                    recommend.putExtra("videoProductID", history.getId());
                    recommend.putExtra("courseId", history.getCourseId());
                    recommend.putExtra("grade", history.getGrade());
                    context.startActivity(recommend);
                }
            } catch (JSONException e) {
                Intent recommend = new Intent(context, RecommendAGoodLessonActivity.class);
                recommend.putExtra("videoProductID", history.getId());
                recommend.putExtra("courseId", history.getCourseId());
                recommend.putExtra("grade", history.getGrade());
                context.startActivity(recommend);
                e.printStackTrace();
            }
        },
                error -> {
                    Intent recommend = new Intent(context, RecommendAGoodLessonActivity.class);
                    recommend.putExtra("videoProductID",history.getId());
                    recommend.putExtra("courseId", history.getCourseId());
                    recommend.putExtra("grade", history.getGrade());
                    context.startActivity(recommend);

                });
    }
}
