/*
 * Wraps another RecyclerView adapter and appends one footer row after its items, handing all other
 * creation and binding to the inner adapter. The footer's look is driven by mode, which setMode
 * changes before rebinding; in a grid the footer spans the full row. LoadMoreListener is a
 * separate scroll listener that calls onLoadMore when a downward scroll comes to rest with the
 * last item visible.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan_health.R;

/**
 *
 * 用装饰者模式，给 RecyclerView 增加加载更多的
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    private RecyclerView.Adapter innerAdapter;
    /**
     * 1 shows the tips, 2 hides them, 3 shrinks the footer to zero size and 4 restores it; other
     * values leave the footer unchanged. Modes 1 and 2 do not touch the size, and modes 3 and 4 do
     * not touch the tips, so their effects combine.
     */
    private int mode = 1;

    public LoadMoreAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Rebinds everything, which runs the footer switch again with the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty inner adapter still yields a single row.
        return innerAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; every inner item reports the inner adapter's
        // own view type.
        if (position + 1 == getItemCount()) {
            return FOOTER_TYPE;
        } else {
            return innerAdapter.getItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Takes effect only if the layout manager is already set when the adapter is attached;
        // otherwise no span lookup is installed.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) lm;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes all spans, e.g. 3 in a 3-column grid, so it sits alone on
                    // its own row; every inner item takes 1.
                    return (getItemViewType(position) == FOOTER_TYPE) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout tipsLayout;
        TextView tipsText;

        FooterViewHolder(View footerView) {
            super(footerView);
            tipsLayout =  footerView.findViewById(R.id.layoutTips);
            tipsText = footerView.findViewById(R.id.tips);
        }

        /**
         * Collapsing to 0 by 0 hides the footer without removing its slot, so the item count and
         * positions stay the same.
         */
        private void setExpanded(boolean flag) {

            if (flag){
                //显示
                ViewGroup.LayoutParams params =  itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);

            }else{
                //把该view的大小变成0 从而让用户察觉不到
                ViewGroup.LayoutParams params =  itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                itemView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder)holder;

            switch (mode) {
                case 1: //显示提示
                    footerHolder.tipsLayout.setVisibility(View.VISIBLE);
                    footerHolder.tipsText.setVisibility(View.VISIBLE);
                    break;
                case 2: //隐藏提示
                    footerHolder.tipsLayout.setVisibility(View.GONE);
                    footerHolder.tipsText.setVisibility(View.GONE);
                    break;
                case 3:
                    footerHolder.setExpanded(false);
                    break;
                case 4: //显示
                    footerHolder.setExpanded(true);
                    break;
            }

        } else {
            // Positions pass straight through because the footer comes after every inner item, so
            // index i here is index i in the inner adapter.
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * The inner adapter must not use this value as a view type, or its rows would be treated as
     * footers.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_drop_down_refresh, parent, false);
            return new FooterViewHolder(view);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public abstract static class LoadMoreListener extends RecyclerView.OnScrollListener {

        //滑动到底部则自动加载
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast succeeds for LinearLayoutManager and its subclass GridLayoutManager; any
            // other manager throws ClassCastException.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // Fires once scrolling stops with the last adapter position visible, and only if the
            // latest scroll step moved down.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == layoutManager.getItemCount() - 1 && loading) {
                onLoadMore();
            }
        }

        //加载更多
        public abstract void onLoadMore();

        private boolean loading = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Remembers the direction of the last scroll step; an upward or zero step clears it,
            // so reaching the end by scrolling up does not trigger a load.
            loading = dy > 0;
        }
    }
}
