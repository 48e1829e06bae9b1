/*
 * Shows selectable exam courses in a RecyclerView, marking a row selected when its id appears in
 * the selected list. Each row stores its position as the view tag. Taps and long presses pass only
 * the view to the registered listener, which reads that tag to find the item.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.HomeSelectCourse;
import com.prisavan_health.R;

import java.util.List;

public class ExaminSelectAdapter extends RecyclerView.Adapter<ExaminSelectAdapter.ExaminViewHolder> {
    private List<HomeSelectCourse.CourseListBean> items;
    /**
     * Held by reference; changes to it show once the rows are rebound.
     */
    private List<HomeSelectCourse.CourseListBean> selectedItems;
    /**
     * Must be set before any tap, since the click handlers call it without a null check.
     */
    public OnExaminClickListener itemClickListener;

    public ExaminSelectAdapter(List<HomeSelectCourse.CourseListBean> items, List<HomeSelectCourse.CourseListBean> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
    }

    public interface OnExaminClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    public void setOnExaminClickListener(OnExaminClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ExaminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View legacyView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.com_list_examin_item, parent, false);
        ExaminViewHolder holder = new ExaminViewHolder(legacyView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(v);
                // Returning true consumes the long press so no regular click follows it.
                return true;
            }
        });
        return holder;
    }

    public class ExaminViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public ExaminViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.examin_tv);
        }
    }

    @Override
    public void onBindViewHolder(ExaminViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        String itemId = items.get(position).getId();
        boolean isSelected = false;
        // Linear scan by id, so each bind costs the size of the selected list; item ids must be
        // non-null because equals is called on them.
        for (HomeSelectCourse.CourseListBean selectedItem : selectedItems) {
            if (itemId.equals(selectedItem.getId())) {
                isSelected = true;
                break;
            }
        }
        if (isSelected) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        // The tag is refreshed on every bind so a recycled view reports its current position.
        holder.itemView.setTag(position);
    }
}
