/*
 * Lists the agreements the user has not yet signed, one row per agreement showing its course name
 * followed by its course type. Tapping a row opens the signing screen with two extras: the
 * agreement serialized to JSON by Gson, and its course id. The adapter owns its list, and
 * setAgreements copies the given entries into it and redraws.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UnsignedAgreementAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty and is never replaced, only cleared and refilled, so the count stays zero until
     * setAgreements runs.
     */
    private List<MyAgreement> agreements = new ArrayList<>();

    public UnsignedAgreementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return agreements.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the agreement.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgreementViewHolder holder;
        if (convertView == null) {
            holder = new AgreementViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.not_signe_fragment_adapter_item, parent,
                    false);
            convertView.setTag(holder);
        } else {
            holder = (AgreementViewHolder) convertView.getTag();
        }

        holder.titleView = (TextView) convertView.findViewById(R.id.agreement_title_tv);
        holder.moduleLayout = (RelativeLayout) convertView.findViewById(R.id.not_signe_rl);
        holder.titleView.setText(agreements.get(position).getCoursename() + agreements.get(position).getCoursetype());

        // The handler is set again on each bind, so a reused row opens the agreement at its
        // current position. The list is read at click time, so if the list changed after binding,
        // the click opens whatever now sits at that position.
        holder.moduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAgreement myAgreement = agreements.get(position);
                Intent intent = new Intent(context, SignAnAgreementActivity.class);
                // The full agreement is passed as a JSON string under "myAgreement", and the
                // course id is passed separately under "courseId". Because the stored context
                // starts the activity directly, it must be an Activity or the start needs a
                // new-task flag.
                intent.putExtra("myAgreement", new Gson().toJson(myAgreement));
                intent.putExtra("courseId", myAgreement.getCourseid());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void setAgreements(List<MyAgreement> agreements) {
        // Clearing first makes this a full replacement rather than an append. The argument must be
        // non-null for addAll.
        this.agreements.clear();
        this.agreements.addAll(agreements);
        notifyDataSetChanged();
    }

    class AgreementViewHolder {
        private RelativeLayout moduleLayout;
        private TextView titleView;
    }
}
