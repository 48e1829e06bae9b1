/*
 * Shows courses as icon tiles with titles. When source is "MyCourseActivityNew", a tile also shows
 * either the remaining days or a status label, and its icon is greyed out for courses not opened
 * or due for renewal unless isUpdate is "1". Taps go to an optional listener along with the
 * position and model. The constructor copies the given list into the adapter's own list, and
 * context is taken from the parent in onCreateViewHolder.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.view.SelectNetWorkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter3 extends RecyclerView.Adapter<MyCourseAdapter3.MyCourseHolder> {

    /**
     * Filled by copying in the constructor, so later changes to the caller's list are not seen;
     * passing null makes addAll throw.
     */
    private List<MyCourseNewModel> courses = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    /**
     * Compared only against "MyCourseActivityNew"; any other value, null included, hides both
     * labels.
     */
    private String source;

    /**
     * Gets the tapped view, its adapter position and the matching model.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,int position,MyCourseNewModel model);
    }

    public MyCourseAdapter3(List<MyCourseNewModel> courses, String source) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.source = source;
    }

    @Override
    public MyCourseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Kept for inflation; nothing else in this class uses it.
        context = viewGroup.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.com_mycourse_icon_item, viewGroup, false);
        return new MyCourseHolder(rootView);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (courses != null) {
            return courses.size();
        } else {
            return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyCourseHolder viewHolder, int position) {
        // A saturation of 0 turns the matrix into a greyscale filter, which is built anew on every
        // bind.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(matrix);
        MyCourseNewModel model = courses.get(position);
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if(listener!=null){
                    listener.onItemClick(v,position,model);
                }
            }
        });
        viewHolder.icon.setImageUrl(model.getIcon(), App.imageLoader);
        viewHolder.titleText.setText(model.getTitle());

        if ("MyCourseActivityNew".equals(source)) {
            // For isBuy, "1" means bought, "0" means not opened and "2" means renewal. The filter
            // is cleared first, so a recycled icon does not stay grey.
            viewHolder.icon.setColorFilter(null);
            if ("1".equals(model.getIsBuy())) {//已购买
                viewHolder.statusText.setVisibility(View.GONE);
                viewHolder.restDaysText.setVisibility(View.VISIBLE);
                // Shows the remaining days between "剩余" and "天".
                viewHolder.restDaysText.setText("剩余" + model.getRestDay() + "天");
            } else if ("0".equals(model.getIsBuy())) {//未开通
                viewHolder.restDaysText.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText("未开通");
                // Courses flagged with isUpdate "1" keep full colour even though they are not
                // opened.
                if (!"1".equals(model.getIsUpdate())) {
                    viewHolder.icon.setColorFilter(grayColorFilter);
                }
            } else if ("2".equals(model.getIsBuy())) {//续费
                viewHolder.restDaysText.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText("续费");
                if (!"1".equals(model.getIsUpdate())) {
                    viewHolder.icon.setColorFilter(grayColorFilter);
                }
            } else {
                // Other isBuy values keep the space of the days label but remove the status label.
                viewHolder.icon.setColorFilter(null);
                viewHolder.restDaysText.setVisibility(View.INVISIBLE);
                viewHolder.statusText.setVisibility(View.GONE);
            }
        } else {
            // Outside that screen both labels are hidden but still take up space.
            viewHolder.statusText.setVisibility(View.INVISIBLE);
            viewHolder.restDaysText.setVisibility(View.INVISIBLE);
        }
    }

    class MyCourseHolder extends RecyclerView.ViewHolder {

        private SelectNetWorkImage icon;
        private TextView titleText;
        private TextView statusText;
        private TextView restDaysText;
        private RelativeLayout rootLayout;

        public MyCourseHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.image_snwi);
            titleText = view.findViewById(R.id.subject_tv);
            restDaysText = view.findViewById(R.id.tips_tv);
            statusText = view.findViewById(R.id.tips_btn_tv);
            rootLayout = view.findViewById(R.id.mycourse_icon_rl);
        }
    }
}
