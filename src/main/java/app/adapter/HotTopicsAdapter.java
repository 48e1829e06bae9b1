/*
 * Displays hot-topic images in a RecyclerView from a list of ADMData.ListBean entries set through
 * setItems. Each bound image loads through ImageLoader2 and gets a throttled click listener that
 * hands the item's push data to JumpUtil for navigation. The context used for loading and jumping
 * is replaced with the parent's context whenever a view holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.List;

/**
 * 热点话题
 */
public class HotTopicsAdapter extends RecyclerView.Adapter<HotTopicsAdapter.HotTopicViewHolder> {

    List<ADMData.ListBean> items;
    private Context context;

    public HotTopicsAdapter(Context mContext) {
        context = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so nothing is bound before setItems is called.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ADMData.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public HotTopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Overwrites the constructor's context, so image loads and jumps from then on use the
        // RecyclerView's context.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_hottopics, viewGroup, false);
        HotTopicViewHolder viewHolder = new HotTopicViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HotTopicViewHolder hotTopicViewHolder, int i) {
        ADMData.ListBean item = items.get(i);
        // Runs on every bind, so a recycled holder gets the image for its new position.
        ImageLoader2.with(context).load(item.getImgUrl()).into(hotTopicViewHolder.imageView);
        // A new listener is set on every bind, capturing this position's item, so a recycled view
        // never jumps to an old item. A null push value makes toString throw when the image is
        // clicked.
        hotTopicViewHolder.imageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(item.getPush().toString()));
            }
        });
    }

    class HotTopicViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HotTopicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.id_hottopics_tx);
        }
    }
}
