/*
 * Drives a bottom navigation bar in a RecyclerView, with one tab per MainBarList entry keyed by
 * its string type. selectedType marks the current tab: its title and icon are set selected, or a
 * remote icon is loaded with Glide when a URL is present. Types "6" and "8" show a red dot when
 * their badge flags are on. Type "1" under style 0 can swap its content for a go-head layout.
 * Clicks go to a MainBarListener. The badge and selected-type setters refresh the bar;
 * setShowGoHead does not.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.MainBarList;
import com.prisavan_health.R;

import com.bumptech.glide.RequestBuilder;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 底部导航栏
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.MainBarViewHolder> {

    private List<MainBarList> items;
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; until then, clicks are ignored.
     */
    public MainBarListener listener;
    private boolean showGoHead = false;
    private int style;
    /**
     * Compared with each item's type parsed as an Integer, so a non-numeric type throws
     * NumberFormatException during binding.
     */
    private int selectedType;
    private boolean showType6Badge;
    private boolean showType8Badge;
    public MainBarAdapter(int selectedType, Context context, List<MainBarList> items, int style, boolean showType6Badge, boolean showType8Badge) {
        this.context = context;
        this.items = items;
        this.style = style;
        this.selectedType = selectedType;
        this.showType6Badge = showType6Badge;
        this.showType8Badge = showType8Badge;
    }

    /**
     * Does not call notifyDataSetChanged; the new value takes effect only when rows are bound
     * again.
     */
    public void setShowGoHead(boolean showGoHead) {
        this.showGoHead = showGoHead;
    }

    public void setShowType6Badge(boolean show) {
        this.showType6Badge = show;
        notifyDataSetChanged();
    }

    public void setShowType8Badge(boolean show) {
        this.showType8Badge = show;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MainBarViewHolder holder, final int position) {
        // If either remote icon URL is missing, the local selector drawable is used. Its look then
        // follows setSelected on the icon further down.
        if (TextUtils.isEmpty(items.get(position).getIcon()) || TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
            holder.icon.setImageResource(items.get(position).getSelectorIconId());
        }
        // Only style 3 swaps in its own title color selector; other styles keep the layout's
        // colors.
        if (style == 3) {
            holder.title.setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_main_template2_selector));
        }
        holder.title.setText(items.get(position).getTitle());
        String type6 = String.valueOf(6);
        String type8 = String.valueOf(8);
        // Types are compared as strings, so an item shows a badge only if its type is exactly "6"
        // or "8" and the matching flag is true.
        if ((type6.equals(items.get(position).getType()) && showType6Badge)
                || (type8.equals(items.get(position).getType()) && showType8Badge)) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

        //选中字体颜色
        if (selectedType == Integer.valueOf(items.get(position).getType())) {
            // Setting the title selected lets its color state list pick the selected color.
            holder.title.setSelected(true);
            //选中图标
            if (!TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
                // The current drawable is used as the placeholder, so the old icon stays visible
                // while Glide loads the selected icon.
                RequestBuilder<Bitmap> request = Glide
                        .with(context).asBitmap().load(items.get(position).getSelectionIcon());
                request.placeholder(holder.icon.getDrawable());
                request.into(holder.icon);
            } else {
                holder.icon.setSelected(true);
            }
        } else {
            holder.title.setSelected(false);
            //未选中图标
            if (!TextUtils.isEmpty(items.get(position).getIcon())) {
                RequestBuilder<?> request = Glide.with(context).load(items.get(position).getIcon());
                request.placeholder(holder.icon.getDrawable());
                request.into(holder.icon);
            } else {
                holder.icon.setSelected(false);
            }
        }

        // The lambda captures the position at bind time and passes it to the listener.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        });

        // For type "1" in style 0 with showGoHead on, the normal tab content is hidden and the
        // go-head layout is shown; its click calls onGoHeadClick instead of onItemClick.
        if (String.valueOf(1).equals(items.get(position).getType()) && style == 0 && showGoHead) {
            holder.container.setVisibility(View.GONE);
            holder.goHeadLayout.setVisibility(View.VISIBLE);
            holder.goHeadLayout.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onGoHeadClick(view);
                }
            });
        } else {
            // Both visibilities are reset, so a recycled holder that once showed the go-head
            // layout goes back to the normal tab.
            holder.container.setVisibility(View.VISIBLE);
            holder.goHeadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public MainBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = null;
        contactView = LayoutInflater.from(context).inflate(R.layout.mainbar_item, parent, false);
        return new MainBarViewHolder(contactView);
    }

    class MainBarViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView redDot;
        private RelativeLayout container;
        private RelativeLayout goHeadLayout;

        public MainBarViewHolder(View itemView) {
            super(itemView);
            redDot = (TextView) itemView.findViewById(R.id.main_mybar_red_dot);
            icon = (ImageView) itemView.findViewById(R.id.main_mybar_iv);
            title = (TextView) itemView.findViewById(R.id.main_mybar_tv);
            container = (RelativeLayout) itemView.findViewById(R.id.main_mybar_ll);
            goHeadLayout = (RelativeLayout) itemView.findViewById(R.id.home_go_head);
        }
    }

    public boolean isShowGoHead() {
        return showGoHead;
    }

    public void setOnItemClickListener(MainBarListener listener) {
        this.listener = listener;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * A linear scan that returns true at the first item whose type is exactly "9", and false for
     * an empty list.
     */
    public boolean hasType9Item() {
        for (MainBarList item : items) {
            if (String.valueOf(9).equals(item.getType())) return true;
        }
        return false;
    }

    public interface MainBarListener {
        void onItemClick(View view, int position);

        void onGoHeadClick(View view);
    }

}
