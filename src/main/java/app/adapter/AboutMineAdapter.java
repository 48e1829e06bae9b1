/*
 * Feeds AboutMineData entries to a RecyclerView as an endlessly repeating carousel. getItemCount
 * reports a huge count unless there is exactly one entry, and onBindViewHolder folds each adapter
 * position back onto the list with a modulo, so with three entries positions 0, 3, 6 and so on all
 * show the first entry. Each row shows either a large or a small image, depending on the entry's
 * isChoose flag. It picks the artwork by list index and fills the title and content text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.AboutMineData;
import com.prisavan_health.R;

import java.util.List;

public class AboutMineAdapter extends RecyclerView.Adapter<AboutMineAdapter.AboutMineViewHolder> {

    private List<AboutMineData> items;


    public AboutMineAdapter(Context context, List<AboutMineData> itemList) {
        items = itemList;
    }


    @Override
    public void onBindViewHolder(AboutMineViewHolder holder, int position) {
        // Guards the modulo below. With an empty list, getItemCount still reports
        // Integer.MAX_VALUE, and position % 0 would throw ArithmeticException, so rows bind to
        // nothing instead.
        if(items.size()>0){
            int index = position % items.size();
            AboutMineData item = items.get(index);

            if(item!=null){
                if(item.isChoose()){
                    holder.largeImage.setVisibility(View.VISIBLE);
                    holder.smallImage.setVisibility(View.GONE);
                    // Artwork depends on the list index, not the position: index 1 gets the centre
                    // image, index 2 the right, and index 0 or anything above 2 the left. With
                    // three entries, position 7 gives index 1 and the centre image.
                    if(index==1){
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_center);
                    }else if(index==2){
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_right);
                    }else {
                        holder.largeImage.setImageResource(R.mipmap.about_mine_fragment_left);
                    }
                }else {
                    holder.largeImage.setVisibility(View.GONE);
                    holder.smallImage.setVisibility(View.VISIBLE);

                    if(index==1){
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_center_small);
                    }else if(index==2){
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_right_small);
                    }else {
                        holder.smallImage.setImageResource(R.mipmap.about_mine_fragment_left_small);
                    }
                }


                holder.titleView.setText(item.getTitle());
                holder.contentView.setText(item.getContent());
            }
        }

    }

    @Override
    public int getItemCount() {
        // One entry yields a single row, so it does not repeat. Any other size, including zero,
        // yields Integer.MAX_VALUE rows for the loop.
        return items.size()==1 ? 1:Integer.MAX_VALUE;
    }

    @Override
    public AboutMineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_about_mine, parent, false);
        return new AboutMineViewHolder(view);
    }

    class AboutMineViewHolder extends RecyclerView.ViewHolder {
        private ImageView largeImage;
        private ImageView smallImage;
        private TextView titleView;
        private TextView contentView;
        public AboutMineViewHolder(View view) {
            super(view);
            largeImage = (ImageView) view.findViewById(R.id.id_image);
            smallImage = (ImageView) view.findViewById(R.id.id_image_two);
            titleView = (TextView) view.findViewById(R.id.id_tv_title);
            contentView = (TextView) view.findViewById(R.id.id_tv_content);
        }
    }
}
