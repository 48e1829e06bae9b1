/*
 * Lists lessons in a ListView, each row showing the lesson name with a play icon. The lesson whose
 * check flag is set is highlighted with another text color and a playing icon. The list is given
 * once in the constructor and held as is, and getView recycles rows through a holder stored in the
 * view tag. Indicator, buy and divider views end up hidden on every row, so only the title and
 * icon vary between rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.RecommendAGoodLessonFirstLevelBean;
import com.prisavan_health.R;

import java.util.List;

/**
 * 所有课程的适配器
 */
public class LessonListAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendAGoodLessonFirstLevelBean.Fst> lessons;

    public LessonListAdapter(Context context, List<RecommendAGoodLessonFirstLevelBean.Fst> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list instead of throwing.
        return lessons != null ? lessons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LessonViewHolder holder;

        if (convertView == null) {
            holder = new LessonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);

            holder.titleView = convertView.findViewById(R.id.childChildTV);
            holder.playIcon = convertView.findViewById(R.id.play_tv);
            ImageView lockIv = convertView.findViewById(R.id.lock_iv);
            holder.indicateView = convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyView = convertView.findViewById(R.id.buy_tv);
            holder.dividerView = convertView.findViewById(R.id.xialine);

            convertView.setTag(holder);
        } else {
            holder = (LessonViewHolder) convertView.getTag();
        }

        RecommendAGoodLessonFirstLevelBean.Fst child = (RecommendAGoodLessonFirstLevelBean.Fst) getItem(position);

        holder.titleView.setText(child.getName());
        // The default color is set on every bind so that a recycled row which was highlighted does
        // not keep the highlight color.
        holder.titleView.setTextColor(context.getResources().getColor(R.color.e2e2e2));
        holder.indicateView.setVisibility(View.GONE);
        holder.dividerView.setVisibility(View.GONE);

        // Checked lessons get the highlight color and the playing icon; the others keep the
        // default color and get the class_play icon.
        if (child.isIscheck()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.titleView.setText(child.getName());
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.playing);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.class_play);
        }

        // These views are set again after the branch, so every row ends with buy and indicator
        // hidden and the play icon visible, whichever branch ran.
        holder.buyView.setVisibility(View.GONE);
        holder.indicateView.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.VISIBLE);

        return convertView;
    }

    class LessonViewHolder {
        TextView titleView;
        TextView indicateView;
        TextView buyView;
        ImageView playIcon;
        View dividerView;
    }


}
