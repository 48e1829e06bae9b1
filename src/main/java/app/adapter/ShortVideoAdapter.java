/*
 * Shows short videos as list rows with a cover image, a title, an optional duration label and a
 * view count. setVideos swaps in a new list and refreshes; until it is called, the count is zero.
 * getView reuses recycled rows through a tag-stored ViewHolder and binds the video at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.bean.ShortVideoData;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.List;

/**
 * 短视频适配器
 */
public class ShortVideoAdapter extends BaseAdapter {
    private Context context;
    private List<ShortVideoData.DataBean> videos;


    public ShortVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list without copying it and triggers a redraw.
     */
    public void setVideos(List<ShortVideoData.DataBean> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return videos == null ? 0 : videos.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bktk_short_video, null);
            viewHolder.coverView = (RoundAnyImageView) convertView.findViewById(R.id.item_homepage_microclass_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_homepage_microclass_titletv);
            viewHolder.studyNumView = (TextView) convertView.findViewById(R.id.id_tv_study_num);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_ll_item);
            viewHolder.durationView = (TextView) convertView.findViewById(R.id.video_times);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ShortVideoData.DataBean video = videos.get(position);
        // The cover and title are set only when their values are non-null, so a null value leaves
        // what the reused view already shows.
        if (video.getAdvoGraphic() != null) {
            ImageLoader2.with(context).load(video.getAdvoGraphic()).into(viewHolder.coverView);
        }
        if (video.getAdvoTitle() != null) {
            viewHolder.titleView.setText(video.getAdvoTitle());
        }
        //课程时长
        if (video.getAdvoDuration() == 0) {
            viewHolder.durationView.setVisibility(View.GONE);
        } else {
            viewHolder.durationView.setVisibility(View.VISIBLE);
            viewHolder.durationView.setText(TimeUtils.formatMinSec(video.getAdvoDuration() * 1000));
        }

        // Concatenating with "" passes a String, because setText with a bare int would be treated
        // as a resource id.
        viewHolder.studyNumView.setText(video.getAdvoFlow() + "");
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    class ViewHolder {
        private RoundAnyImageView coverView;                //封面
        private TextView titleView;                    //标题
        private TextView durationView;                     //时长
        private TextView studyNumView;                     //学习人数
        private LinearLayout itemLayout;
    }
}
