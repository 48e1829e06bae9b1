/*
 * Shows the avatars of a helper list in a RecyclerView, with each row holding one circular network
 * image. setHelpPeople swaps in the list by reference and refreshes all rows. Entries flagged by
 * isShowIcon load their icon URL, and the others get a fixed placeholder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

/**
 * 描  述：助力人数适配器
 */
public class HelpPeopleAdapter  extends RecyclerView.Adapter<HelpPeopleAdapter.HelpPeopleViewHolder>  {

    private List<CommodityDetails.freeGetHelpListBean> helpPeople;
    private Context context;

    public void setHelpPeople(List<CommodityDetails.freeGetHelpListBean> helpPeople) {
        this.helpPeople = helpPeople;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setHelpPeople is called, or after it is given null, the list has no rows.
        return helpPeople == null ? 0 : helpPeople.size();
    }

    @Override
    public HelpPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_help_people_number,parent, false);
        return new HelpPeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpPeopleViewHolder holder, int position) {
        CommodityDetails.freeGetHelpListBean people = helpPeople.get(position);

        // Clearing the bitmap first keeps a recycled holder from showing the previous person's
        // avatar while the new one loads.
        holder.avatar.setImageBitmap(null);
        if(people.isShowIcon()){
            holder.avatar.setImageUrl(people.getIcon(), App.imageLoader);

        }else {
            // Entries without a visible icon get an empty URL plus a default image resource.
            holder.avatar.setImageUrl("", App.imageLoader);
            holder.avatar.setDefaultImageResId(R.mipmap.dialog_help_no_people);
        }




    }

    class HelpPeopleViewHolder extends RecyclerView.ViewHolder {

        private CircleNetworkImage avatar ;

        public HelpPeopleViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.id_help_people_one);
        }
    }
}
