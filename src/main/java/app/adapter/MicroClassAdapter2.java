/*
 * Backs a RecyclerView of video player items, one item layout per micro class. onCreateViewHolder
 * inflates each row, and onBindViewHolder only pushes the item's like state into the player and
 * makes the cover view visible. addItems appends to the same list given to the constructor and
 * refreshes everything.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan_health.R;

import java.util.ArrayList;

public class MicroClassAdapter2 extends RecyclerView.Adapter<MicroClassAdapter2.ViewHolder> {

    private Context context;
    private ArrayList<HomepageMicroClass> items;

    public MicroClassAdapter2(Context context, ArrayList<HomepageMicroClass> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends to the caller's own list, then reports a full change rather than an inserted range,
     * so every visible row rebinds.
     */
    public void addItems(ArrayList<HomepageMicroClass> list_classes) {
        items.addAll(list_classes);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still lets the layout params resolve.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_micro_class_play, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomepageMicroClass hmc = items.get(position);
        holder.player.setLikeState(hmc.getIsLike());
        // Shown on every bind so a reused holder starts with its cover visible again.
        holder.coverView.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up the player and cover view once per created holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ExoVideoPlayer player;
        public TextView coverView;

        public ViewHolder(View view) {
            super(view);
            player = (ExoVideoPlayer) view.findViewById(R.id.exoplayer);
            coverView = (TextView) view.findViewById(R.id.coverimg);
        }
    }
}
