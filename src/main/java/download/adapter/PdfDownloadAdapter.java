/*
 * Binds the in-progress download rows of PDF files to a list, one DownloadInfo per row, and reuses
 * row views through a holder stored as the view's tag. getView fills in the title and progress,
 * then calls bindState, which picks the status text and the size and speed views from the item's
 * alystate value. While the activity's editMode flag is set, each row shows a checkbox whose
 * selected state comes from the activity. Downloading rows get their speed from computeSpeed, and
 * the two baseline fields it reads and moves are shared by every row of this adapter.
 */
package download.adapter;

import android.content.Context;
import android.net.TrafficStats;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.fragments.BeDownloadingPDFFragment;
import com.prisavan_health.R;

import java.util.List;

import app.database.StorageUtils;

// pdf 下载数据适配器
public class PdfDownloadAdapter extends BaseAdapter {

    /**
     * Supplies the inflater context, the editMode flag and the selection check used on every bind.
     */
    private BeDownloadingActivity activity;
    /**
     * Kept as given; a null list yields a count of 0, so the list asks for no rows.
     */
    private List<DownloadInfo> items;

    public PdfDownloadAdapter(BeDownloadingActivity activity, BeDownloadingPDFFragment fragment, List<DownloadInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PdfViewHolder viewHolder = null;
        // A null view means no recycled row is available, so one is inflated and its child views
        // are cached in a holder set as the tag, which lets later binds skip findViewById.
        if (view == null) {
            viewHolder = new PdfViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.downloading_video_item, viewGroup, false);

            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.loading_check);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.downloading_size);
            viewHolder.speedView = (TextView) view.findViewById(R.id.download_speed);
            viewHolder.stateView = (TextView) view.findViewById(R.id.load_state);
            viewHolder.titleView = (TextView) view.findViewById(R.id.video_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PdfViewHolder) view.getTag();
        }
        final DownloadInfo item = (DownloadInfo) getItem(i);

        // Both branches set visibility because a recycled row may still carry the other mode's
        // state.
        if (activity.editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(item)) {
                viewHolder.checkBox.setSelected(true);
            } else {
                viewHolder.checkBox.setSelected(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(item.getDownloadtitle());
        // The item's progress is passed straight to the bar, so it is read against the bar's own
        // max.
        viewHolder.progressBar.setProgress(item.getProgress());
        bindState(item, viewHolder);
        return view;
    }

    /**
     * pdf 下载状态
     */
    public void bindState(DownloadInfo info, PdfViewHolder viewHolder) {
        // alystate 0 shows the waiting text, 1 shows downloaded/total size and a speed, 2 shows
        // completed with the size, and any other value is shown as paused with a prompt to tap to
        // continue.
        switch (info.getAlystate()) {
            case 0:
                viewHolder.stateView.setText("等待中");
                viewHolder.stateView.setVisibility(View.VISIBLE);
                viewHolder.speedView.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.stateView.setVisibility(View.GONE);
                viewHolder.stateView.setText("");
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.speedView.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
                // Each downloading row that is drawn calls computeSpeed, and each call moves the
                // shared baseline.
                viewHolder.speedView.setText(computeSpeed(activity));
                break;
            case 2:
                viewHolder.stateView.setVisibility(View.VISIBLE);
                viewHolder.stateView.setText("已完成");
                viewHolder.speedView.setVisibility(View.GONE);
                viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
                break;
            default:
                viewHolder.stateView.setVisibility(View.VISIBLE);
                viewHolder.stateView.setText("已暂停，点击继续下载");
                viewHolder.speedView.setVisibility(View.GONE);
                viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
        }
    }

    /**
     * These fields hold the time and the received-kilobyte reading of the previous computeSpeed
     * call from any row. Because they start at 0, the first interval spans the whole epoch time,
     * so the first figure comes out tiny.
     */
    private long lastTimeMillis = 0l;
    private long lastRxKb = 0l;

    public String computeSpeed(Context context) {
        long speed = 0;
        long currentRxKb;
        int uid = context.getApplicationInfo().uid;
        // The per-uid counter is only checked for support. The reading actually taken is the
        // device-wide total of received bytes, in whole kilobytes, and an unsupported counter
        // gives a reading of 0.
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
            currentRxKb = 0l;
        } else
            currentRxKb = TrafficStats.getTotalRxBytes() / 1024;
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTimeMillis != 0l) {
            // The speed is kilobytes gained times 1000, divided by elapsed milliseconds, and
            // truncated. For example, 3,000 KB more over 1,500 ms gives 2000, and 5 KB over 3,000
            // ms gives 1.
            speed = (currentRxKb - lastRxKb) * 1000 / (currentTimeMillis - lastTimeMillis);
        }
        lastTimeMillis = currentTimeMillis;
        lastRxKb = currentRxKb;
        return String.valueOf(speed) + " kb/s";
    }

    /**
     * Holds the child views of one row; they are looked up once at inflation and kept as the row's
     * tag.
     */
    public class PdfViewHolder {
        public CheckBox checkBox;
        ProgressBar progressBar;
        TextView sizeView;
        TextView speedView;
        TextView stateView;
        TextView titleView;
    }
}
