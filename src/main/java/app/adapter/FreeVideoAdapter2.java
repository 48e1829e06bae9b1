/*
 * Binds a FreeVideoList to RecyclerView cards showing the watched count, the title and a cover
 * loaded through App.imageLoader. Each bind stores the position in the item view's tag. Each
 * holder listens for clicks and long clicks on its card and forwards them, with that stored
 * position, to the OnItemClickListener set by setListener. The price view in the item layout is
 * hidden when the holder is created.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

public class FreeVideoAdapter2 extends RecyclerView.Adapter<FreeVideoAdapter2.VideoViewHolder> {
    /**
     * May be null, giving a count of 0. When it is not null, its getList is indexed directly.
     */
    private FreeVideoList videoList;
    public OnItemClickListener listener;

    public FreeVideoAdapter2(FreeVideoList videoList) {
        this.videoList = videoList;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.numberText.setText(videoList.getList().get(position).getWatchedTimes());
        holder.titleText.setText(videoList.getList().get(position).getTitle());
        holder.coverImage.setImageUrl(videoList.getList().get(position).getCover(), App.imageLoader);
        // Rewritten on every bind so a recycled holder reports its current position. The click
        // handlers cast this tag back to int.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return videoList != null ? videoList.getList().size() : 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_freea_udition_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private CircleNetworkImage coverImage;
        private TextView titleText, numberText;


        public VideoViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.try_video_snwi);
            titleText = view.findViewById(R.id.try_video_title_tv);
            // Hidden once per holder because no bind step shows it again.
            view.findViewById(R.id.intensive_video_price_tv).setVisibility(View.GONE);
            numberText = view.findViewById(R.id.number_tv);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, (int) itemView.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, (int) itemView.getTag());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        /**
         * The empty default lets callers implement only onItemClick, yet a long press is still
         * consumed whenever a listener is set.
         */
        default void onItemLongClick(View v, int position) {

        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
