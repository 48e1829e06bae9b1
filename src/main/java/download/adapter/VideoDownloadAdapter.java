/*
 * Binds in-progress video downloads to a list and keeps third-party download tasks in step with
 * their stored records. getView reuses row holders, applies the edit-mode checkbox, and calls
 * bindState, which reads the status field chosen by the item's terrace value: alystate for "1" and
 * "5", bjystate for "3", and nothing for "2". For terrace "3" rows, getView also attaches a
 * listener to the matching task in the fragment's bjyDownloadManager. Its callbacks copy task
 * progress into the same DownloadInfo the row reads and persist it. Speeds come from per-item
 * baselines kept in a map.
 */
package download.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.fragments.BeDownloadingVoideFragment;
import com.prisavan_health.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

import app.database.StorageUtils;

// 正在下载
// 视频下载的数据适配器
public class VideoDownloadAdapter extends BaseAdapter {

    private BeDownloadingActivity activity;
    /**
     * Provides bjyDownloadManager, which is used both to look up tasks and to persist updated
     * records.
     */
    private BeDownloadingVoideFragment fragment;
    private List<DownloadInfo> items;

    public VideoDownloadAdapter(BeDownloadingActivity activity, BeDownloadingVoideFragment fragment, List<DownloadInfo> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoViewHolder viewHolder = null;
        // A new row is inflated and its views are cached in the tag holder only when no recycled
        // view is given.
        if (view == null) {
            viewHolder = new VideoViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.downloading_video_item, viewGroup, false);

            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.loading_check);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.downloading_size);
            viewHolder.speedView = (TextView) view.findViewById(R.id.download_speed);
            viewHolder.stateView = (TextView) view.findViewById(R.id.load_state);
            viewHolder.titleView = (TextView) view.findViewById(R.id.video_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) view.getTag();
        }
        final DownloadInfo item = (DownloadInfo) getItem(i);

        // Both branches set visibility because a recycled row may carry the other mode's state.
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
        viewHolder.progressBar.setProgress(item.getProgress());
        bindState(item, viewHolder);
        // This runs on every bind of a terrace "3" row, so each redraw hands the task a new
        // listener and writes a new snapshot to the database.
        if (TextUtils.equals("3", item.getTerrace())) {
            attachDownloadListener(item);
        }
        return view;
    }

    public void bindState(DownloadInfo info, VideoViewHolder viewHolder) {
        // For terrace "1", alystate 0 means waiting, 1 shows size and speed, 2 means completed,
        // and any other value means paused. Terrace values other than "1", "2", "3" and "5" match
        // no branch, so no status view is set for them.
        if (TextUtils.equals("1", info.getTerrace())) {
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
                    viewHolder.speedView.setText(computeSpeed(info));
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
        } else if (TextUtils.equals("2", info.getTerrace())) {
            // 此类型不显示下载状态
        } else if (TextUtils.equals("3", info.getTerrace())) {// 百家云
            // For terrace "3" the state comes from bjystate: 0 means waiting, 1 shows size and
            // speed, 4 means completed, and any other value means paused. The value 4 matches the
            // task status type that attachDownloadListener treats as finished.
            switch (info.getBjystate()) {

                case 0:
                    viewHolder.stateView.setText("等待中");
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                    viewHolder.speedView.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.stateView.setText("缓存中");
                    viewHolder.stateView.setVisibility(View.GONE);
                    viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
                    viewHolder.speedView.setVisibility(View.VISIBLE);
                    viewHolder.speedView.setText(computeSpeed(info));
                    break;
                case 4:
                    viewHolder.stateView.setText("已完成");
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                    viewHolder.speedView.setVisibility(View.GONE);
                    viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
                    break;
                default:
                    viewHolder.stateView.setText("已暂停，点击继续下载");
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                    viewHolder.speedView.setVisibility(View.GONE);
                    viewHolder.sizeView.setText(StorageUtils.formatFileSize(info.getDownloadedlength()) + "/" + StorageUtils.formatFileSize(info.getFilelength()));
            }
        } else if (TextUtils.equals("5", info.getTerrace())) {
            // Terrace "5" follows the same alystate rules as terrace "1", except that 2 and 6
            // through 11 all show as completed.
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
                    viewHolder.speedView.setText(computeSpeed(info));
                    break;
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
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
    }

    // Per row id (the list reloads new objects on each refresh): {lastTimeMillis, lastDownloadedBytes}
    private final Map<DownloadInfo, long[]> speedBaselines = new HashMap<DownloadInfo, long[]>();

    /**
     * Returns bytes per second from the item's downloaded length since the previous call for the
     * same item. For example, 1,048,576 more bytes over 500 ms gives 2,097,152 per second before
     * formatting.
     */
    public String computeSpeed(DownloadInfo downloadInfo) {
        long speed = 0;
        long currentDownloadedBytes = downloadInfo.getDownloadedlength();
        long currentTimeMillis = System.currentTimeMillis();
        // The map finds the baseline through the DownloadInfo key's equals and hashCode. With no
        // entry, both baseline values are 0.
        long[] last = speedBaselines.get(downloadInfo);
        long lastTimeMillis = last != null ? last[0] : 0l;
        long lastDownloadedBytes = last != null ? last[1] : 0l;
        // A nonzero baseline time makes the first call for an item report 0. Requiring the time to
        // have advanced avoids dividing by zero when two calls fall in the same millisecond.
        if (currentTimeMillis > lastTimeMillis && lastTimeMillis != 0) {
            // For example, 300,000 more bytes over 1,200 ms gives 300,000 * 1000 / 1200 = 250,000
            // per second; the division truncates.
            speed = (currentDownloadedBytes - lastDownloadedBytes) * 1000 / (currentTimeMillis - lastTimeMillis);
        }
        // Each item keeps its own baseline, which moves on each call.
        speedBaselines.put(downloadInfo, new long[]{currentTimeMillis, currentDownloadedBytes});
        return StorageUtils.formatFileSize(speed) + "/s";
    }

    public class VideoViewHolder {
        public CheckBox checkBox;
        ProgressBar progressBar;
        TextView sizeView;
        TextView speedView;
        TextView stateView;
        TextView titleView;
    }

    /**
     * The task is looked up by the item's vod id and type. If no task is found, neither the item
     * nor the database is touched.
     */
    private void attachDownloadListener(final DownloadInfo info) {
        DownloadTask bjyTask = fragment.bjyDownloadManager.getTask(Long.valueOf(info.getBjyvodid()), info.getBjytype());
        if (bjyTask != null) {
            // Every callback except onDeleted copies the status type, the progress (cut to an
            // int), and the downloaded and total lengths into the captured item, then persists it.
            // A DbException is printed and the callback carries on.
            bjyTask.setDownloadListener(new DownloadListener() {

                @Override
                public void onDeleted(DownloadTask downloadTask) {

                }

                @Override
                public void onError(DownloadTask downloadTask, HttpException e) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        fragment.bjyDownloadManager.updateDownloadInfo(info);
                    } catch (DbException db) {
                        db.printStackTrace();
                    }
                }

                @Override
                public void onFinish(DownloadTask downloadTask) {
                    // Finishing also sets finishstate to 1 and records the saved file path and a
                    // finish time.
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setFinishstate(1);
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilesavepath(downloadTask.getVideoFilePath());
                    info.setFilelength(downloadTask.getTotalLength());
                    // A new formatter is made for each call, so no instance is shared between
                    // callbacks. It uses the default locale and time zone, and format accepts the
                    // boxed millisecond count as a Number.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    info.setFinishtime(s.format(System.currentTimeMillis()));
                    try {
                        fragment.bjyDownloadManager.updateDownloadInfo(info);
                    } catch (DbException db) {
                        db.printStackTrace();
                    }
                }

                @Override
                public void onPaused(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        fragment.bjyDownloadManager.updateDownloadInfo(info);
                    } catch (DbException db) {
                        db.printStackTrace();
                    }
                }

                @Override
                public void onProgress(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        fragment.bjyDownloadManager.updateDownloadInfo(info);
                    } catch (DbException db) {
                        db.printStackTrace();
                    }
                }

                @Override
                public void onStarted(DownloadTask downloadTask) {
                    info.setBjystate(downloadTask.getTaskStatus().getType());
                    info.setProgress((int) downloadTask.getProgress());
                    info.setDownloadedlength(downloadTask.getDownloadedLength());
                    info.setFilelength(downloadTask.getTotalLength());
                    try {
                        fragment.bjyDownloadManager.updateDownloadInfo(info);
                    } catch (DbException db) {
                        db.printStackTrace();
                    }
                }
            });
            // The task's current state is copied into the item right away, so the row and the
            // record reflect it without waiting for a callback.
            info.setBjystate(bjyTask.getTaskStatus().getType());
            info.setFilesavepath(bjyTask.getVideoFilePath());
            info.setFilelength(bjyTask.getTotalLength());
            info.setProgress((int) bjyTask.getProgress());
            info.setDownloadedlength(bjyTask.getDownloadedLength());
            // Status type 4 is treated as finished here, matching the completed case of bindState
            // for terrace "3".
            if (bjyTask.getTaskStatus().getType() == 4) {
                info.setFinishstate(1);
            }
            try {
                fragment.bjyDownloadManager.updateDownloadInfo(info);
            } catch (DbException db) {
                db.printStackTrace();
            }
        }
    }
}
