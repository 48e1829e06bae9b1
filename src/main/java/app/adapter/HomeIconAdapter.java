/*
 * Binds a list of Model tiles for a RecyclerView, showing each tile's title, an icon and a
 * flash-sale tag. Taps and long presses go to one optional listener. The list is held by
 * reference, so callers that change it must notify the adapter themselves.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.Model;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.List;

/**
 * 首页图标适配器
 */
public class HomeIconAdapter extends RecyclerView.Adapter<HomeIconAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so this is set before onBindViewHolder loads images.
     */
    private Context context;
    public OnItemClickListener listener;
    private List<Model> models;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HomeIconAdapter(List<Model> models) {
        this.models = models;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(models.get(position).getTitle());
        // The icon URL is preferred, then imgUrl; with neither, a bundled default is shown, so a
        // recycled tile does not keep its previous picture in that case.
        if (models.get(position).getIcon() != null && models.get(position).getIcon().length() > 0) {
            ImageLoader2.with(context).load(models.get(position).getIcon()).into(holder.icon);
        } else if (models.get(position).getImgUrl() != null && models.get(position).getImgUrl().length() > 0) {
            ImageLoader2.with(context).load(models.get(position).getImgUrl()).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.main_icon_class_normal);
        }

        if (models != null) {
            // A null or empty flag hides the tag, the same as "0".
            if (!TextUtils.isEmpty(models.get(position).getIsActivity())) {
                switch (models.get(position).getIsActivity()) {
                    // Values 1 and 2 both show the sale label; 0 and any other value hide it with
                    // INVISIBLE, which keeps the tag's space in the tile layout.
                    case "1":
                    case "2":
                        holder.activityTag.setVisibility(View.VISIBLE);
                        holder.activityTag.setText("秒杀");
                        break;
                    case "0":
                    default:
                        holder.activityTag.setVisibility(View.INVISIBLE);
                        break;
                }
            } else {
                holder.activityTag.setVisibility(View.INVISIBLE);
            }
        }
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; taps with no listener set are
                // ignored.
                if (listener != null)
                    listener.onItemClick(view, position);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (listener != null)
                listener.onItemLongClick(view);
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public HomeIconAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_home_icon_item, parent, false);
        return new HomeIconAdapter.ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * The empty default leaves onItemClick as the only abstract method, so callers can pass a
         * lambda.
         */
        default void onItemLongClick(View view) {

        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView activityTag;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_snwi);
            title = itemView.findViewById(R.id.subject_tv);
            activityTag = itemView.findViewById(R.id.isactivity_tv);
        }
    }
}
