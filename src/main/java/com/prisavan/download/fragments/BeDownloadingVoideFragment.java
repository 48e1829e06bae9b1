/*
 * Lists unfinished video downloads from three managers in one ListView, and routes taps and
 * deletions back to the manager that owns each entry. loadDownloads merges DownloadManager3
 * entries for key "1", DownloadRepository entries and DownloadManager2 entries for key "5" into
 * downloadInfos, which the VideoDownloadAdapter shows directly. refreshTask repeats that merge
 * every 2 seconds from onCreateView until the view is destroyed, and pauses while the host
 * activity is in edit mode. Each entry's terrace string picks the handler: "1" the
 * DownloadManager3 path, "3" the DownloadRepository path and "5" the DownloadManager2 path.
 */
package com.prisavan.download.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.DownloadRepository;
import com.prisavan.download.DownloadManager2;
import com.prisavan.download.DownloadManager3;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import download.adapter.VideoDownloadAdapter;

/**
 * Description: 视频下载管理Fragment
 */

public class BeDownloadingVoideFragment extends BaseFragmentNew {
    private ListView listView;
    public List<DownloadInfo> downloadInfos = new ArrayList<>();
    public DownloadManager3 alyDownloadManager;
    /**
     * One manager per source, all set in initData; each entry is handed back to the one its
     * terrace names.
     */
    public DownloadRepository bjyDownloadManager;
    public DownloadManager2 ccDownloadManager;
    private VideoDownloadAdapter videoAdapter;
    private DownloadInfo selectedInfo;
    private BeDownloadingActivity activity;
    /**
     * Reposts itself after each run, so it repeats every 2000 ms until removed. In edit mode it
     * leaves the list untouched so that rows under selection do not move.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!activity.editMode){

                loadDownloads();
                videoAdapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000); // 每2秒刷新一次
        }
    };

    /**
     * Maps terrace to an internal type first ("1" to 0, "2" to 1, "3" to 2, "5" to 3). A value
     * outside those leaves -1, which no branch below handles, so the tap does nothing.
     */
    private void handleDownloadAction() {
        String terrace = selectedInfo.getTerrace();
        int type = -1;
        switch (terrace) {
            case "1":
                type = 0;
                break;
            case "2":
                type = 1;
                break;
            case "3":
                type = 2;
                break;
            case "5":
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                // 阿里云处理
                int state = selectedInfo.getAlystate();
                switch (state) {
                    case 0:
                    case 1:
                        alyDownloadManager.stopDownload(selectedInfo);
                        break;
                    case 2:
                        // 已完成：本地播放
                        Intent intent = QuestionVideoActNew.createIntent(context);
                        intent.putExtra("vid", selectedInfo.getAlyurlid());
                        intent.putExtra("videoPath", selectedInfo.getFilesavepath());
                        intent.putExtra("title", selectedInfo.getDownloadtitle());
                        intent.putExtra("isLocal", true);
                        intent.putExtra("isCached", true);
                        startActivity(intent);
                        break;
                    case 3:
                    case 4:
                        try {
                            alyDownloadManager.startVideoDownload(
                                    selectedInfo.getAlyurl(),
                                    selectedInfo.getCategorytitle(),
                                    selectedInfo.getCategoryid(),
                                    selectedInfo.getCoursetitle(),
                                    selectedInfo.getCourseid(),
                                    selectedInfo.getCommoditytitle(),
                                    selectedInfo.getCommodityid(),
                                    selectedInfo.getModuletitle(),
                                    selectedInfo.getModuleid(),
                                    selectedInfo.getDownloadtitle(),
                                    selectedInfo.getTier(),
                                    selectedInfo.getFirsttitle(),
                                    selectedInfo.getSecondtitle(),
                                    selectedInfo.getAlyurlid(),
                                    selectedInfo.getFilesavepath(),
                                    selectedInfo.isAutoResume(),
                                    selectedInfo.isAutoRename()
                            );
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case 2:
                // 百家云处理
                int state1 = selectedInfo.getBjystate();
                switch (state1) {
                    case 0:
                    case 1:
                        bjyDownloadManager.stop(selectedInfo);
                        break;
                    case 2:
                    case 3:
                        bjyDownloadManager.start(selectedInfo);
                        break;
                    case 4:
                        // bjytype 0 replays in BJYReplayChatRoomActivity: the task is looked up by
                        // bjyvodid, and its video and signal download info are passed as Gson JSON
                        // strings along with the title and channel number. Any other bjytype opens
                        // BaiJiaYunOfflineVodPlayAct with the saved path as vid and the stored
                        // token.
                        if (selectedInfo.getBjytype() == 0) {
                            DownloadTask task = bjyDownloadManager.getTask(Long.valueOf(selectedInfo.getBjyvodid()), 0);
                            Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                            intent.putExtra("BJYislocal", true);//播放器是为离线模式
                            intent.putExtra("videoDownloadModel", new Gson().toJson(task.getVideoDownloadInfo()));
                            intent.putExtra("signalDownloadModel", new Gson().toJson(task.getSignalDownloadInfo()));
                            intent.putExtra("videoTitle", selectedInfo.getDownloadtitle());
                            intent.putExtra("channelnumber", selectedInfo.getBjytvid());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                                    .putExtra("vid", selectedInfo.getFilesavepath())
                                    .putExtra("title", selectedInfo.getDownloadtitle())
                                    .putExtra("token", selectedInfo.getBjytoken())
                                    .putExtra("BJYlocal", true));
                        }
                        break;
                }
                break;
            case 3:
                // CC 处理
                int st = selectedInfo.getAlystate();
                switch (st) {
                    case 0:
                    case 1:
                        ccDownloadManager.stopDownload(selectedInfo);
                        break;
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Intent intent = new Intent(context, CCOfflineActivity.class);
                        intent.putExtra("ccdowninfoID", selectedInfo.getId());
                        startActivity(intent);

                        break;
                    case 3:
                    case 4:
                        try {
                            ccDownloadManager.startVideoDownload(
                                    selectedInfo.getAlyurl(),
                                    selectedInfo.getCategorytitle(),
                                    selectedInfo.getCategoryid(),
                                    selectedInfo.getCoursetitle(),
                                    selectedInfo.getCourseid(),
                                    selectedInfo.getCommoditytitle(),
                                    selectedInfo.getCommodityid(),
                                    selectedInfo.getModuletitle(),
                                    selectedInfo.getModuleid(),
                                    selectedInfo.getDownloadtitle(),
                                    selectedInfo.getTier(),
                                    selectedInfo.getFirsttitle(),
                                    selectedInfo.getSecondtitle(),
                                    selectedInfo.getAlyurlid(),
                                    selectedInfo.getFilesavepath(),
                                    selectedInfo.isAutoResume(),
                                    selectedInfo.isAutoRename()
                            );
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Refills in place, in the order DownloadManager3, DownloadRepository, DownloadManager2. The
     * adapter holds this same list object, so replacing it would leave stale rows on screen.
     */
    private void loadDownloads() {
        downloadInfos.clear();
        downloadInfos.addAll(alyDownloadManager.getNotFinishedInfoList("1"));
        downloadInfos.addAll(bjyDownloadManager.getNotFinishedInfoList());
        downloadInfos.addAll(ccDownloadManager.getNotFinishedInfoList("5"));
    }

    /**
     * All three managers must be set before loadDownloads, which calls each of them;
     * DownloadRepository is built from the fragment's context.
     */
    private void initData() {
        alyDownloadManager = DownloadManager3.getInstance();
        bjyDownloadManager = DownloadRepository.getIns(context);
        ccDownloadManager = DownloadManager2.getInstance();

        loadDownloads(); // 初始加载
    }

    public void refreshAdapter() {
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BeDownloadingActivity; its editMode and selectedItems drive refresh,
        // taps and deletion.
        activity = (BeDownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_voide_fragement_layout, null, false);
        // Data is loaded before initViews so the adapter starts with the current rows.
        initData();
        initViews(view);
        handler.postDelayed(refreshTask, 2000); // 开始刷新循环


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop with the view, since the task touches this view's adapter;
        // onCreateView posts it again.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Deletes each selected entry through the manager its terrace names, using the same mapping as
     * handleDownloadAction. An unmapped terrace is skipped but still unselected. The head entry is
     * removed afterward even after a DbException, so every pass shrinks the list and the loop
     * ends. The list is then reloaded, and edit mode is left if it is empty.
     */
    public void deleteSelected() {
        while (activity.selectedItems.size() > 0) {
            DownloadInfo remove = activity.selectedItems.get(0);
            String terrace = remove.getTerrace();
            int type = -1;
            switch (terrace) {
                case "1":
                    type = 0;
                    break;
                case "2":
                    type = 1;
                    break;
                case "3":
                    type = 2;
                    break;
                case "5":
                    type = 3;
                    break;
            }
            switch (type) {
                case 0:
                    try {
                        alyDownloadManager.removeDownload(remove);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        bjyDownloadManager.delete(remove);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        ccDownloadManager.removeDownload(remove);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            activity.selectedItems.remove(remove);
        }
        loadDownloads();
        finishIfEmpty();
    }

    /**
     * Runs after deletion; with no rows left there is nothing to select, so edit mode is ended.
     */
    public void finishIfEmpty() {
        if (downloadInfos.size() == 0 && activity.editMode) {
            activity.exitEditMode();
        }

    }

    private void initViews(View view) {
        new PausePopupWindow(context);
        listView = (ListView) view.findViewById(R.id.downloading_voide_lv);
        listView.setEmptyView(view.findViewById(R.id.noloading));
        videoAdapter = new VideoDownloadAdapter(activity, this, downloadInfos);
        listView.setAdapter(videoAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap flips the entry in or out of the activity's selection and
                // mirrors that on the row's checkbox through its view holder tag; outside edit
                // mode it goes to handleDownloadAction.
                DownloadInfo downloadInfo = (DownloadInfo) parent.getItemAtPosition(position);
                selectedInfo = downloadInfo;
                if (activity.editMode) {
                    if (activity.isSelected(selectedInfo)) {
                        activity.selectedItems.remove(selectedInfo);
                        ((VideoDownloadAdapter.VideoViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        activity.selectedItems.add(selectedInfo);
                        ((VideoDownloadAdapter.VideoViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                    activity.updateSelectionUi();
                } else {
                    handleDownloadAction();
                }
            }
        });
    }

    /**
     * Tip popup sized to wrap its text. The transparent background together with outside touch
     * lets a touch outside close it, and focusable lets it take key events such as back.
     */
    public static class PausePopupWindow extends PopupWindow {
        public PausePopupWindow(Context context) {
            super(context);

            String tip = "点击这里可以暂停哦~";

            View contentView = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);
            TextView textView = contentView.findViewById(R.id.download_pop);
            textView.setText(tip);

            setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(contentView);
        }
    }
}
