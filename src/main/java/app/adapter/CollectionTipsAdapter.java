/*
 * Lists collected questions per course, one row each with the title and count. Rows with a
 * non-zero count show the number and a practice entry and open WrongOrCollectUnitListActivity on
 * tap. Rows with zero show the empty layout and ignore taps. All data comes from the collect list
 * inside the Collectiontips passed in, read directly by position.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.bean.Collectiontips;
import com.prisavan_health.R;

/**
 * 收藏页面
 */
public class CollectionTipsAdapter extends BaseAdapter {
    private Context context;
    private Collectiontips collectionTips;
    /**
     * Passed on to the launched screen when non-empty; it must not be null because isEmpty is
     * called on it.
     */
    private String fromClass;

    public CollectionTipsAdapter(Context context, Collectiontips collectionTips, String fromClass) {
        this.context = context;
        this.collectionTips = collectionTips;
        this.fromClass = fromClass;
    }


    @Override
    public int getCount() {
        // The count follows the collect list directly, so that list must be set inside
        // collectionTips before the adapter is attached.
        return collectionTips.getCollectList().size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollectionViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            viewHolder = new CollectionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_adapter_item, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.course_title_tv);
            viewHolder.numberText = convertView.findViewById(R.id.collection_num_tv);
            viewHolder.practiceView = convertView.findViewById(R.id.practice_tv);
            viewHolder.parsingView = convertView.findViewById(R.id.view_parsing_tv);
            viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
            viewHolder.numberLayout = (LinearLayout) convertView.findViewById(R.id.collection_num_ll);
            viewHolder.noNumberLayout = (LinearLayout) convertView.findViewById(R.id.collection_no_num_ll);
            viewHolder.tipText = convertView.findViewById(R.id.id_tip_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectionViewHolder) convertView.getTag();
        }
        // The listener is replaced on each bind, so a recycled row opens the course at its current
        // position.
        viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectionTips.getCollectList().get(position).getNum() > 0) {
                    Intent intent = new Intent(context, WrongOrCollectUnitListActivity.class);
                    intent.putExtra("acTitle", collectionTips.getCollectList().get(position).getTitle());
                    intent.putExtra("num", collectionTips.getCollectList().get(position).getNum());
                    intent.putExtra("courseId", collectionTips.getCollectList().get(position).getCourseId());
                    // state is sent as the string "2" from this screen, and fromClass is added
                    // only when it has content.
                    intent.putExtra("state", "2");
                    if (!fromClass.isEmpty()) {
                        intent.putExtra("fromClass", fromClass);
                    }
                    context.startActivity(intent);
                }
            }
        });
        viewHolder.titleView.setText(collectionTips.getCollectList().get(position).getTitle());
        viewHolder.numberText.setText(collectionTips.getCollectList().get(position).getNum() + "");

        // Zero collected shows the empty layout and hides the practice entry; num 3 shows the
        // count layout with practice.
        if (collectionTips.getCollectList().get(position).getNum() > 0) {
            viewHolder.noNumberLayout.setVisibility(View.GONE);
            viewHolder.numberLayout.setVisibility(View.VISIBLE);
            viewHolder.practiceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noNumberLayout.setVisibility(View.VISIBLE);
            viewHolder.numberLayout.setVisibility(View.GONE);
            viewHolder.practiceView.setVisibility(View.GONE);

        }

        return convertView;
    }

    class CollectionViewHolder {
        TextView titleView, numberText, practiceView, parsingView, tipText;
        LinearLayout itemContainer, numberLayout, noNumberLayout;
    }
}
