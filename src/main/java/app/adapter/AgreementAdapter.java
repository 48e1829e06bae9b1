/*
 * Backs a list of agreements: setAgreements copies the supplied rows into the adapter's own list
 * and refreshes, and getView shows each row's course name and type, opening the agreement detail
 * screen when the row is tapped.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/*
 *协议管理列表 AgreementAdapter
 */
public class AgreementAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and only replaced in place by setAgreements, so the caller's list can
     * change later without affecting what is shown.
     */
    private List<MyAgreement> list = new ArrayList<>();
    private Context context;

    public AgreementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.signe_fragment_adapter_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up again on every bind, so the holder only carries them from one lookup
        // to the next use.
        holder.titleText = convertView.findViewById(R.id.agreement_title_tv);
        // The title is the course name immediately followed by the course type, with no separator.
        holder.titleText.setText(list.get(position).getCoursename() + list.get(position).getCoursetype());
        holder.itemLayout=convertView.findViewById(R.id.signe_rl);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement id is read when the row is tapped, using the position captured for
                // this bind.
                Intent intent=new Intent(context, SignAgreementDetailsActivity.class);
                intent.putExtra("Agreementid",list.get(position).getAgreementid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Clears before copying so a repeated call replaces the rows instead of appending to them.
     */
    public void setAgreements(List<MyAgreement> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView titleText;
        private RelativeLayout itemLayout;
    }
}
