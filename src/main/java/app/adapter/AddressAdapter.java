/*
 * Shows the Address list on AddAddressActivity as rows. Each row has a default check box, the
 * contact name with a masked mobile number, and the full address. getView inflates a row once and
 * keeps its child views in an AddressViewHolder stored as the view's tag, so reused rows skip
 * findViewById. Each row's change button opens AddNewAddressActivity for a result with request
 * code 1. It passes the address as JSON, isAddAddress set to false, and the activity's fromPage
 * value.
 */
package app.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.activities.AddAddressActivity;
import com.prisavan.activities.AddNewAddressActivity;
import com.prisavan.bean.Address;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 地址适配器
 */
public class AddressAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept. A null list gives an empty view because getCount then
     * returns 0.
     */
    private ArrayList<Address> addresses;
    /**
     * Typed as AddAddressActivity, not a plain Context, because the click handler reads its
     * fromPage field and starts the edit screen for a result on it.
     */
    private AddAddressActivity activity;

    public AddressAdapter(AddAddressActivity activity, ArrayList<Address> addresses) {
        this.addresses = addresses;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with an address if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AddressViewHolder viewHolder ;
        if (convertView == null) {
            viewHolder = new AddressViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_my_address,parent,false);
            viewHolder.defaultCheck = view.findViewById(R.id.item_address_check);
            viewHolder.nameAndPhone = view.findViewById(R.id.name_and_phone_tv);
            viewHolder.completeAddress = view.findViewById(R.id.complete_address_tv);
            viewHolder.changeButton = view.findViewById(R.id.change_address);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (AddressViewHolder) view.getTag();
        }

        final Address address = (Address) getItem(position);
        // TextUtils.equals compares the flag as text. Only the exact string "1" checks the box,
        // and a null flag leaves it unchecked. Both branches set the state so a reused row never
        // keeps the previous row's check.
        if (TextUtils.equals("1", address.getIsdefault())) {
            viewHolder.defaultCheck.setChecked(true);
        } else {
            viewHolder.defaultCheck.setChecked(false);
        }
        // Name and number are separated by three spaces. The mobile goes through
        // DateStringUtils.maskPhone with 4 as its second argument.
        viewHolder.nameAndPhone.setText(address.getLinkman() + "   "+ DateStringUtils.maskPhone(address.getMobile(),4));
        // Province, city, county and street are joined with no separators.
        viewHolder.completeAddress.setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
        viewHolder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final local address lets the listener send this row's item, serialized by
                // Gson under the key changeaddress.
                activity.startActivityForResult(new Intent(activity,AddNewAddressActivity.class).putExtra("changeaddress",new Gson().toJson(address))
                        .putExtra("isAddAddress",false).putExtra("frompage",activity.fromPage),1);
            }
        });
        return view;
    }


    class AddressViewHolder {
        private CheckBox defaultCheck;
        private TextView nameAndPhone;
        private TextView completeAddress;
        private TextView changeButton;
    }
}
