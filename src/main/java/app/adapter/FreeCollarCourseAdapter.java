/*
 * Shows a RecyclerView list of title strings in which one position is marked as selected,
 * switching the selected image, normal image and triangle marker on each row. Clicks are forwarded
 * to an optional OnItemClickListener. The owner calls setSelectedPosition to move the highlight,
 * which rebinds every row.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class FreeCollarCourseAdapter extends RecyclerView.Adapter<FreeCollarCourseAdapter.FreeCourseHolder> {

    private List<String> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public interface OnItemClickListener{
        void onItemClick(int position, View view);
    }

    class FreeCourseHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        ImageView triangleIv;
        ImageView normalIv;
        ImageView selectedIv;
        RelativeLayout itemLayout;

        public FreeCourseHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.free_collar_course_tv);
            triangleIv = (ImageView) itemView.findViewById(R.id.iv_triangle);
            normalIv = (ImageView) itemView.findViewById(R.id.free_collar_course_normal);
            selectedIv = (ImageView) itemView.findViewById(R.id.free_collar_course_selected);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.free_collar_course_rl);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public FreeCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FreeCourseHolder holder = new FreeCourseHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_free_collar_course, parent, false));
        parent.getContext();
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final FreeCourseHolder holder, final int position) {
        // Both branches set all three images, which a recycled holder needs so it does not keep
        // the previous row's state. The triangle uses INVISIBLE rather than GONE so it keeps its
        // space.
        if(selectedPosition == position){
            holder.selectedIv.setVisibility(View.VISIBLE);
            holder.normalIv.setVisibility(View.GONE);
            holder.triangleIv.setVisibility(View.VISIBLE);
        }else{
            holder.selectedIv.setVisibility(View.GONE);
            holder.normalIv.setVisibility(View.VISIBLE);
            holder.triangleIv.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(items.get(position))) {
            holder.titleTv.setText(items.get(position));
        }

        // The position captured here is the one at bind time. Because setItems and
        // setSelectedPosition rebind every row, it matches the current list after each of those
        // calls. No click is reported while no listener is set.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(position,v);
                }
            }
        });

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The listener may be set before or after binding, because onClick reads the field only when
     * the click happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
