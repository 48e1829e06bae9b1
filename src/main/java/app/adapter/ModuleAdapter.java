/*
 * Binds Model entries into RecyclerView tiles, each a quarter of the screen wide, with a title, an
 * icon and an optional flash-sale tag. Taps and long presses go to one optional listener along
 * with the bound position. The context comes from the constructor and is used both for image
 * loading and for screen metrics.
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

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ViewHolder> {

    private Context context;
    public OnItemClickListener listener;
    /**
     * Held by reference, not copied; after changing it, the caller must notify the adapter.
     */
    private List<Model> models;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ModuleAdapter(Context context, List<Model> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getItemCount() {

        return models.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Model model = models.get(position);
        holder.title.setText(model.getTitle());
        // The icon URL comes first, then imgUrl, then the bundled default when both are null or
        // empty.
        if (model.getIcon() != null && model.getIcon().length() > 0) {
            ImageLoader2.with(context).load(model.getIcon()).into(holder.icon);
        } else if (model.getImgUrl() != null && model.getImgUrl().length() > 0) {
            ImageLoader2.with(context).load(model.getImgUrl()).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.main_icon_class_normal);
        }

        if (models != null) {
            // An empty or null flag hides the tag, so a recycled tile does not keep the
            // visibility set by its earlier item.
            if (!TextUtils.isEmpty(model.getIsActivity())) {
                switch (model.getIsActivity()) {
                    // Values 1 and 2 both show the sale label; 0 and unknown values hide it but
                    // keep its space with INVISIBLE.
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
                // Passes the position captured at this bind; without a listener the tap is
                // ignored.
                if (listener != null)
                    listener.onItemClick(view, position);
            }
        });

        holder.itemView.setOnLongClickListener(view -> {
            if (listener != null)
                listener.onItemLongClick(view);
            // Consumes every long press, even when no listener is set.
            return true;
        });
        //1行显示4个，所以屏幕宽度除4
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bktk_home_module, parent, false);
        return new ModuleAdapter.ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * The empty default means only onItemClick must be implemented.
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
