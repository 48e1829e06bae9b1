/*
 * Fills a RecyclerView with a fixed array of strings, one text row each, for the error-correction
 * popup. Click and long-click handlers are attached once per created holder. Both pass the tapped
 * view to the ItemClickListener and dereference it, so setListener must run before the user can
 * tap a row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan_health.R;

/**
 * @explain  错题纠错弹窗列表
 */
public class ErrorCorrectionAdapter extends RecyclerView.Adapter<ErrorCorrectionAdapter.ItemViewHolder> {
    /**
     * Kept as given; its length fixes the item count.
     */
    private final String[] items;
    public ItemClickListener listener;

    public ErrorCorrectionAdapter(String[] items) {
        super();
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.com_error_correction_item, parent, false));
        // Attached in onCreateViewHolder rather than on bind, so each holder gets one listener for
        // life. The callback receives only the view, not a position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(view);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Only the title text changes per position; the click handlers stay as set at creation.
        holder.titleText.setText(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * item
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.mistyping_tv);
            TextView mistyping_iv = (TextView) itemView.findViewById(R.id.mistyping_iv);
            RelativeLayout mistyping_rl = (RelativeLayout) itemView.findViewById(R.id.mistyping_rl);
        }
    }
    public interface ItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    /**
     * Replaces any earlier listener; the public field can also be assigned directly.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
