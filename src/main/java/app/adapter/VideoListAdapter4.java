/*
 * Lists short videos in a ListView. Each row shows a cover image, a title, an optional duration,
 * the date part of the creation time and a play count. setData replaces the list and refreshes,
 * and until it is called getCount is 0. getView follows the convert-view pattern: it inflates the
 * layout and caches its views in a ShortVideoHolder only for new rows, then rebinds the fields on
 * each call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.ShortVideoData;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.util.List;

public class VideoListAdapter4 extends BaseAdapter {


    /**
     * Null until setData is called; getCount treats null as an empty list.
     */
    private List<ShortVideoData.DataBean> dataList;
    private Context context;
    public VideoListAdapter4(Context context) {
        this.context = context;
    }

    public void setData(List<ShortVideoData.DataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList .size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortVideoHolder holder;
        // Only a new row inflates the layout and looks up its views. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new ShortVideoHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_short_video_play, null);
            holder.icon = (HomePageViewImageView) convertView.findViewById(R.id.item_homepage_microclass_icon);
            holder.duration = (TextView) convertView.findViewById(R.id.video_times);
            holder.title = (TextView) convertView.findViewById(R.id.item_homepage_microclass_titletv);
            holder.date = (TextView) convertView.findViewById(R.id.id_tv_time);
            holder.playCount = (TextView) convertView.findViewById(R.id.id_tv_study_num);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_ll_item);
            convertView.setTag(holder);
        } else {
            holder = (ShortVideoHolder) convertView.getTag();
        }
        //更新操作
        ShortVideoData.DataBean data = dataList.get(position);
        if (data.getAdvoGraphic() != null) {
            holder.icon.setImageUrl(data.getAdvoGraphic(), App.imageLoader);
        }
        if (data.getAdvoTitle() != null) {
            holder.title.setText(data.getAdvoTitle());
        }
        // A zero duration hides the label. Because rows are recycled, the other branch must make
        // the label visible again.
        if (data.getAdvoDuration() == 0) {
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setVisibility(View.VISIBLE);
            // The duration is in seconds and is converted to milliseconds for TimeUtils, so 95
            // becomes 95000.
            holder.duration.setText(TimeUtils.formatMinSec(data.getAdvoDuration() * 1000L));
        }
        // Keeps the text before the first space, so a "date time" string shows only its date part.
        holder.date.setText(data.getAdvoCaTime().split(" ")[0]);
        // The play count is followed by the "次播放" suffix.
        holder.playCount.setText(data.getAdvoFlow() + "次播放");
        return convertView;
    }

    class ShortVideoHolder {
        private HomePageViewImageView icon;
        private TextView duration;
        private TextView title;
        private TextView date;
        private TextView playCount;
        private LinearLayout itemLayout;
    }
}
