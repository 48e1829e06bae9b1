/*
 * Shows question-bank rows whose content depends on a mode fixed at construction. Mode 1 fills the
 * title, the progress bar and a number. Modes 2 and 3 hide the progress bar and set the lock
 * icon's background to another image. Any other mode leaves the inflated row as the layout defines
 * it. Rows are reused through a view holder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan_health.R;

import java.util.List;

/**
 * 高频题feed流适配器
 */
public class HighFrequencyAdapter extends BaseAdapter {

    private List<HighFrequencyListContentData> items;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor. Only 1, 2 and 3 change what a row shows.
     */
    private int mode = 0;

    public HighFrequencyAdapter(int mode, List<HighFrequencyListContentData> stage5Items, Context context) {
        this.items = stage5Items;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HighFrequencyViewHolder viewHolder;
        if (view == null) {
            viewHolder = new HighFrequencyViewHolder();
            // Inflated with a null parent, so root attributes such as the height in the item
            // layout are not applied.
            view = inflater.inflate(R.layout.adapter_question_bank_content, null);
            viewHolder.titleText = view.findViewById(R.id.id_tv_title);
            viewHolder.progressBar = view.findViewById(R.id.id_progress);
            viewHolder.numberText = view.findViewById(R.id.id_tv_number);
            viewHolder.lockIcon = view.findViewById(R.id.id_img_lock);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HighFrequencyViewHolder) view.getTag();
        }
        // Mode never changes, so every reused row was drawn in this same mode. That is why mode 1
        // need not restore a progress bar that the other modes hide.
        if (mode == 1) {
            HighFrequencyListContentData data = items.get(i);
            viewHolder.titleText.setText(data.getTitle());
            // ProgressBar clamps the value to its range, so a getPro result above the bar's max
            // shows as full.
            viewHolder.progressBar.setProgress(data.getPro());
            viewHolder.numberText.setText(data.getNumber());
        }else if (mode == 2) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.titleText.setText(items.get(i).getTitle());
            viewHolder.numberText.setText(items.get(i).getNumber());
            // Modes 2 and 3 draw identical rows.
            viewHolder.lockIcon.setBackgroundResource(R.mipmap.more_examin);

        }else if (mode == 3) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.titleText.setText(items.get(i).getTitle());
            viewHolder.numberText.setText(items.get(i).getNumber());
            viewHolder.lockIcon.setBackgroundResource(R.mipmap.more_examin);

        }

        return view;
    }

    class HighFrequencyViewHolder {
        TextView titleText;
        ProgressBar progressBar;
        TextView numberText;
        ImageView lockIcon;

    }
}
