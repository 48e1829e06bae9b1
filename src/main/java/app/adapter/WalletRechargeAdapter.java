/*
 * Binds wallet recharge options to a RecyclerView. Each row shows the option title and a price
 * formatted to two decimals inside the set_money string. Clicks and long clicks are forwarded to
 * an ItemClickListener set by the caller.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.RechargeCoin;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;

import java.util.List;

public class WalletRechargeAdapter extends RecyclerView.Adapter<WalletRechargeAdapter.WalletViewHolder> {
    /**
     * Set from the parent in onCreateViewHolder, which RecyclerView runs before any bind, and then
     * used to load the price format string.
     */
    private Context context;
    private List<RechargeCoin> recharges;

    public WalletRechargeAdapter(List<RechargeCoin> recharges) {
        this.recharges = recharges;
    }

    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int i) {
        holder.coinTv.setText(recharges.get(i).getTitle());
        // The price is passed through DateStringUtils.formatTwoDecimals, then inserted into the
        // set_money format string.
        holder.priceTv.setText(String.format(context.getString(R.string.set_money), DateStringUtils.formatTwoDecimals(recharges.get(i).getPrice())));
        // The click passes the bound position. itemListener must be set before the first tap,
        // because it is called without a null check.
        holder.itemView.setOnClickListener(v -> itemListener.onItemClick(v, i));
        holder.itemView.setOnLongClickListener(v -> {
            itemListener.onItemLongClick(v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // One row per recharge option, with no header or footer.
        return recharges.size();
    }

    @NonNull
    @Override
    public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.my_wallet_adapter_item, viewGroup, false);
        WalletViewHolder vh = new WalletViewHolder(v);
        return vh;
    }

    class WalletViewHolder extends RecyclerView.ViewHolder {
        private TextView coinTv, priceTv;

        public WalletViewHolder(@NonNull View v) {
            super(v);
            priceTv = v.findViewById(R.id.price_tv);
            coinTv = v.findViewById(R.id.school_currency_tv);
        }
    }

    /**
     * recycle view item 点击监听
     */
    public interface ItemClickListener {

        /**
         * Receives the tapped view and its adapter position.
         */
        void onItemClick(View v, int position);

        void onItemLongClick(View v);
    }

    // 接口实例
    private ItemClickListener itemListener;

    // 接口set方法
    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
