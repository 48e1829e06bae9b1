/*
 * Binds service package items to a RecyclerView. Each row shows an activity tag, a discount label
 * and a duration in months. onBindViewHolder shows the 秒杀 tag for isActivity "1" or "2" and hides
 * it otherwise, then draws the discount and months. Clicks on a row's container pass the bound
 * position to the listener set through setOnItemClickListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.SelectServices;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;

import java.util.List;

/**
 * 选择服务适配器
 */
public class SelectServicesAdapter extends RecyclerView.Adapter<SelectServicesAdapter.SelectServicesViewHolder> {
    /**
     * getItemCount reads its size directly, so the list must not be null.
     */
    private List<SelectServices.ListBean> beans;//商品套餐集合 列表
    private OnItemClickListener listener; // 点击

    public SelectServicesAdapter(List<SelectServices.ListBean> beans) {
        this.beans = beans;
    }

    /**
     * Needs to be set before the first click, because the click lambda calls the listener
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public SelectServicesAdapter.SelectServicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parent.getContext();
        // Inflated against parent without attaching, since RecyclerView attaches the view itself.
        return new SelectServicesAdapter.SelectServicesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.com_select_services_one_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Item count comes straight from beans.size().
        return beans.size();
    }

    @Override
    public void onBindViewHolder(SelectServicesViewHolder holder, int position) {
        SelectServices.ListBean resultBean = beans.get(position);
        // A null item skips only the tag switch; the discount lines below still read from the
        // list. getIsActivity must not return null, as a switch on a null String throws.
        if (resultBean != null) {
            switch (resultBean.getIsActivity()){
                case "0":
                    holder.activityTag.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.activityTag.setVisibility(View.VISIBLE);
                    holder.activityTag.setText("秒杀");
                    break;
                case "2":
                    holder.activityTag.setVisibility(View.VISIBLE);
                    holder.activityTag.setText("秒杀");
                    break;
                default:
                    holder.activityTag.setVisibility(View.GONE);
                    break;
            }
        }
        holder.rebateText.setVisibility(View.VISIBLE);
        // Only row 0 compares its discount with 10. Below 10, the label shows the formatOneDecimal
        // text followed by 折. At 10 or more, the label is hidden and only the months appear. Every
        // later row shows the label whatever its value.
        if (position == 0){
            // Rows may be reused, so visibility is reset to VISIBLE before this check.
            if (Double.parseDouble(beans.get(0).getDiscount())<10){
                //打折
                holder.container.setVisibility(View.VISIBLE);
                holder.rebateText.setText(DateStringUtils.formatOneDecimal(Double.parseDouble(beans.get(0).getDiscount()))+"折");
                holder.timeText.setText(beans.get(0).getExpirationDate()+"个月");
            }else {
                //不打折
                holder.rebateText.setVisibility(View.GONE);
                holder.timeText.setText(beans.get(0).getExpirationDate()+"个月");
            }
        }else {
            // getDiscount must parse as a double here, or parseDouble throws.
            holder.rebateText.setText(DateStringUtils.formatOneDecimal(Double.parseDouble(beans.get(position).getDiscount()))+"折");
            holder.timeText.setText(beans.get(position).getExpirationDate()+"个月");
        }
        //添加点击事件
        holder.container.setOnClickListener(view -> {
            // Passes the position captured at bind time. If items move without a rebind, it can
            // differ from the row's current adapter position.
            listener.onItemClick(view,position);
        });

    }

    /**
     * Holds the row's click container, duration, discount label and activity tag, looked up once
     * per inflated view.
     */
    public class SelectServicesViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView timeText;
        private TextView rebateText;
        private TextView activityTag;

        public SelectServicesViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.select_services_l);
            timeText = view.findViewById(R.id.select_services_time);
            rebateText = view.findViewById(R.id.select_services_rebate);
            activityTag = view.findViewById(R.id.isactivity_tv);
        }
    }
}
