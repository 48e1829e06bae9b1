/*
 * Binds chapter-study records into RecyclerView rows, each showing a rotating background image, a
 * title, a unit count, the study progress and a study button. setChapters copies the caller's list
 * into the adapter's own list and redraws every row. onCreateViewHolder records the parent's
 * Context, which onBindViewHolder then uses to look up the button's drawable and text color.
 * Button taps go to the single OnContinueClickListener along with the chapter id.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ChapterStudyInfo;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterStudyAdapter2 extends RecyclerView.Adapter<ChapterStudyAdapter2.ViewHolder> {
    private Context context;
    private List<ChapterStudyInfo> chapters = new ArrayList<>();
    /**
     * Shared by every instance; onBindViewHolder picks one entry by the row position modulo 3.
     */
    private static int[] bgResIds = new int[]{R.mipmap.chapter_list_item1_bg, R.mipmap.chapter_list_item2_bg, R.mipmap.chapter_list_item3_bg};


    private OnContinueClickListener listener = null;

    @Override
    public int getItemCount() {
        return this.chapters.size();
    }


    /**
     * Copies the entries, so later changes to the caller's list show only after another call; a
     * null argument makes addAll throw.
     */
    public void setChapters(List<ChapterStudyInfo> chapters) {
        this.chapters.clear();
        this.chapters.addAll(chapters);
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder's resource lookups, which works because RecyclerView always
        // creates a holder before it binds one.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChapterStudyInfo chapter = chapters.get(position);
        // 背景位图
        if (position % 3 == 0) {
            holder.icon.setImageResource(bgResIds[0]);
        } else if (position % 3 == 1) {
            holder.icon.setImageResource(bgResIds[1]);
        } else {
            holder.icon.setImageResource(bgResIds[2]);
        }

        // Falls back to the full title when the short title is null or empty.
        String title = !TextUtils.isEmpty(chapter.getShortTitle()) ? chapter.getShortTitle() : chapter.getTitle();
        holder.titleView.setText(title);
        holder.chapterNumberView.setText("共" + chapter.getTotalUnit() + "章 ｜");
        // A rate of zero gives the not-started style; any other value, e.g. 35, shows "已学习35%"
        // with the continue style.
        if (chapter.getStudyRate() != 0) {
            holder.percentageView.setText("已学习" + chapter.getStudyRate() + "%");
            holder.studyButton.setBackground(context.getResources().getDrawable(R.drawable.shape_commodity_details_joinvip_btn));
            holder.studyButton.setTextColor(context.getResources().getColor(R.color.gffffff));
            holder.studyButton.setText("继续学习");
        } else {
            holder.percentageView.setText("未学习");
            holder.studyButton.setBackground(context.getResources().getDrawable(R.drawable.shape_fc2_commodity_details_btn));
            holder.studyButton.setTextColor(context.getResources().getColor(R.color.gfdc936));
            holder.studyButton.setText("马上学习");
        }

        // 开始学习/继续学习的监听
        holder.studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinueClick(v, chapter.getId());
                }
            }
        });
    }


    public void setListener(OnContinueClickListener listener) {
        this.listener = listener;
    }

    public interface OnContinueClickListener {
        void onContinueClick(View view, String id);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView chapterNumberView;
        TextView percentageView;
        TextView studyButton;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            titleView = view.findViewById(R.id.item_chaptername);
            chapterNumberView = view.findViewById(R.id.item_chapterNumber);
            percentageView = view.findViewById(R.id.item_chapterPercentage);
            studyButton = view.findViewById(R.id.item_study);
        }
    }
}
