/*
 * Shows invoice application records in a ListView with the time applied, the status, a combined
 * type and project line, and the amount. setReceipts replaces the list. getView maps each record's
 * status code to a label and color, and falls back to the record's remarks when there is no code.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.InvoiceRecordsData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;

import java.util.List;

public class InvoiceRecordsAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Held by reference exactly as passed to setReceipts. A null list gives zero rows through
     * getCount.
     */
    private List<InvoiceRecordsData.GetReceiptlistsBean> receipts;
    private Context context;
    public InvoiceRecordsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setReceipts(List<InvoiceRecordsData.GetReceiptlistsBean> receipts) {
        this.receipts = receipts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return receipts == null ? 0 : receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        if (convertView == null) {
            holder = new InvoiceViewHolder();
            // Inflated with a null parent, so the layout root's params are not resolved against
            // the ListView.
            convertView = inflater.inflate(R.layout.adapter_invoice_records, null);
            holder.time = (TextView) convertView.findViewById(R.id.id_time);//申请时间
            holder.state = (TextView) convertView.findViewById(R.id.id_state);//发票状态
            holder.classOne = (TextView) convertView.findViewById(R.id.id_class_one);//发票类型
            holder.money = (TextView) convertView.findViewById(R.id.id_money);//发票金额
            convertView.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) convertView.getTag();
        }
        //发票状态
        if (null != holder.state) {
            // Red is the default on each bind. Codes "1", "3" and "0" replace it, while "2" keeps
            // it. Setting it first also clears a color left by a recycled row.
            holder.state.setTextColor(context.getResources().getColor(R.color.gff2600));//正子体红色
            if (receipts.get(position).getState() != null) {
                if (receipts.get(position).getState().equals("1")) {
                    holder.state.setTextColor(context.getResources().getColor(R.color.g00c12f));//正子体颜色
                    holder.state.setText("已开票");
                } else if (receipts.get(position).getState().equals("2")) {
                    holder.state.setText("已拒绝");//已拒绝
                } else if (receipts.get(position).getState().equals("3")) {
                    holder.state.setText("待邮寄");//待邮寄
                    holder.state.setTextColor(context.getResources().getColor(R.color.gff7900));//正子体颜色
                } else if (receipts.get(position).getState().equals("0")) {
                    holder.state.setText("待审核");//待审核
                    holder.state.setTextColor(context.getResources().getColor(R.color.gff7900));//正子体颜色
                }
            } else {
                // When there is no status code, the record's remarks are shown, or the fixed
                // unknown label if the remarks are null too.
                if (receipts.get(position).getRemarks() == null) {
                    holder.state.setText("未知");
                } else {
                    holder.state.setText(receipts.get(position).getRemarks());//备注
                }
            }
        }
        //时间
        holder.time.setText(receipts.get(position).getAddtime());
        //融合开票类型
        String strClassOne = receipts.get(position).getReceipttype() + " | " + receipts.get(position).getProject();
        // The type and project are joined with " | ", e.g. type A and project B give "A | B". A
        // null part appears as "null".
        holder.classOne.setText(strClassOne);
        //开票金额
        String strMoney = "￥" + DateStringUtils.formatTwoDecimals(Double.valueOf(Double.parseDouble(receipts.get(position).getSumPrice())));
        // The amount above comes from parsing sumPrice with Double.parseDouble, which throws
        // NumberFormatException for non-numeric text and NullPointerException for null. Every
        // record therefore needs a numeric sum, and the formatted result is prefixed with the yuan
        // sign.
        holder.money.setText(strMoney);

        return convertView;
    }

    /**
     * 发票记录条目视图
     */
    class InvoiceViewHolder{
        TextView time;//时间
        TextView state;//状态
        TextView classOne;//开票类型
        TextView money;//开票金额
    }

}
