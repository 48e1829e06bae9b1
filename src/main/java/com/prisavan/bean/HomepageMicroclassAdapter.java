/*
 * RecyclerView adapter that shows HomepageMicroClass items, each as a cover image, a title and a
 * learner count. onCreateViewHolder inflates the item layout, and the ViewHolder looks up its
 * three views once. onBindViewHolder then fills those views from the list entry at that position
 * and sets padding by position parity. Clicks go to the OnItemClickListener given to
 * setOnItemClickListener, which must be set before any item is clicked.
 */
package com.prisavan.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.ArrayList;

public class HomepageMicroclassAdapter extends RecyclerView.Adapter<HomepageMicroclassAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as passed in rather than copied, so changes to the caller's list appear once the
     * adapter is notified.
     */
    private ArrayList<HomepageMicroClass> mlist;
    private OnItemClickListener mItemClickListener;

    public HomepageMicroclassAdapter(Context context, ArrayList<HomepageMicroClass> list) {
        this.context = context;
        this.mlist = list;
    }


    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        HomepageMicroClass hmc = mlist.get(position);
        if (hmc.getCover() != null) {
            // Loads the cover URL through the shared App.imageLoader; a null cover leaves the
            // image view as it was.
            holder.imageView.setImageUrl(hmc.getCover(), App.imageLoader);
        }

        // The lambda captures the position at bind time; if no listener was set, a click throws
        // NullPointerException.
        holder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(v, position));

        if (hmc.getTitle() != null) {
            holder.titleiv.setText(hmc.getTitle());
        }

        // Shows getFictLearnNum() + getPlayNum() as text through String.valueOf.
        holder.membersiv.setText(String.valueOf(hmc.getFictLearnNum()+ hmc.getPlayNum()));
        // Odd positions get 20 px of left padding and even ones 20 px of right padding, so
        // position 0 pads on the right and position 1 on the left.
        if (position % 2 == 1) {
            holder.itemView.setPadding(20, 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 20, 0);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot set to false applies the parent's layout params while
        // leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class, parent, false);

        return new ViewHolder(itemView);
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the three views once at creation so that binding does not repeat the findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private HomePageViewImageView imageView;
        private TextView titleiv, membersiv;

        public ViewHolder(@NonNull View view) {
            super(view);
            imageView = (HomePageViewImageView) view.findViewById(R.id.item_homepage_microclass_icon);
            titleiv = (TextView) view.findViewById(R.id.item_homepage_microclass_titletv);
            membersiv = (TextView) view.findViewById(R.id.item_homepage_microclass_studynumtv);
        }
    }


}
