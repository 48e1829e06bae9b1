/*
 * Shows short-video items as cards with a cover image and a title, and reports a tapped card to
 * one optional listener. The list is null until setItems supplies one, and until then no rows
 * show. Each bind reads the item at its position, loads its graphic through ImageLoader2 using the
 * stored context, and attaches a click handler that captures that item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ShortVideoData;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.List;

public class BestSellerAdapter extends RecyclerView.Adapter<BestSellerAdapter.BestSellerViewHolder> {

    /**
     * Null until setItems is called, which getItemCount treats as an empty list. Only the
     * reference is stored, so edits made to the list elsewhere appear only after a notify call.
     */
    private List<ShortVideoData.DataBean> items;
    private OnItemClickListener listener = null;
    private Context context;

    public BestSellerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ShortVideoData.DataBean> items) {
        // Replaces the whole list and redraws every row, since no finer change information is
        // kept.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BestSellerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tfw_best_seller, viewGroup, false);
        return new BestSellerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BestSellerViewHolder holder, final int position) {
        final ShortVideoData.DataBean data = items.get(position);
        ImageLoader2.with(context).load(data.getAdvoGraphic()).into(holder.coverView);
        holder.titleView.setText(data.getAdvoTitle());
        // The handler captures the bound item rather than the position, so a click reports the
        // data the row showed when it was last bound. The listener is read at click time, so
        // setting one after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, data);
                }
            }
        });
    }

    class BestSellerViewHolder extends RecyclerView.ViewHolder {
        private RoundAnyImageView coverView;
        private TextView titleView;

        public BestSellerViewHolder(View itemView) {
            super(itemView);
            coverView = (RoundAnyImageView) itemView.findViewById(R.id.item_homepage_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ShortVideoData.DataBean data);
    }
}
