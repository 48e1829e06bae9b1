/*
 * Shows a list of text tags whose colours cycle blue, yellow, red by position for the first six
 * rows; tags arrive through setTags and the list is empty until then.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan_health.R;

import java.util.List;

/**
 * 【标签列表】
 */
public class TagAdapter extends BaseAdapter {
    /**
     * Kept to read colour resources while binding.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<String> tags;
    
    public TagAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and redraws; null empties the list.
     */
    public void setTags(List<String> dataList){
        tags = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until a list is set.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder holder;
        if (convertView == null){
            holder = new TagHolder();
            // Inflated once per new row; the holder in the tag saves later lookups.
            convertView = inflater.inflate(R.layout.adapter_deposit_tag_list, null);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);

            convertView.setTag(holder);
        }else {
            holder = (TagHolder) convertView.getTag();
        }
        
        // Positions 0 and 3 get blue, 1 and 4 yellow, 2 and 5 red. Position 6 or later matches no
        // case, so a recycled view keeps whatever style it last had and a new one keeps the
        // layout's defaults.
        switch (position){
            case 0:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_blue);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.g668FEA));
                break;
            case 1:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_yellow);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFDA046));
                break;
            case 2:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_red);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFF8076));
                break;
            case 3:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_blue);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.g668FEA));
                break;
            case 4:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_yellow);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFDA046));
                break;
            case 5:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_red);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFF8076));
                break;
        }
        
        // The text is set for every position, including those past the six styled ones.
        holder.tagView.setText(tags.get(position));

        return convertView;
    }

    class TagHolder{
        TextView tagView;
    }
}
