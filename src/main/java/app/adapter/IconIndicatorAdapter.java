/*
 * Draws one label per fragment in a RecyclerView tab indicator and marks the label at
 * selectedIndex. HORIZONTAL_RADIUS inflates a rounded layout and marks the selection through the
 * view's selected state. Any other style, including the null style left by the constructor that
 * takes selectedIndex, inflates the plain layout and paints a black background on the selected
 * label. setSelectedIndex rebinds every row so the highlight moves.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan_health.R;

import java.util.List;

public class IconIndicatorAdapter extends RecyclerView.Adapter<IconIndicatorAdapter.IconViewHolder> {

    public enum  IconStyle {
       HORIZONTAL_RADIUS,
    }

    /**
     * Not checked against the list size, so an out-of-range value highlights no label.
     */
    private int selectedIndex;
    private List<Fragment> fragments;
    private Context context;
    /**
     * Only the three-argument constructor sets this. Otherwise it stays null, which picks the
     * plain layout and background highlighting.
     */
    private IconStyle style;

    public IconIndicatorAdapter(List<Fragment> fragments, int selectedIndex, Context context) {
        this.fragments = fragments;
        this.selectedIndex = selectedIndex;
        this.context = context;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the previously selected label is cleared as well
     * as the new one marked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mainView;
        if (this.style == IconStyle.HORIZONTAL_RADIUS) {
            mainView = LayoutInflater.from(context).inflate(R.layout.com_cr_icon_item_radius, parent, false);
        } else {
            mainView = LayoutInflater.from(context).inflate(R.layout.com_cr_icon_item, parent, false);
        }
        return new IconViewHolder(mainView);

    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        // In the plain style, unselected labels also have their background cleared, so a recycled
        // view that once showed the black background does not keep it.
        if (this.selectedIndex == position) {
            // The rounded style relies on the layout's state-based drawables, while the plain
            // style sets the background directly.
            if (this.style == IconStyle.HORIZONTAL_RADIUS) {
                holder.label.setSelected(true);
            } else {
                holder.label.setBackground(ContextCompat.getDrawable(context, com.baijiayun.blive.R.color.black));
            }
        } else {
            // The selected state is cleared in both styles.
            holder.label.setSelected(false);
            if (this.style != IconStyle.HORIZONTAL_RADIUS) {
                holder.label.setBackground(null);
            }
        }
    }

    public IconIndicatorAdapter(List<Fragment> fragments, Context context, IconStyle style) {
        this.fragments = fragments;
        // The three-argument constructor always starts with the first label selected.
        this.selectedIndex = 0;
        this.context = context;
        this.style = style;
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.cr_tv);
        }
    }

}
