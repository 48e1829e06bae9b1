/*
 * Shows unfinished downloads from two sources in one ListView: the unfinished videos from
 * DownloadVideoManager fill the first positions, and the BaijiayunDownloadManager downloading list
 * follows them. A row at position i past the video count therefore maps to baijiayunTasks[i -
 * videoTasks.size()]. onCreateView loads both lists before initList wires the adapter and the
 * click handler. DownloadAdapter builds the rows, restarts downloads on its first pass and
 * attaches listeners that redraw rows and save progress. Outside edit mode a click records the
 * current item and flags, then pauses, cancels or resumes it through startIfNetworkOk and
 * startOrResume. In edit mode a click toggles the position in the activity's selectedPositions,
 * which deleteSelected later turns into deletions.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.BaseDownloadHolder2;
import com.prisavan.offline.DownloadState;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.activity.DownloadingActivity;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import app.download.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import download.BaijiayunDownloadManager;

/**
 * 正在下载
 */
@SuppressLint("ValidFragment")
public class DownloadingVoideFragment extends BaseFragmentNew {
    /**
     * Created in initList. refreshAdapter and ItemHolder.onFileReady call notifyDataSetChanged on
     * it after the lists change.
     */
    private DownloadAdapter adapter;

    /**
     * Hint popup built from zhangjieke_pop_layout with the text "tap here to pause". It is given a
     * background and made outside-touchable, so a touch outside it dismisses it.
     */
    public static class PausePopup extends PopupWindow {
        public PausePopup(Context context) {
            super(context);
            View downloadingView = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);
            TextView titleTextView = (TextView) downloadingView.findViewById(R.id.download_pop);
            titleTextView.setText("点击这里可以暂停哦~");
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(downloadingView);
        }
    }

    /**
     * Created in onCreateView before the list exists, so getView can anchor it under the first
     * video row.
     */
    private PausePopup pausePopup;
    /**
     * Singleton that starts, cancels and deletes the plain video downloads. startDownload receives
     * an ItemHolder that gets the progress callbacks.
     */
    public DownloadVideoManager downloadTaskManager;
    /**
     * Holds the video entries shown at positions 0 to size-1. ItemHolder callbacks change the
     * state of these entries and remove finished ones, so this list can shrink while the view is
     * shown.
     */
    public List<DownloadVideoInfo> videoTasks;
    /**
     * Maps each video urlid to its inflated row. The row's tag is the ItemHolder handed to
     * startDownload, and startOrResume looks the holder up here again.
     */
    private HashMap<String, View> itemViewCache = new HashMap<>();
    private ListView listView;
    /**
     * Video entry of the last non-edit click. startOrResume reads it when inBaijiayunList is
     * false.
     */
    private DownloadVideoInfo currentVideo;
    /**
     * 百家云
     */
    public List<BaijiayunDownloadInfo> baijiayunTasks;
    /**
     * Baijiayun entry of the last non-edit click, used by pauseCurrent and startOrResume.
     */
    private BaijiayunDownloadInfo currentBaijiayunTask;
    private BaijiayunDownloadManager baijiayunDownloader;
    /**
     * Hosting activity. It supplies isEditing, selectedPositions, isSelected, updateSelectionUi
     * and the dialogs.
     */
    private DownloadingActivity activity;
    /**
     * True when the last clicked position lies past the video entries. The click handler sets it
     * in both modes, and startOrResume uses it to pick the download manager.
     */
    private boolean inBaijiayunList = false;
    /**
     * Set only by a non-edit click. It gates the Baijiayun calls in startOrResume and
     * pauseCurrent.
     */
    private boolean isBaijiayunItem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to sit in a DownloadingActivity. Otherwise it throws
        // ClassCastException here.
        activity = (DownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //正在下载界面
        View view = inflater.inflate(R.layout.com_downloading_voide_fragement_layout,
                null, false);
        // Both lists are loaded before initList because the adapter's getCount reads both of their
        // sizes.
        downloadTaskManager = DownloadVideoManager.getInstance();
        baijiayunDownloader = BaijiayunDownloadManager.getInstance(activity);
        videoTasks = downloadTaskManager.getUnfinished();
        baijiayunTasks = baijiayunDownloader.getDownloadingList();
        // The popup is built before initList, because getView may show it while binding row 0.
        pausePopup = new PausePopup(context);
        initList(view);
        return view;
    }

    /**
     * 网络提示
     */
    private boolean checkNetwork() {
        // Returns false when no network is connected. In that case it also shows a two-button
        // dialog whose confirm button opens the system Settings screen and whose cancel button
        // does nothing.
        boolean canContinue = true;
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            activity.showTwoButtonDialog(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int which, View view) {
                            // Go to Setting
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel),
                    new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int which, View view) {

                        }
                    });
            canContinue = false;
        }
        return canContinue;
    }

    /**
     * 如果网络正常则开始下载
     */
    private void startIfNetworkOk() {
        // checkNetwork covers the disconnected case. The second test handles a connection whose
        // type NetworkUtils cannot resolve: it shows an error and starts nothing.
        if (checkNetwork()) {
            if (NetworkUtils.getNetworkType(activity) == null) {
                showErrorDialog("网络连接异常，请检查网络设置！");
                return;
            }
            startOrResume();
        }
    }

    /**
     * 开始，等待的视频 ，或者下载暂停的视频
     * 开始下载
     */
    private void startOrResume() {
        // On a Baijiayun row, the task from the last click is resumed. The video path below runs
        // only when that click landed on a video row.
        if (inBaijiayunList) {
            if (isBaijiayunItem) {
                baijiayunDownloader.resumeDownload(currentBaijiayunTask);
            }
        } else {
            try {
                // Requires the clicked video's row to have been built by getView. Only then does
                // itemViewCache hold a view whose tag is the holder that receives the download
                // callbacks.
                View v = itemViewCache.get(currentVideo.getUrlid());
                downloadTaskManager.startDownload(currentVideo.getUrl(), currentVideo.getLabel(),
                        currentVideo.getUrlid(), currentVideo.getFileSavePath(),
                        currentVideo.getCategorylabel(), currentVideo.isAutoResume(),
                        currentVideo.isAutoRename(), (BaseDownloadHolder2) v.getTag());
            } catch (DbException e) {
                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 暂停当前
     */
    private void pauseCurrent() {
        // Only Baijiayun tasks are paused here. Video rows are stopped in the click handler
        // through downloadTaskManager.cancelTask.
        if (isBaijiayunItem) {
            baijiayunDownloader.pauseDownload(currentBaijiayunTask);
        }
    }

    /**
     * 删除选中项
     */
    public void deleteSelected() {
        // Selected items are gathered into separate lists first and removed afterwards. Removing
        // while the loop still maps positions would shift the later indices.
        final ArrayList<DownloadVideoInfo> removeVideoList = new ArrayList<>();
        final ArrayList<BaijiayunDownloadInfo> removeBaijiayunList = new ArrayList<>();
        for (Integer i : activity.selectedPositions) {
            // A selected position past the combined row count ends the collection loop.
            if (i > (videoTasks.size() + baijiayunTasks.size() - 1)) {
                break;
            }
            // Positions below the video count pick a video entry, and the rest are offset into
            // baijiayunTasks. With 3 videos and 2 Baijiayun tasks, selection {1, 4} picks video 1
            // and baijiayunTasks[4 - 3] = baijiayunTasks[1].
            if ((videoTasks != null && videoTasks.size() > i)) {
                DownloadVideoInfo downloadVideoInfo = videoTasks.get(i);
                removeVideoList.add(downloadVideoInfo);
            } else {
                BaijiayunDownloadInfo baijiayunDownloadInfo = baijiayunTasks.get(i - (videoTasks == null ? 0 : videoTasks.size()));
                removeBaijiayunList.add(baijiayunDownloadInfo);
            }
        }
        // A video entry leaves videoTasks only when deleteDownload succeeds. A Baijiayun entry
        // below is removed from its list even when delete throws DbException.
        for (DownloadVideoInfo downloadVideoInfo : removeVideoList) {
            try {
                downloadTaskManager.deleteDownload(downloadVideoInfo);
                videoTasks.remove(downloadVideoInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        for (BaijiayunDownloadInfo baijiayunDownloadInfo : removeBaijiayunList) {
            try {
                baijiayunDownloader.delete(baijiayunDownloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            baijiayunTasks.remove(baijiayunDownloadInfo);
        }
        // Called after both removal loops so the edit mode check sees the final list sizes.
        exitIfEmpty();
    }

    /**
     * 如果空的话就退出编辑模式
     */
    public void exitIfEmpty() {
        // Checks only the size of videoTasks, and exitEditMode is called only while the activity
        // is in edit mode.
        if (videoTasks.size() == 0) {
            if (activity.isEditing)
                activity.exitEditMode();
        }
    }

    /**
     * Redraws every row from the current contents of videoTasks and baijiayunTasks.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over both lists. Video rows are cached per urlid and bound to ItemHolder. Baijiayun
     * rows use normal convertView recycling with ViewHolder and a DownloadListener per bind.
     */
    public class DownloadAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * Maps a list position to the ViewHolder last bound there, so updateRow can find the views
         * for a Baijiayun position. Created lazily on the first Baijiayun bind.
         */
        private Map<Integer, ViewHolder> holders;

        public DownloadAdapter() {
            inflater = LayoutInflater.from(context);
        }

        /**
         * View references for a Baijiayun row. They come from the same downloading_video_item ids
         * that ItemHolder injects.
         */
        class ViewHolder {
            CheckBox checkBox;
            ProgressBar progressBar;
            TextView stateView;

            TextView titleView;
            TextView sizeView;
            TextView speedView;
        }

        @Override
        public int getCount() {
            // The combined count is the number of rows. Positions at or past videoTasks.size() are
            // Baijiayun rows.
            return videoTasks.size() + baijiayunTasks.size();
        }

        @Override
        public Object getItem(int position) {
            // Valid only for video positions, since it indexes videoTasks directly. The click
            // handler calls it through getItemAtPosition only after checking that the position is
            // a video row.
            return videoTasks.size() == 0 ? null : videoTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself is the id, so ids shift when an earlier entry is removed.
            return position;
        }

        /**
         * True until getView binds the last video position. The restart logic below runs only
         * during that first pass.
         */
        private boolean needsStart = true;
        /**
         * Collects WAITING videos seen during the first pass so they are started after STARTED
         * ones. It is filled only while needsStart is true.
         */
        private List<DownloadVideoInfo> waitingTasks = new ArrayList<>();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Guards against a null videoTasks when choosing the branch. Positions below this size
            // are video rows.
            int videoListSize = videoTasks == null ? 0 : videoTasks.size();
            if (videoListSize > position) {
                final DownloadVideoInfo vi = (DownloadVideoInfo) getItem(position);
                //这里缓存视图
                View item = itemViewCache.get(vi.getUrlid());
                ItemHolder itemHolder;
                // convertView is not used for video rows. Each urlid keeps one view with one
                // ItemHolder, because that holder is passed to startDownload and its callbacks
                // redraw exactly these views.
                if (item == null) {
                    item = inflater.inflate(R.layout.downloading_video_item, null);
                    itemHolder = new ItemHolder(item, vi);
                    item.setTag(itemHolder);
                    itemViewCache.put(vi.getUrlid(), item);
                } else {
                    itemHolder = (ItemHolder) item.getTag();
                }
                // Both branches set the checkbox's selected flag from the activity's selection. A
                // reused cached view therefore follows the current edit state.
                if (activity.isEditing) {
                    //如果在编辑模式 根据状态判断选中
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isSelected(position)) {
                        itemHolder.checkBox.setSelected(true);
                    } else {
                        itemHolder.checkBox.setSelected(false);
                    }
                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                }
                //如果是第一个显示pop
                if (position == 0 && DownloadingActivity.isFirstIn) {
                    // DownloadingActivity.isFirstIn is static. Clearing it right after showing
                    // keeps later binds of row 0 from showing the hint again.
                    pausePopup.showAsDropDown(itemHolder.itemLayout, 0, 0, 5);
                    DownloadingActivity.isFirstIn = false;
                }
                // The first full pass of the video rows restarts downloads. STARTED tasks restart
                // at once. WAITING ones are queued until the last video row is built,
                // so every queued task already has a cached view and holder when it is started.
                if (needsStart) {
                    // STARTED tasks restart immediately with this row's holder. Any other state
                    // except WAITING is not restarted.
                    if (vi.getState() == DownloadState.STARTED) {
                        try {
                            downloadTaskManager.startDownload(vi.getUrl(), vi.getLabel(), vi.getUrlid(), vi.getFileSavePath(), vi.getCategorylabel(), vi.isAutoResume(), vi.isAutoRename(), itemHolder);
                        } catch (DbException e) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                    } else if (vi.getState() == DownloadState.WAITING) {
                        waitingTasks.add(vi);
                    }
                    // When the last video position is bound, every video row has been cached, so
                    // each queued WAITING task can fetch its holder from itemViewCache.
                    if (position == videoTasks.size() - 1) {
                        needsStart = false;
                        for (int i = 0; i < waitingTasks.size(); i++) {
                            try {
                                // The holder comes from itemViewCache, not from the current row.
                                downloadTaskManager.startDownload(waitingTasks.get(i).getUrl(), waitingTasks.get(i).getLabel(), waitingTasks.get(i).getUrlid(), waitingTasks.get(i).getFileSavePath(), waitingTasks.get(i).getCategorylabel(), waitingTasks.get(i).isAutoResume(), waitingTasks.get(i).isAutoRename(), (ItemHolder) itemViewCache.get(waitingTasks.get(i).getUrlid()).getTag());
                            } catch (DbException e) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                // Returns the cached row for this urlid, whatever convertView was passed in.
                return item;
            } else {
                ViewHolder holder;
                // Baijiayun rows: a new view is inflated only when ListView has none to recycle.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.downloading_video_item, null);
                    holder = new ViewHolder();
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.loading_check);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.downloading_size);
                    holder.speedView = (TextView) convertView.findViewById(R.id.download_speed);
                    holder.stateView = (TextView) convertView.findViewById(R.id.load_state);
                    holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
                    convertView.setTag(holder);
                } else if (convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.loading_check);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.downloading_size);
                    holder.speedView = (TextView) convertView.findViewById(R.id.download_speed);
                    holder.stateView = (TextView) convertView.findViewById(R.id.load_state);
                    holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
                }
                if (activity.isEditing) {
                    //如果在编辑模式 根据状态判断选中
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isSelected(position)) {
                        holder.checkBox.setSelected(true);
                    } else {
                        holder.checkBox.setSelected(false);
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                // With no Baijiayun tasks there is nothing to bind past the video rows, so the
                // view is returned with only its checkbox state set.
                if (baijiayunTasks.size() == 0) {
                    return convertView;
                }
                // Offsets into the second list. For example, position 5 with 3 videos reads
                // baijiayunTasks[2].
                final BaijiayunDownloadInfo info = baijiayunTasks.get(position - videoListSize);
                // getVodid must be a decimal number string, because Long.parseLong throws
                // NumberFormatException otherwise.
                final DownloadTask downloadTask = baijiayunDownloader.getTask(Long.parseLong(info.getVodid()), info.getType());
                //start task to download
                if (info.getState() == 0 || info.getState() == 1)
                    downloadTask.start();
                // The holder is stored before updateRow, because updateRow finds its views through
                // this map by position.
                if (holders == null) {
                    holders = new HashMap<>();
                }
                holders.put(position, holder);
                updateRow(position, info, downloadTask);
                // Each bind replaces the task's listener. The new one captures this position and
                // info, so callbacks redraw whichever holder is mapped to that position at the
                // time.
                downloadTask.setDownloadListener(new DownloadListener() {
                    /**
                     * fire when a task is deleted
                     * 任务删除时触发
                     */
                    @Override
                    public void onDeleted(DownloadTask downloadTask) {
                        // A deleted task only triggers a full redraw. The entry is not removed
                        // from baijiayunTasks here.
                        notifyDataSetChanged();
                    }

                    /**
                     * fire when error occurred
                     * 下载失败时触发
                     */
                    @Override
                    public void onError(DownloadTask downloadTask, HttpException e) {
                        // Copies the task status, progress and length into info before redrawing,
                        // and updateRow then saves them.
                        info.setState(downloadTask.getTaskStatus().getType());
                        info.setProgress((int) downloadTask.getProgress());
                        info.setFileLength(downloadTask.getTotalLength());
                        updateRow(position, info, downloadTask);
                    }

                    /**
                     * fire when a task finished
                     * 下载完成后触发
                     */
                    @Override
                    public void onFinish(DownloadTask downloadTask) {
                        // After the row shows the finished state, the downloading list is reloaded
                        // so the finished task drops out. exitIfEmpty then may leave edit mode.
                        info.setState(downloadTask.getTaskStatus().getType());
                        info.setFileSavePath(downloadTask.getVideoFilePath());
                        info.setFileLength(downloadTask.getTotalLength());
                        info.setProgress((int) downloadTask.getProgress());
                        updateRow(position, info, downloadTask);
                        baijiayunTasks = baijiayunDownloader.getDownloadingList();
                        notifyDataSetChanged();
                        exitIfEmpty();
                    }

                    /**
                     * fire when a task paused
                     * 下载暂停时触发
                     */
                    @Override
                    public void onPaused(DownloadTask downloadTask) {
                        info.setState(downloadTask.getTaskStatus().getType());
                        info.setProgress((int) downloadTask.getProgress());
                        info.setFileLength(downloadTask.getTotalLength());
                        updateRow(position, info, downloadTask);
                    }

                    /**
                     * fire when a task under progress
                     * 下载进度更新时触发
                     */
                    @Override
                    public void onProgress(DownloadTask downloadTask) {
                        // Fires repeatedly while downloading. Each call with status 1 also samples
                        // getNetSpeed through updateRow.
                        info.setState(downloadTask.getTaskStatus().getType());
                        info.setProgress((int) downloadTask.getProgress());
                        info.setFileLength(downloadTask.getTotalLength());
                        updateRow(position, info, downloadTask);
                    }

                    /**
                     * fire when a task start
                     * 下载开始时触发
                     */
                    @Override
                    public void onStarted(DownloadTask downloadTask) {
                        info.setState(downloadTask.getTaskStatus().getType());
                        info.setProgress((int) downloadTask.getProgress());
                        info.setFileLength(downloadTask.getTotalLength());
                        updateRow(position, info, downloadTask);
                    }

                });
                return convertView;
            }
        }

        /**
         * Takes status, progress, path and length from the live DownloadTask, writes them into
         * info and the row, and saves info through updateDownloadInfo. Requires holders to hold an
         * entry for position.
         */
        private void updateRow(int position, BaijiayunDownloadInfo info, final DownloadTask downloadTask) {
            ViewHolder holder = holders.get(position);
            holder.titleView.setText(info.getLabel());
            holder.progressBar.setProgress((int) downloadTask.getProgress());
            int state = downloadTask.getTaskStatus().getType();
            info.setState(state);
            info.setFileSavePath(downloadTask.getVideoFilePath());
            info.setFileLength(downloadTask.getTotalLength());
            info.setProgress((int) downloadTask.getProgress());
            // The text follows the raw status code: 0 waiting, 1 caching, 2 paused (tap to
            // continue), 3 paused, 4 completed, 5 cancelled. Unknown codes read like 2.
            switch (state) {
                case 0:
                    holder.stateView.setText("等待中");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
                // Status 1 is the only case that shows the percent in sizeView and the speed. The
                // other cases hide speedView.
                case 1:
                    holder.stateView.setText("缓存中");
                    holder.stateView.setVisibility(View.GONE);
                    holder.sizeView.setText(info.getProgress() + "%");
                    holder.speedView.setVisibility(View.VISIBLE);
                    holder.speedView.setText(getNetSpeed(context));
                    break;
                case 2:
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.stateView.setText("已暂停");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.stateView.setText("已完成");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.stateView.setText("已取消");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
                default:
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.speedView.setVisibility(View.GONE);
                    break;
            }
            try {
                // Saves the synced info so the stored state matches the task. A DbException is
                // only printed, and the row keeps its new text.
                baijiayunDownloader.updateDownloadInfo(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // On status 4 the downloading list is reloaded and every row redrawn, so the completed
            // task leaves this list.
            if (state == 4) {
                baijiayunTasks = baijiayunDownloader.getDownloadingList();
                notifyDataSetChanged();
            }
        }

        /**
         * Sampling baseline shared by every Baijiayun row. Each getNetSpeed call resets it, so a
         * row's value covers the time since the last call made by any row.
         */
        private long lastRxBytes = 0L;
        private long lastSampleTime = 0L;

        public String getNetSpeed(Context context) {
            // Reads the device-wide received total in KB. It yields 0 when the per-uid counter is
            // unsupported.
            long nowTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
            long nowTimeStamp = System.currentTimeMillis();
            // KB difference times 1000 divided by elapsed ms gives KB/s. For example, 1000 to 1500
            // KB over 2000 ms gives 500 * 1000 / 2000 = 250. An unchanged timestamp returns 0
            // instead of dividing by zero.
            long speed = nowTimeStamp - lastSampleTime != 0 ? ((nowTotalRxBytes - lastRxBytes) * 1000 / (nowTimeStamp - lastSampleTime)) : 0;//毫秒转换
            lastSampleTime = nowTimeStamp;
            lastRxBytes = nowTotalRxBytes;
            return String.valueOf(speed) + " kb/s";
        }

        /**
         * Row binder and download callback for one video entry. It draws from its own videoInfo
         * and writes state changes to the videoTasks entry with the same urlid.
         */
        public class ItemHolder extends BaseDownloadHolder2 {
            public ItemHolder(View convertView, DownloadVideoInfo vi) {
                super(convertView, vi);
                // refreshViews relies on the annotated view fields being bound by the time the
                // super constructor returns.
                refreshViews();
            }

            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;

            @ViewInject(R.id.video_title)
            private TextView titleView;

            @ViewInject(R.id.loading_progress)
            private ProgressBar progressBar;

            @ViewInject(R.id.downloading_size)
            private TextView sizeView;

            @ViewInject(R.id.download_speed)
            private TextView speedView;

            @ViewInject(R.id.load_state)
            private TextView stateView;

            @ViewInject(R.id.down_item)
            private LinearLayout itemLayout;

            /**
             * 状态真正开始时，将全局状态设置
             */
            @Override
            public void onStarted() {
                // The STARTED state is set on the entry in videoTasks, which is the one the click
                // handler reads to decide between pause and resume. A missing urlid skips the
                // update.
                DownloadVideoInfo gInfo = findVideoInfo(videoInfo.getUrlid());
                if (gInfo != null) {
                    gInfo.setState(DownloadState.STARTED);
                }
                refreshViews();
            }

            /**
             * 将全局状态切换为正在等待
             */
            @Override
            public void onWaiting() {
                DownloadVideoInfo gInfo = findVideoInfo(videoInfo.getUrlid());
                if (gInfo != null) {
                    gInfo.setState(DownloadState.WAITING);
                }
                refreshViews();
            }

            /**
             * Draws title, progress and state text from videoInfo. STARTED shows sizes and speed,
             * and every non-running state hides the speed view.
             */
            public void refreshViews() {
                titleView.setText(videoInfo.getLabel());
                progressBar.setProgress(videoInfo.getProgress());
                DownloadState state = videoInfo.getState();

                switch (state) {
                    case WAITING:
                        stateView.setText("等待中");
                        stateView.setVisibility(View.VISIBLE);
                        speedView.setVisibility(View.GONE);
                        break;
                    // Only the running state clears the state text and shows sizeView, which
                    // onProgress fills with current/total.
                    case STARTED:
                        stateView.setText("");
                        stateView.setVisibility(View.GONE);
                        sizeView.setVisibility(View.VISIBLE);
                        speedView.setVisibility(View.VISIBLE);
                        break;
                    case FINISHED:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已完成");
                        speedView.setVisibility(View.GONE);
                        break;
                    case STOPPED:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已暂停，点击继续下载");
                        speedView.setVisibility(View.GONE);
                        break;
                    case ERROR:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已暂停，点击继续下载");
                        speedView.setVisibility(View.GONE);
                        break;
                    default:
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setText("已暂停，点击继续下载");
                        speedView.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void setVideoInfo(DownloadVideoInfo videoInfo) {
                super.setVideoInfo(videoInfo);
                refreshViews();
            }


            /**
             * 下载进度实时监听
             * 计算下载数据
             * 显示下载数据及网速
             *
             * @param total    总大小
             * @param current  当前大小
             */
            @Override
            public void onProgress(long total, long current) {
                // Redraws the state first, then fills sizeView with current over the stored file
                // length and computes the speed.
                refreshViews();
                sizeView.setText(StorageUtils.formatFileSize(current) + "/" + StorageUtils.formatFileSize(videoInfo.getFileLength()));
                long now = System.currentTimeMillis();
                // The speed is computed only when the stored start time is positive and earlier
                // than now, which keeps the divisor above zero.
                if (videoInfo.getLoadingdata() > 0 && videoInfo.getLoadingdata() < now) {
                    long seconds = (now - videoInfo.getLoadingdata());
                    long differbyte = (current - videoInfo.getCurrentold());
                    // The elapsed value is in milliseconds, so bytes / ms * 1000 gives bytes per
                    // second. For example, 500000 bytes over 2000 ms gives 250 * 1000 = 250000.
                    // Integer division yields 0 when fewer bytes than ms elapsed.
                    speedView.setText(StorageUtils.formatFileSize(differbyte / seconds * 1000) + "/s");
                } else {
                    speedView.setText("0kB/s");
                }
            }

            /**
             * 下载完成后从正在下载列表中移除
             */
            @Override
            public void onFileReady(File videoFile) {
                // Removes the finished entry and redraws. getCount shrinks, and the row disappears
                // from this list.
                refreshViews();
                videoTasks.remove(videoInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Marks the matching list entry ERROR, which the click handler treats like STOPPED
                // and resumes on the next click.
                DownloadVideoInfo gInfo = findVideoInfo(videoInfo.getUrlid());
                if (gInfo != null) {
                    gInfo.setState(DownloadState.ERROR);
                }
                refreshViews();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled download becomes STOPPED, so the next non-edit click on the row
                // resumes it.
                DownloadVideoInfo gInfo = findVideoInfo(videoInfo.getUrlid());
                if (gInfo != null) {
                    gInfo.setState(DownloadState.STOPPED);
                }
                refreshViews();
            }
        }

        /**
         * Linear search by urlid that returns the first match, or null when the entry has already
         * left videoTasks.
         */
        private DownloadVideoInfo findVideoInfo(String urlid) {
            DownloadVideoInfo gInfo = null;
            for (DownloadVideoInfo videoInfo : videoTasks) {
                if (videoInfo.getUrlid().equals(urlid)) {
                    gInfo = videoInfo;
                    break;
                }
            }
            return gInfo;
        }
    }

    /**
     * Builds the list after both task lists are loaded. The adapter and its click handler read
     * them directly on every call.
     */
    private void initList(View view) {
        listView = (ListView) view.findViewById(
                R.id.downloading_voide_lv);
        // The noloading view is shown by ListView whenever getCount returns 0.
        listView.setEmptyView(view.findViewById(R.id.noloading));
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // In edit mode a click only toggles selection and the checkbox. The tag is cast to
                // ItemHolder for video rows and to ViewHolder for Baijiayun rows.
                if (activity.isEditing) {
                    if (videoTasks != null && videoTasks.size() > position) {
                        inBaijiayunList = false;
                    } else {
                        inBaijiayunList = true;
                    }
                    if (activity.isSelected(position)) {
                        // Boxing the position makes remove match by value rather than by index if
                        // selectedPositions is a List.
                        activity.selectedPositions.remove(new Integer(position));
                        if (inBaijiayunList) {
                            ((DownloadAdapter.ViewHolder) itemView.getTag()).checkBox.setSelected(false);
                        } else {
                            ((DownloadAdapter.ItemHolder) itemView.getTag()).checkBox.setSelected(false);
                        }
                    } else {
                        activity.selectedPositions.add(new Integer(position));
                        if (inBaijiayunList) {
                            ((DownloadAdapter.ViewHolder) itemView.getTag()).checkBox.setSelected(true);
                        } else {
                            ((DownloadAdapter.ItemHolder) itemView.getTag()).checkBox.setSelected(true);
                        }
                    }
                    // Lets the activity refresh its selection controls after each toggle.
                    activity.updateSelectionUi();
                } else {
                    // Outside edit mode the click picks the current item and both flags, then acts
                    // on the item's state.
                    DownloadState state = null;
                    if (videoTasks != null && videoTasks.size() > position) {
                        // Goes through the adapter's getItem, which is valid here because the
                        // position is known to be a video row.
                        currentVideo = (DownloadVideoInfo) parent.getItemAtPosition(position);
                        state = currentVideo.getState();
                        inBaijiayunList = false;
                        isBaijiayunItem = false;
                    } else {
                        inBaijiayunList = true;
                        isBaijiayunItem = true;
                        currentBaijiayunTask = baijiayunTasks.get(position - (videoTasks == null ? 0 : videoTasks.size()));
                        // Converts the Baijiayun integer status to DownloadState, so both kinds of
                        // row share one switch type.
                        state = DownloadState.fromTaskState(currentBaijiayunTask.getState());
                    }
                    // Both flags are set together above, so this switch handles Baijiayun rows and
                    // the else branch handles video rows.
                    if (inBaijiayunList && isBaijiayunItem) {
                        switch (state) {
                            case WAITING:
                            case STARTED:
                                pauseCurrent();
                                break;
                            case FINISHED:
                            case STOPPED:
                            case CANCEL:
                                startIfNetworkOk();
                                break;
                            // A Baijiayun task in the ERROR state only shows a toast and is not
                            // restarted.
                            case ERROR:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } else {
                        switch (state) {
                            case WAITING:
                            case STARTED:
                                if (inBaijiayunList) {
                                    pauseCurrent();
                                } else {
                                    // Video rows are stopped by cancelling the task. If the
                                    // holder's onCancelled fires, the entry becomes STOPPED and
                                    // the next click resumes it.
                                    downloadTaskManager.cancelTask(currentVideo);
                                }
                                break;
                            case FINISHED:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                            // Stopped or failed videos restart through the network checks. States
                            // not listed here leave a video row unchanged.
                            case STOPPED:
                            case ERROR:
                                startIfNetworkOk();
                                break;
                        }
                    }
                }
            }

        });

        // Forces one bind pass so the first-pass restart logic in getView runs for the rows that
        // are loaded.
        adapter.notifyDataSetChanged();
    }
}
