/*
 * Lists bank cards for UnionPay payment, with a bank icon and a bank name per row. getView loads
 * the bank's icon URL into the image view, passing a local drawable chosen by bank code as both
 * the placeholder and the error image. The list given to the constructor is read directly, and a
 * null list yields no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.UnionPay;
import com.prisavan.utils.BankIconMapper;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;

/**
 * 银联支付----银行卡列表
 */
public class UnionPayAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UnionPay> banks;

    public UnionPayAdapter(Context context, ArrayList<UnionPay> banks) {
        this.context = context;
        this.banks = banks;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return banks == null ? 0 : banks.size();
    }

    @Override
    public UnionPay getItem(int i) {
        return banks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            h = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_unionpay_bank, null);
            h.bankImage = (ImageView) convertView.findViewById(R.id.bank_image);
            h.bankNameView = (TextView) convertView.findViewById(R.id.lbl_unionpay_bank_name);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        UnionPay bank = getItem(position);
        // The request is configured on a local variable and only bound to the row's image view in
        // the last step.
        ImageLoadRequest req = ImageLoader2.with(context).load(bank.getIcon());
        // The bank code is trimmed before the lookup, so surrounding spaces do not change which
        // icon is chosen.
        req.placeholder(BankIconMapper.getBankIcon(bank.getBankcode().trim()));
        req.error(BankIconMapper.getBankIcon(bank.getBankcode().trim()));
        req.into(h.bankImage);

        // The name is set on every bind, overwriting the text of a recycled row.
        h.bankNameView.setText(bank.getBankname());
        return convertView;
    }

    class ViewHolder {
        ImageView bankImage;
        TextView bankNameView;
    }


}
