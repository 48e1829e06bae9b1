/*
 * Lists the user's video courses in a ListView, each row with a cover, a title, a progress bar,
 * and either a start icon or a learned-percentage label. Row clicks go to an optional listener.
 * setVideos copies the given items into the adapter's own list and refreshes, so the adapter owns
 * its data and starts out empty. getView reuses recycled rows through a holder kept in the view
 * tag, and the holder finds its views once when the row is inflated.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.VideoCourseBean;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频课程的适配器
 */
public class MyCourseVideoAdapter extends BaseAdapter {

    // 数据源
    private List<VideoCourseBean> videos = new ArrayList<>();

    /**
     * Optional; clicks are dropped while it is null.
     */
    private VideoCourseClickListener clickListener;

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyCourseVideoViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mycourse_videocourse_item, parent, false);
            holder = new MyCourseVideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyCourseVideoViewHolder) convertView.getTag();
        }

        final VideoCourseBean video = videos.get(position);

        holder.coverView.setImageUrl(video.getCover(), App.imageLoader);
        holder.titleView.setText(video.getTitle());
        // One rate value drives both the bar and the label, so a rate of 35 sets the bar to 35 and
        // shows 已学习35%.
        holder.progressBar.setProgress(video.getRate());

        // A rate of exactly 0 hides the label and shows the start icon; any other value swaps the
        // two.
        if (video.getRate() == 0) {
            holder.learnedText.setVisibility(View.GONE);
            holder.startIcon.setVisibility(View.VISIBLE);
        } else {
            holder.startIcon.setVisibility(View.GONE);
            holder.learnedText.setVisibility(View.VISIBLE);
            holder.learnedText.setText("已学习" + video.getRate() + "%");

        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener registered after binding still receives
                // clicks on rows already shown.
                if (clickListener != null) {
                    clickListener.onItemClick(v, position, video);
                }
            }
        });

        return convertView;
    }

    public void setVideos(List<VideoCourseBean> videos) {
        // Clearing and refilling keeps the adapter's own list, so later changes to the caller's
        // list do not reach the adapter; a null argument makes addAll throw.
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(VideoCourseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class MyCourseVideoViewHolder {
        private RelativeLayout container;
        private CircleNetworkImage coverView;
        private TextView titleView;
        private TextView learnedText;
        private ProgressBar progressBar;
        private ImageView startIcon;

        public MyCourseVideoViewHolder(View itemView) {
            container = itemView.findViewById(R.id.video_course_item_rl);
            coverView = itemView.findViewById(R.id.mycourse_video_course_cover);
            TextView preferentialTv = itemView.findViewById(R.id.preferential_tv);
            titleView = itemView.findViewById(R.id.mycourse_video_course_title);
            learnedText = itemView.findViewById(R.id.learned_tv);
            progressBar = itemView.findViewById(R.id.study_loading_progress);
            startIcon = itemView.findViewById(R.id.start_study_iv);
        }
    }

    public interface VideoCourseClickListener {
        void onItemClick(View v, int position, VideoCourseBean video);
    }
}
