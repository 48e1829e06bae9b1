/*
 * Binds micro-class entries to a RecyclerView. Each row shows a cover image or a fallback picture,
 * a title, a combined learner count, and a duration label that is hidden when the length is zero.
 * setMicroClasses replaces the whole list, and row clicks go to a single listener that has to be
 * registered before any row can be tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.TestTipsImageView;
import com.prisavan_health.R;

import java.util.ArrayList;

public class MicroClassAdapter extends RecyclerView.Adapter<MicroClassAdapter.MicroClassViewHolder> {
    private ArrayList<HomepageMicroClass>  microClasses;
    private Context context;
    private OnItemClickListener listener;

    public MicroClassAdapter(Context context) {
        this.context = context;
    }

    public void setMicroClasses(ArrayList<HomepageMicroClass> microClasses) {
        this.microClasses = microClasses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return microClasses == null ? 0 : microClasses.size();
    }

    @Override
    public MicroClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bktk_micro_class, parent, false);
        return new MicroClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MicroClassViewHolder holder, int position) {
        HomepageMicroClass hmc = microClasses.get(position);
        if (hmc.getVerticalCover() != null) {
            holder.iconView.setImageUrl(hmc.getVerticalCover(), App.imageLoader);
        } else {
            holder.iconView.setImageResource(R.mipmap.default_error);
        }
        // The listener is called without a null check, so a tap before setOnItemClickListener
        // throws. The position passed is the one at bind time.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClick(v, position);
        });
        if (hmc.getTitle() != null) {
            holder.titleView.setText(hmc.getTitle());
        }
        // The sum is turned into a string so setText shows the number instead of treating an int
        // as a resource id; for example, 120 and 35 show "155".
        holder.numView.setText((hmc.getFictLearnNum() + hmc.getPlayNum()) + "");
        // The string is parsed and scaled by 1000 before formatting, so "90" reaches formatMinSec
        // as 90000. A null or non-numeric value throws here.
        if (hmc.getTimelength().equals("0")) {
            holder.durationView.setVisibility(View.GONE);
        } else {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(TimeUtils.formatMinSec(Long.valueOf(hmc.getTimelength()) * 1000));
        }
        // Both branches set all four paddings, so a recycled holder never keeps the other side's
        // 20-pixel padding: odd positions get it on the left, even ones on the right.
        if (position % 2 == 1) {
            holder.itemView.setPadding(20, 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 20, 0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MicroClassViewHolder extends RecyclerView.ViewHolder {
        private TextView durationView;
        private TextView numView;
        private TestTipsImageView iconView;
        private TextView titleView;

        public MicroClassViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.item_homepage_microclass_icon);
            titleView = view.findViewById(R.id.item_homepage_microclass_titletv);
            numView = view.findViewById(R.id.id_tv_study_num);
            durationView = view.findViewById(R.id.video_times);
        }
    }
}
