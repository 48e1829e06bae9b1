/*
 * Binds video-learning entries to a RecyclerView, each showing a cover, a title and a count.
 * setVideoList copies the given entries into the adapter's own list, so later changes to the
 * caller's list don't reach it. Taps on the cover are forwarded, with the bound entry and
 * position, to an optional listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.VideoLearningListBean;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * Never null, so the item count needs no null check; a null argument to setVideoList throws at
     * addAll.
     */
    private List<VideoLearningListBean> videos = new ArrayList<>();
    private OnVideoClickListener listener = null;

    public interface OnVideoClickListener {
        void onVideoClick(View view, VideoLearningListBean videoLearningListBean, int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private HomePageViewImageView coverView;
        private TextView countView;
        private TextView titleView;

        public VideoViewHolder(View view) {
            super(view);
            // Cover and title ids come from the com.baijiayun R class, and the count id from the
            // app's own R.
            coverView = view.findViewById(com.baijiayun.R.id.image);
            titleView = view.findViewById(com.baijiayun.R.id.title);
            countView = view.findViewById(R.id.much);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setVideoList(List<VideoLearningListBean> list) {
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final VideoLearningListBean video = videos.get(position);
        // Placeholder and error images are set again on every bind before the new URL is loaded.
        holder.coverView.setErrorImageResId(R.mipmap.blank_space_map);
        holder.coverView.setDefaultImageResId(R.mipmap.blank_space_map);
        holder.coverView.setImageUrl(video.getCover(), App.imageLoader);
        holder.titleView.setText(video.getTitle());
        holder.countView.setText(video.getVideocount());
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so it may be set or cleared after rows
                // are bound.
                if (listener != null) {
                    listener.onVideoClick(v, video, position);
                }
            }
        });
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }
}
