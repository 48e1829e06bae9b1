/*
 * Shows headline articles in a RecyclerView, each row with a title and a read count. Tapping a row
 * opens ExaminationEncyclopediaContentHomeActivity and passes the article's fields as extras.
 * setData swaps in a new list and column id and refreshes every row. Until setData is called, the
 * list is null and the count is zero. The context from the constructor is the one used to start
 * the activity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;

import java.util.List;

public class HotHeadLinesAdapter extends RecyclerView.Adapter<HotHeadLinesAdapter.HotHeadViewHolder>{
    private Context context;
    private List<HotHeadLinesData.HotHeadList> headLines;
    /**
     * Set by setData and sent twice, under both the mColumnId1 and mColumnId2 keys.
     */
    private String columnId;

    public HotHeadLinesAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return headLines==null?0:headLines.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes show
     * only after another notify call.
     */
    public void setData(List<HotHeadLinesData.HotHeadList> list, String id,String from) {
        this.headLines = list;
        this.columnId = id;
        notifyDataSetChanged();
    }

    @Override
    public HotHeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_encyclopedias_lines, parent, false);
        return new HotHeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotHeadViewHolder holder, int position) {
        HotHeadLinesData.HotHeadList item =headLines.get(position);
        holder.titleText.setText(item.getTitle());
        // Appends the "阅读" suffix to the visit count, so a count of 120 is shown as "120阅读".
        holder.readText.setText(item.getVisitnum()+"阅读");
        // A new throttled listener is attached on each bind. It holds the position from that bind
        // and reads every extra from headLines at that position when the row is tapped.
        holder.itemLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);
                intent.putExtra("mHomeTitle", headLines.get(position).getTypelevel3name())
                        .putExtra("mInfoTitle", headLines.get(position).getTitle())
                        .putExtra("mVisitNum", headLines.get(position).getVisitnum())
                        .putExtra("mInsertDate", headLines.get(position).getInsertdate())
                        .putExtra("mHeadImg",headLines.get(position).getHeadimg())
                        .putExtra("mArticleContent", headLines.get(position).getArticlecontent())
                        .putExtra("mid",headLines.get(position).getTypelevel3id())
                        .putExtra("mTypeLevelUrlName",headLines.get(position).getTypelevel3urlname())
                        .putExtra("mArticleId",headLines.get(position).getId())
                        .putExtra("mColumnId1",columnId)
                        .putExtra("mColumnId2",columnId)
                        .putExtra("username", headLines.get(position).getUsername());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the title, read-count and clickable layout views of one row, found once when the row
     * is created.
     */
    public class HotHeadViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;//标题
        private TextView readText;//阅读数量
        private RelativeLayout itemLayout;//item布局

        public HotHeadViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readText = view.findViewById(R.id.examination_encyclopedia_home_ry_read);
            itemLayout = view.findViewById(R.id.id_hothead_ly);
        }
    }
}
