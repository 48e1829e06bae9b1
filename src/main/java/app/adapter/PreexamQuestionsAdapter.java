/*
 * Shows pre-exam question rows whose layout depends on a mode fixed at construction. Mode 1 fills
 * the title, the progress bar and the study count. Mode 2 hides the progress bar. Mode 3 also
 * hides the lock icon and shows the go icon. Other modes leave the inflated row as the layout
 * defines it. Rows are reused through a PreexamViewHolder kept in the view tag.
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

import com.prisavan.bean.PreexamQuestionsListContentData;
import com.prisavan_health.R;

import java.util.List;

/**
 * feed流适配器
 */
public class PreexamQuestionsAdapter extends BaseAdapter {

    private List<PreexamQuestionsListContentData> items;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor, so every reused row was drawn in the same mode.
     */
    private int mode = 0;

    public PreexamQuestionsAdapter(int mode, List<PreexamQuestionsListContentData> stage5Items, Context context) {
        this.items = stage5Items;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list shows no rows.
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
        PreexamViewHolder viewHolder;
        if (view == null) {
            viewHolder = new PreexamViewHolder();
            // Inflated with a null parent, so root layout attributes of the item layout are not
            // applied.
            view = inflater.inflate(R.layout.adapter_question_preexam_content, null);
            viewHolder.titleText = view.findViewById(R.id.id_tv_title);
            viewHolder.progressBar = view.findViewById(R.id.id_progress);
            viewHolder.numberText = view.findViewById(R.id.id_tv_number);
            viewHolder.lockIcon = view.findViewById(R.id.id_img_lock);
            viewHolder.goIcon = view.findViewById(R.id.id_img_go);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PreexamViewHolder) view.getTag();
        }
        if (mode == 1) {
            PreexamQuestionsListContentData data = items.get(i);
            viewHolder.titleText.setText(data.getTitle());
            viewHolder.progressBar.setProgress(data.getPro());
            // The study count shares the number view that other feeds use for their own numbers.
            viewHolder.numberText.setText(data.getStudyPeople());
        } else if (mode == 2) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.titleText.setText(items.get(i).getTitle());
            viewHolder.numberText.setText(items.get(i).getStudyPeople());

        }else if (mode == 3) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.titleText.setText(items.get(i).getTitle());
            viewHolder.numberText.setText(items.get(i).getStudyPeople());
            // Mode 3 swaps the lock icon for the go icon. Because the mode never changes, these
            // visibilities need no reset on reuse.
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.goIcon.setVisibility(View.VISIBLE);

        }

        return view;
    }

    class PreexamViewHolder {
        TextView titleText;
        ProgressBar progressBar;
        TextView numberText;
        ImageView lockIcon;
        ImageView goIcon;

    }
}
