/*
 * Shows category names as a full-screen dropdown in a two-column grid and highlights the entry at
 * categoryPos. The constructor inflates the layout, attaches the inner CategoryAdapter and makes
 * the popup focusable. On API 24 and above, showAsDropDown shrinks the height to the space below
 * the anchor. A tap on a name is passed to the outer itemClickListener, which callers supply
 * through setItemClickListener.
 */
package com.prisavan.view.xlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.view.MyRecycleView;
import com.prisavan_health.R;

import java.util.List;

/**
 * 课程分类弹窗
 */
public class CategoryPopupWindow extends PopupWindow {

    private CategoryAdapter adapter;
    /**
     * The adapter reads this when a row is tapped, not when it is bound, so a listener set after
     * construction still reaches rows that are already bound.
     */
    private OnItemClickListener itemClickListener;


    /**
     * Any touch that no child view consumes goes to the content view's touch listener, which
     * dismisses on ACTION_UP. Because it always returns true, touches on empty space never reach
     * views underneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CategoryPopupWindow(List<String> list, Context context, int categoryPos) {
        // LayoutInflater用于将xml布局文件转换为视图对象
        LayoutInflater inflater = LayoutInflater.from(context);
        // 使用LayoutInflater将'featured_course_more'布局文件转换为视图对象
        View popupWindow = inflater.inflate(R.layout.featured_course_more, null, false);
        setContentView(popupWindow);
        // 宽高铺满
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT is only the starting height; showAsDropDown replaces it on newer APIs.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        MyRecycleView recyclerView = popupWindow.findViewById(R.id.category_rv);
        // With two columns, five categories fill three rows and the last row holds one item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // categoryPos is fixed inside the adapter, so highlighting another item needs a new
        // adapter.
        adapter = new CategoryAdapter(context, list, categoryPos);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // 设置弹窗背景
        setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));

        // 设置popupWindow可获取焦点
        setFocusable(true);

        // 设置触摸监听器
        popupWindow.setOnTouchListener((view, event) -> {
            // 判断触摸事件是否为抬起事件
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 隐藏popupWindow
                dismiss();
            }
            // 返回true表示已经处理了触摸事件
            return true;
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Height is the display height minus the anchor's visible bottom edge; a 2000px
            // display with an anchor bottom of 300 gives 1700.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Holds the caller's list by reference and never changes selectedPosition after construction.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ItemViewHolder> {

        private final int selectedPosition;
        private List<String> items;
        private final Context context;

        public CategoryAdapter(Context context, List<String> items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
            this.context = context;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView nameTextView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.tv_name);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.nameTextView.setText(items.get(position));
            // Both branches set a colour, because a recycled holder would otherwise keep the
            // colour of the row it showed before.
            if (selectedPosition == position)
                holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.gf8a92f));
            else
                holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.g7e7e7e));

            // The position captured at bind time is the index into the list given to the
            // constructor.
            holder.nameTextView.setOnClickListener(view -> itemClickListener.onItemClick(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_course_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply the list index.
            return position;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
