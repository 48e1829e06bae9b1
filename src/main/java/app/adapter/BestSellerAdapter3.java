/*
 * Binds a list of best-seller beans to RecyclerView rows, each showing a cover image and a title
 * and reporting clicks to an optional listener. setItems stores the list and triggers a full
 * refresh. getItemCount treats a null list as empty, so the adapter can be attached before data
 * arrives. onCreateViewHolder inflates a row whose holder looks up its two views once, and
 * onBindViewHolder then fills them for each position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.BestSellerBean;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.List;

/**
 * 精品畅销适配器
 */
public class BestSellerAdapter3 extends RecyclerView.Adapter<BestSellerAdapter3.BestSellerViewHolder> {

    // 数据源
    private List<BestSellerBean> items;
    // 上下文
    private Context context;
    // 点击监听事件
    private BestSellerClickListener itemClickListener = null;

    public BestSellerAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView asks for no bindings before setItems
        // supplies data.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list only show
     * after another refresh.
     */
    public void setItems(List<BestSellerBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BestSellerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tfw_best_seller, parent, false);
        return new BestSellerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BestSellerViewHolder holder, int position) {

        // 获取对象
        final BestSellerBean bean = items.get(position);

        // 异步设置图标
        ImageLoader2.with(context).load(bean.getCoverUrl()).into(holder.coverView);
        // 设置标题
        holder.titleView.setText(bean.getTitle());
        // 添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, not when the row is bound, so a
                // listener set after binding still receives clicks.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, bean);
                }
            }
        });
    }

    public void setOnItemClickListener(BestSellerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class BestSellerViewHolder extends RecyclerView.ViewHolder {

        private RoundAnyImageView coverView;
        private TextView titleView;

        public BestSellerViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.item_homepage_icon);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }

    public interface BestSellerClickListener {
        void onItemClick(View v, BestSellerBean bean);
    }
}
