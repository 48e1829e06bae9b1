/*
 * Shows a list of chapter units, each row with its title, its question count and a selection
 * marker, and lets the user toggle a unit's selection by tapping its row. The selection is stored
 * in each ChapterUnti's has flag, so the list given to setChapters is both read and written. bind
 * draws the marker from the flag, and toggleSelect flips the flag and redraws the same row at
 * once. setChapters must run before rows can appear, because the list starts out null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.ChapterUnti;
import com.prisavan_health.R;

import java.io.Serializable;
import java.util.List;

public class ChapterStudyAdapter extends BaseAdapter {

    private Context context;
    private List<ChapterUnti> chapters;


    public ChapterStudyAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getCount() {
        // The list is null until setChapters runs, so the list shows no rows rather than failing.
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return chapters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ChapterHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_study_knowpoint, viewGroup, false);
            holder = new ChapterHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChapterHolder) convertView.getTag();
        }
        holder.bind(chapters.get(i).getTitle(), chapters.get(i).getUnitQuestionNum() + "", i);

        final ChapterHolder finalHolder = holder;
        // The listener is set again on every bind, so a recycled row toggles the position it shows
        // now, not the one it was first built for.
        holder.itemLayout.setOnClickListener(v -> finalHolder.toggleSelect(i));
        return convertView;
    }

    class ChapterHolder implements Serializable {
        private RelativeLayout itemLayout;
        private TextView titleView, numView;
        private TextView selectBg, selectRound;

        public ChapterHolder(View view) {
            titleView = view.findViewById(R.id.title_tv);
            itemLayout = view.findViewById(R.id.item_rv);
            numView = view.findViewById(R.id.num_tv);
            selectBg = view.findViewById(R.id.select_bg);
            selectRound = view.findViewById(R.id.select_round);
        }

        public void bind(String title, String num, int i) {
            // A null or empty title leaves whatever text the row already shows.
            if (title != null && !"".equals(title)) {
                titleView.setText(title);
            }
            if (num != null && !"".equals(num)) {
                // For example, a count of 12 shows as 共12题.
                numView.setText("共" + num + "题");
            }
            //刷新选中状态
            if (chapters.get(i).isHas()) {
                selectRound.setVisibility(View.VISIBLE);
                selectBg.setBackground(context.getResources().getDrawable(R.drawable.adapter_study_selected));
            } else {
                selectRound.setVisibility(View.GONE);
                selectBg.setBackground(context.getResources().getDrawable(R.drawable.adapter_study_select));
            }
        }

        /**
         * Flips the unit's has flag and updates the marker in place without notifyDataSetChanged,
         * so only this row redraws. Later binds read the flag back.
         */
        public void toggleSelect(int index) {
            if (chapters.get(index).isHas()) {
                selectRound.setVisibility(View.GONE);
                selectBg.setBackground(context.getResources().getDrawable(R.drawable.adapter_study_select));
                chapters.get(index).setHas(false);
            } else {
                selectRound.setVisibility(View.VISIBLE);
                selectBg.setBackground(context.getResources().getDrawable(R.drawable.adapter_study_selected));
                chapters.get(index).setHas(true);
            }
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws. Toggles later write into
     * the caller's own ChapterUnti objects.
     */
    public void setChapters(List<ChapterUnti> units) {
        chapters = units;
        notifyDataSetChanged();
    }
}
