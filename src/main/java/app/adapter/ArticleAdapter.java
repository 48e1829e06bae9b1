/*
 * Binds a list of encyclopedia articles to a RecyclerView and adds one footer row after the last
 * article for the "load more" state. Each article row shows its title, read count, a shortened
 * insert date and either the remote head image or one of three built-in images. Tapping a row
 * opens the detail activity and passes the article's fields as extras. The Context is taken from
 * the parent in onCreateViewHolder, so click handling depends on at least one holder having been
 * created first.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaContentHomeGoneActivity;
import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 考试百科文章列表适配器，末尾带加载更多布局
 */

public class ArticleAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the parent ViewGroup in onCreateViewHolder and used later by the row click
     * listener to start the detail activity.
     */
    private Context context;
    /**
     * Holds the result of the last successful formatDate call and is kept between calls, so a
     * failed parse returns the previous row's formatted value.
     */
    String formattedDate;

    private List<ExaminationEncyclopediaContentHomeRyTools> items;
    /**
     * Read only by the footer binding: 0 shows the pull-up hint, 1 shows the loading text with a
     * spinner, and 2 hides both the text and the spinner.
     */
    private int loadState = 0;  //0为等待上拉，1为正在加载,2为加载完成
    /**
     * Fallback images for articles with no head image, picked by row position modulo 3.
     */
    private int[] defaultIcons = {
            R.mipmap.default_zx_one_icon,
            R.mipmap.default_zx_three_icon,
            R.mipmap.default_zx_two_icon
    };

    public ArticleAdapter(List<ExaminationEncyclopediaContentHomeRyTools> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer. For example, 5 articles give 6 rows, and row 5 is the
        // footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last article is the footer (type 1). Every other position is
        // an article row (type 0).
        if (position == items.size()){
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ArticleViewHolder) {//item布局的ViewHolder
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            String mTitle = items.get(position).getmTitle();
            String mVisitNum = items.get(position).getmVisitNum();
            String mInsertDate = items.get(position).getmInsertDate();
            String mHeadImg = items.get(position).getmHeadImg();
            // The read count is shown with the "阅读" suffix appended. A null count is shown as the
            // text "null阅读".
            articleHolder.readTv.setText(mVisitNum + "阅读");
            articleHolder.titleTv.setText(mTitle);
            // A null insert date skips formatDate and sets null, so the date view shows empty
            // text.
            if (mInsertDate != null){
                articleHolder.dateTv.setText(formatDate(mInsertDate));
            }else {
                articleHolder.dateTv.setText(mInsertDate);
            }


            if (!TextUtils.isEmpty(mHeadImg)) {
                articleHolder.backgroundIv.setImageUrl(mHeadImg, App.imageLoader);
            } else {
                // Cycles through the three defaults by position. For example, position 4 gives 4 %
                // 3 = 1, which is default_zx_three_icon.
                int iconIndex = position % 3;
                articleHolder.backgroundIv.setBackgroundResource(defaultIcons[iconIndex]);
            }

            // The listener captures the bound position and reads the item when tapped. The date
            // extra goes through formatDate again, and mHide is always sent as "1".
            articleHolder.jumpLayout.setOnClickListener(v -> {
                //点击跳转详情页
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeGoneActivity.class);
                intent.putExtra("mInfoTitle", items.get(position).getmTitle());
                intent.putExtra("mVisitNum", items.get(position).getmVisitNum());
                intent.putExtra("mInsertDate", formatDate(items.get(position).getmInsertDate()));
                intent.putExtra("mHeadImg", items.get(position).getmHeadImg());
                intent.putExtra("mArticleContent", items.get(position).getmArticleContent());
                intent.putExtra("mTypeLevelUrlName", items.get(position).getmUrlName());
                intent.putExtra("mArticleId", items.get(position).getmArticleId());
                intent.putExtra("mHide", "1");
                intent.putExtra("username",items.get(position).getUsername());
                context.startActivity(intent);
            });

        } else if (holder instanceof FooterViewHolder) {//底部布局的ViewHolder
            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            /*隐藏刷新*/
            if (items.size() <= 3 ){
                // The whole footer layout is hidden when there are three or fewer articles.
                // Nothing here makes it visible again.
                footerHolder.layout.setVisibility(View.GONE);
            }

            /*处理刷新*/
            switch (loadState) {
                // Pull-up hint state: the text is shown and the spinner is hidden.
                case 0:
                    footerHolder.moreTv.setText("上拉加载更多...");
                    footerHolder.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    footerHolder.moreTv.setText("正加载更多...");
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                // Finished state: the spinner and the text are hidden, but the footer layout
                // itself is left as it was.
                case 2:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.moreTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Captures the Context for later use by onBindViewHolder's click listener.
        context = viewGroup.getContext();
        // View type 0 inflates an article row. Any other type falls through to the footer layout.
        if (i == 0){
            View v1 = LayoutInflater.from(context).inflate(R.layout.examination_encyclopedia_home_ry, viewGroup, false);
            ArticleViewHolder articleHolder = new ArticleViewHolder(v1);
            return articleHolder;
        }

        View v2 = LayoutInflater.from(context).inflate(R.layout.examination_encyclopedia_home_ry_refresh, viewGroup, false);
        FooterViewHolder footerHolder = new FooterViewHolder(v2);
        return footerHolder;
    }

    // 解析时间
    private String formatDate(String mInsertDate) {
        // Parses the input as "yyyy-MM-dd HH:mm:ss" and reformats it as "MM-dd HH:mm", dropping
        // the year and the seconds.
        if (mInsertDate != null) {
            // 初始格式
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // 解析字符串到日期对象
            Date date = null;
            try {
                date = inputDateFormat.parse(mInsertDate);

                // 转换为新的日期格式
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                formattedDate = outputDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns the shared field, so for null input or a ParseException the caller gets the
        // previous result, or null if nothing has been formatted yet.
        return formattedDate;
    }

    /**
     * Holds the row views. The click target is jumpLayout, and the image view loads URLs through
     * App.imageLoader.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout jumpLayout;
        private TextView titleTv, readTv, dateTv;
        private HomePageViewImageView backgroundIv;

        public ArticleViewHolder(View v1) {
            super(v1);
            ImageView topIv = v1.findViewById(R.id.examination_encyclopedia_home_ry_top);
            jumpLayout = v1.findViewById(R.id.examination_encyclopedia_home_ry_jump);
            titleTv = v1.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readTv = v1.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateTv = v1.findViewById(R.id.examination_encyclopedia_home_ry_date);
            backgroundIv = v1.findViewById(R.id.examination_encyclopedia_home_ry_background);
        }
    }

    /**
     * Footer views: the spinner, the status text, and the outer layout that can be hidden for
     * short lists.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView moreTv;
        private LinearLayout layout;

        public FooterViewHolder(View v2) {
            super(v2);
            this.progressBar = v2.findViewById(R.id.examination_encyclopedia_home_ry_refresh_progress);
            this.moreTv = v2.findViewById(R.id.examination_encyclopedia_home_ry_refresh_more);
            this.layout = v2.findViewById(R.id.examination_encyclopedia_home_ry_refresh_layout);
        }
    }


}
