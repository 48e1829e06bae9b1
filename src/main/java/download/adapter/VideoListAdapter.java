/*
 * Binds downloaded video entries to a list, showing each title and total file length through a
 * holder reused via the row's tag. In edit mode, each row swaps its play icon for a checkbox
 * marked by the activity's selection check. Outside edit mode the checkbox is hidden and the play
 * icon is shown.
 */
package download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan_health.R;

import java.util.List;

import app.database.StorageUtils;

public class VideoListAdapter extends BaseAdapter {

    private BeDownloadedActivity activity;
    private List<DownloadInfo> items;

    public VideoListAdapter(BeDownloadedActivity activity, List<DownloadInfo> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoViewHolder viewHolder = null;
        // Child views are looked up and cached only when no recycled row is passed in.
        if (view == null) {
            viewHolder = new VideoViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.download_video_item, viewGroup, false);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.play_iv);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.download_video_size_tv);
            viewHolder.titleView = (TextView) view.findViewById(R.id.download_video_tv);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.select_item_rb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) view.getTag();
        }
        final DownloadInfo item = (DownloadInfo) getItem(i);
        // The checkbox and the play icon are always toggled together, so exactly one of them is
        // visible in a bound row.
        if (activity.editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setVisibility(View.GONE);
            if (activity.isSelected(item)) {
                viewHolder.checkBox.setSelected(true);
            } else {
                viewHolder.checkBox.setSelected(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        }

        viewHolder.titleView.setText(item.getDownloadtitle());
        // The row shows the total file length rather than the downloaded length.
        viewHolder.sizeView.setText(StorageUtils.formatFileSize(item.getFilelength()));
        return view;
    }

    /**
     * The private fields are still reachable from the adapter because this holder is its inner
     * class.
     */
    public class VideoViewHolder {
        private TextView sizeView;
        private TextView titleView;
        public CheckBox checkBox;
        private ImageView playIcon;
    }
}
