/*
 * Displays a list of video rows, each with a title and a play icon. The row whose video id equals
 * the id given at construction gets the "playing" image instead. getView inflates a row only when
 * no recycled view is offered, keeps a VideoViewHolder in the view's tag, and calls bind for the
 * current position. The buy text and lock icon are wired to the holder as click listener, but bind
 * hides both of them along with the two divider lines on every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.FreeVideo;
import com.prisavan_health.R;

import java.util.List;

public class FreeVideoAdapter extends BaseAdapter {
    private List<FreeVideo.ListBean.Video> videos;
    /**
     * Must be non-null, since bind calls equals on it for every row.
     */
    private String playingId;

    public FreeVideoAdapter(List<FreeVideo.ListBean.Video> videos, String playingId){
        this.videos = videos;
        this.playingId = playingId;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView, which do not check for null, are
        // never asked for a position.
        return videos != null ? videos.size() : 0;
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
    public boolean hasStableIds() {
        return false;
    }

    class VideoViewHolder implements View.OnClickListener {

        private TextView titleText;
        private View line;
        private View line1;
        private TextView buyText;
        private ImageView playIcon;
        private ImageView lockIcon;

        public VideoViewHolder(View itemView) {
            titleText = itemView.findViewById(R.id.childChildTV);
            line = itemView.findViewById(R.id.line_v);
            line1 = itemView.findViewById(R.id.line1_v);
            buyText = itemView.findViewById(R.id.buy_tv);
            playIcon = itemView.findViewById(R.id.play_tv);
            lockIcon = itemView.findViewById(R.id.lock_iv);
            buyText.setOnClickListener(this);
            lockIcon.setOnClickListener(this);
        }

        /**
         * Fills a possibly recycled row, so each view state is set on every call rather than left
         * from the row's earlier video.
         */
        public void bind(FreeVideo.ListBean.Video video) {
            titleText.setText(video.getTitle());
            playIcon.setVisibility(View.VISIBLE);
            // Resets to the default icon first, because a recycled holder may still show the
            // playing image from a different video.
            playIcon.setImageResource(R.mipmap.class_play);
            if (playingId.equals(video.getId())) {
                playIcon.setImageResource(R.mipmap.playing);
            }
            line.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            buyText.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_class_child_child_item, null);
            holder = new VideoViewHolder(convertView);
            // Storing the holder in the tag lets later calls with this convertView skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        holder.bind(videos.get(position));

        return convertView;
    }
}
