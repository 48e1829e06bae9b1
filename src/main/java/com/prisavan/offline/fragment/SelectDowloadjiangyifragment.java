/*
 * Lists a course's lecture handouts as chapters, sections and lessons and starts their offline
 * download, either one item at a time or a whole chapter or section at once. The host activity
 * supplies the course tree, the grade ("2" or "3") that picks the two-level or three-level
 * adapter, and the records of existing downloads. Every download first asks the server for handout
 * URLs through requestKejianList; a successful reply fills kejianList and sends message 11 to
 * uiHandler, which calls the single or batch download depending on isBatchMode. A task on
 * uiHandler re-reads the download records every 5 seconds and refreshes the downloaded flags,
 * counters and the cache-all button.
 */
package com.prisavan.offline.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.download2.ThreeLevelDownloadAdapter;
import app.download2.TwoLevelDownloadAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.ChaptersAndLessons;
import app.download.StorageUtils;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import app.database.CourseCacheHelper;
import app.database.CourseDownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDowloadjiangyifragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ThreeLevelDownloadAdapter.OnLessonClickListener, ThreeLevelDownloadAdapter.OnChapterDownloadListener, ThreeLevelDownloadAdapter.OnSectionDownloadListener, TwoLevelDownloadAdapter.OnDownloadListChangeListener {
    private ExpandableListView listView;
    /**
     * Host activity, cast in onCreate; it owns the course tree, download records and bottom-bar
     * views that every method here reads or writes.
     */
    private ChapterClassDowloadActivity activity;
    private String currentTitle;
    /**
     * True when every item of the current grade already has a download record; refreshTask uses it
     * to disable or enable the cache-all button.
     */
    private boolean allDownloaded;

    private TwoLevelDownloadAdapter twoLevelAdapter;
    /**
     * Set by checkWifi just before each download call and passed to the download helper.
     */
    private boolean onWifi;
    private ThreeLevelDownloadAdapter threeLevelAdapter;
    /**
     * Decoded handout URLs from the latest successful server reply; the batch downloads pass the
     * whole list.
     */
    private ArrayList<String> kejianList = new ArrayList<>();
    /**
     * Vid and title of the selection being downloaded; requestKejianList restores them from its
     * own request before the single download reads them.
     */
    private String currentVid;
    /**
     * First URL of the latest reply, used only by startSingleDownload.
     */
    private String firstKejianUrl;

    //外部点击批量下载
    private boolean isBatchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (ChapterClassDowloadActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.selectdw_jiangyi_layout, container, false);
        listView = (ExpandableListView)parentView.findViewById(R.id.jiangyiclass_list_elv);
        View emptyView = parentView.findViewById(R.id.nodownvideo);//数据为空时展示的视图
        listView.setEmptyView(emptyView);
        initAdapters(parentView);
        // First refresh runs 1 second after the view is built; after that refreshTask reposts
        // itself.
        uiHandler.postDelayed(refreshTask, 1000);
        return parentView;
    }

    /**
     * Time in milliseconds of the last request that went out; requestKejianList drops calls within
     * 1500 ms of it.
     */
    long lastRequestTime = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop while the view is gone, since the task calls adapter and view
        // methods.
        uiHandler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other chapter so only one stays open; only the three-level branch
        // registers this listener.
        for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }

    private void initAdapters(View parentView) {
        // Flags are computed before the adapter is created, so the first render already shows
        // which items are downloaded.
        updateDownloadedFlags();
        updateSelectAllState();
        // Any grade other than "2" or "3" sets no adapter, so the list shows its empty view.
        if (TextUtils.equals("3", activity.grade)) {//三级
            listView.setOnGroupExpandListener(this);
            threeLevelAdapter = new ThreeLevelDownloadAdapter(activity, activity.chaptersAndLessons);
            listView.setAdapter(threeLevelAdapter);
            threeLevelAdapter.setChildClickListener(this);
            threeLevelAdapter.setChapterDownloadListener(this);
            threeLevelAdapter.setSectionDownloadListener(this);
        } else if (TextUtils.equals("2", activity.grade)) {//二级
            twoLevelAdapter = new TwoLevelDownloadAdapter(activity, activity.chaptersAndLessons);
            listView.setAdapter(twoLevelAdapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A single click clears batch mode so message 11 leads to startSingleDownload.
                    isBatchMode = false;
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = activity.chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
                    currentVid = onelistBean.getVid();
                    currentTitle = onelistBean.getTitle();
                    // An item is downloadable only when it is bought or free (either field equals
                    // "1").
                    if (!TextUtils.equals(onelistBean.getIsbuy(), "1") && !TextUtils.equals(onelistBean.getIsfree(), "1")) {
                        ToastUtils.makeText(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                    } else if (CourseCacheHelper.isPdfCached(context, activity.courseId, "", activity.module, "", currentVid)) {
                        ToastUtils.makeText(context, "您已缓存过该讲义", Toast.LENGTH_LONG).show();
                    } else {
                        requestKejianList(currentVid);
                    }
                    // Returning true marks the click as handled by this listener.
                    return true;
                }
            });
            twoLevelAdapter.setListener(this);
        }
    }

    /**
     * Batch download of a whole chapter in the two-level tree: keeps bought or free sections,
     * drops ones already downloaded, trims to the 100-handout limit, then requests URLs for all
     * remaining vids in one call.
     */
    @Override
    public void onItemClick(ChaptersAndLessons.ListBean listbeans) {
        isBatchMode = true;
        if (selectedOneLevelList.size() > 0) selectedOneLevelList.clear();

        //添加可以点击下载的
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> _lessons = new ArrayList<>();
        for (int i = 0; i < listbeans.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = listbeans.getOnelist().get(i);
            if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                _lessons.add(onelistBean);
            }
        }
        selectedOneLevelList.addAll(_lessons);
        //去除已经下载的
        for (int i = 0; i < selectedOneLevelList.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean _lesson = selectedOneLevelList.get(i);
            for (int j = 0; j < activity.allLectureInfos.size(); j++) {
                String alyurlid = activity.allLectureInfos.get(j).getAlyurlid();
                if (TextUtils.equals(_lesson.getVid(), alyurlid)) {
                    selectedOneLevelList.remove(i);
                    // After a removal the scan restarts from index 0 (the loop's i++ turns -1 into
                    // 0), so every remaining section is checked against the records again.
                    i = -1 ;
                    break;
                }
            }
        }
        // 控制下载数量超过100逻辑
        if ((selectedOneLevelList.size() > (100 - activity.allLectureInfos.size()))) {//如果要下载的讲义+已有讲义超过100，从末尾移除多出的部分
            for (int i = selectedOneLevelList.size() - 1; i < selectedOneLevelList.size(); ) {
                if (!(selectedOneLevelList.size() > (100 - activity.allLectureInfos.size()))) {
                    break;
                }
                selectedOneLevelList.remove(i);
                i = selectedOneLevelList.size() - 1;
            }
        }
        // The limit message shows only when nothing is left because the 100 slots are used; an
        // empty selection for other reasons returns silently.
        if (selectedOneLevelList.size() < 1 && activity.allLectureInfos.size() >= 100) {//如果要下载的讲义小于1并且已经下载的讲义>=100
            ToastUtils.makeText(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedOneLevelList.size() < 1) {
            return;
        }
        // Joins the vids with "|" between them, so vids a, b and c give "a|b|c", the channelnumber
        // sent to the server.
        StringBuffer vidbuffer = new StringBuffer();
        boolean hadfinish = false;
        for (int a = 0; a < selectedOneLevelList.size(); a++) {
            if (hadfinish && selectedOneLevelList.size() > 0 && !selectedOneLevelList.toString().endsWith("|")) {
                vidbuffer.append("|");
            }
            vidbuffer.append(selectedOneLevelList.get(a).getVid());
            hadfinish = true;
        }
        vidsJoined = vidbuffer.toString();
        requestKejianList(vidsJoined);
    }

    /**
     * Periodic refresh: reloads the download records, recounts unfinished downloads, and when the
     * handout tab is shown updates flags, adapters, size labels and the cache-all button.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Both lists are read with the category "4" and replace the activity's previous lists.
            activity.allLectureInfos = activity.downloadManager.getAllInfoList("4");
            activity.unfinishedLectureInfos = activity.downloadManager.getNotFinishedInfoList("4");
            // Unfinished count adds the unfinished lecture, video and cache lists, so the bottom
            // bar reflects all three.
            activity.selectedCount = activity.unfinishedLectureInfos.size() + activity.unfinishedVideoInfos.size() + activity.unfinishedCacheInfos.size();//未完成的数量
            // Reset on every pass; only on tab 2 does addUpDownloadedSizes run before the label is
            // written.
            activity.totalDownloadedSize = 0;//已下载的大小
            // Other tabs still get fresh record lists but no view changes from this fragment.
            if (activity.tabType == 2) {
                activity.addUpDownloadedSizes();
                updateDownloadedFlags();
                updateSelectAllState();
                if (activity.selectedCount > 0) {
                    // The bar is reset before the count is added, so the shown count is the
                    // current one rather than a running total.
                    activity.bottomBar.reset();
                    try {
                        activity.bottomBar.add(activity.selectedCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.bottomBar.reset();
                }
                activity.downloadedSizeText.setText("已下载" + StorageUtils.formatFileSize(activity.totalDownloadedSize));//已经下载的
                activity.remainingSizeText.setText("剩余" + StorageUtils.formatSize(StorageUtils.getAvailableStorage(), false));//剩余的存储空间
                if (null != threeLevelAdapter) threeLevelAdapter.notifyDataSetChanged();
                if (null != twoLevelAdapter) twoLevelAdapter.notifyDataSetChanged();
                //全部缓存是否可点击。
                if (allDownloaded) {//当前内页都已经下载过了应该置灰色
                    activity.cacheAllText.setEnabled(false);
                    activity.cacheAllText.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));
                    activity.cacheAllText.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    activity.cacheAllText.setEnabled(true);
                    activity.cacheAllText.setTextColor(activity.getResources().getColor(R.color.theme_bar_title));
                    activity.cacheAllText.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }
            // Reschedules itself every 5 seconds; onDestroy removes all callbacks on uiHandler so
            // the loop ends with the fragment.
            uiHandler.postDelayed(this, 5000);
        }
    };


    /**
     * Created on the thread that builds the fragment, so message 11 and refreshTask run on that
     * thread's looper.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 11 is sent by requestKejianList after a non-empty URL list is parsed.
                case 11:
                    if (isBatchMode) {
                        startBatchDownload();
                    } else {
                        startSingleDownload();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Two-level batch download: builds title and vid lists from selectedOneLevelList in the same
     * order and hands them with kejianList to the download helper.
     */
    private void downloadOneLevelBatch() {
        checkWifi();
        ArrayList<String> coursetitles = new ArrayList<>();
        ArrayList<String> coursevids = new ArrayList<>();
        for (int i = 0; i < selectedOneLevelList.size(); i++) {
            coursetitles.add(selectedOneLevelList.get(i).getTitle());
            coursevids.add(selectedOneLevelList.get(i).getVid());
        }
        CourseDownloader.downloadPdfs(activity, onWifi, kejianList, "", "", activity.courseTitle,
                activity.courseId, "", "", activity.moduleTitle, activity.module, "",
                coursetitles, coursevids, true, true);
    }

    /**
     * Three-level batch download: same as the two-level one but reads selectedTwoLevelList, which
     * holds lessons.
     */
    private void downloadTwoLevelBatch() {
        checkWifi();
        ArrayList<String> coursetitles = new ArrayList<>();
        ArrayList<String> coursevids = new ArrayList<>();
        for (int i = 0; i < selectedTwoLevelList.size(); i++) {
            coursetitles.add(selectedTwoLevelList.get(i).getTitle());
            coursevids.add(selectedTwoLevelList.get(i).getVid());
        }
        CourseDownloader.downloadPdfs(activity, onWifi, kejianList, "", "", activity.courseTitle,
                activity.courseId, "", "", activity.moduleTitle, activity.module, "",
                coursetitles, coursevids, true, true);
    }

    //判断是否处于wifi之下
    private void checkWifi() {
        // Any active non-Wi-Fi network, or none, sets onWifi to false.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when no network is active, and calling getType()
        // on it would throw.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            onWifi = true;
        } else {
            onWifi = false;
        }
    }

    //判断是否全部下载完成
    private void updateSelectAllState() {
        // Computes allDownloaded by counting matches between each item's vid and the records'
        // alyurlid values and comparing with the item count; bought and unbought items are both
        // counted.
        if (TextUtils.equals("3", activity.grade)) {//三级
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> lessons = new ArrayList<>();
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean chaptersBean = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < chaptersBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean sectionBean = chaptersBean.getOnelist().get(j);
                    for (int k = 0; k < sectionBean.getTwolist().size(); k++) {
                        //不管是什么情况都查询每个可播放的节
                        lessons.add(sectionBean.getTwolist().get(k));
                    }
                }
            }
            int count = 0;//已经下载的视频数量
            for (int i = 0; i < lessons.size(); i++) {
                for (int j = 0; j < activity.allLectureInfos.size(); j++) {
                    if (TextUtils.equals(activity.allLectureInfos.get(j).getAlyurlid(), lessons.get(i).getVid())) {
                        count++;
                    }
                }
            }
            // With no lessons the count 0 equals size 0, so an empty tree is treated as fully
            // downloaded.
            if (count == lessons.size()) {//如果当前校验的数据跟已经下载的视频相等
                allDownloaded = true;//这个内页全部下载完！
            } else {
                allDownloaded = false;
            }
        } else if (TextUtils.equals("2", activity.grade)) {//二级
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean> sections = new ArrayList<>();
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean chaptersBean = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < chaptersBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean sectionBean = chaptersBean.getOnelist().get(j);
                    sections.add(sectionBean);
                }
            }
            int count = 0;//已经下载的视频数量
            for (int i = 0; i < sections.size(); i++) {
                for (int j = 0; j < activity.allLectureInfos.size(); j++) {
                    if (TextUtils.equals(activity.allLectureInfos.get(j).getAlyurlid(), sections.get(i).getVid())) {
                        count++;
                    }
                }
            }
            if (count == sections.size()) {//如果当前校验的数据跟已经下载的视频相等
                allDownloaded = true;//这个内页全部下载完！
            } else {
                allDownloaded = false;
            }

        }
    }

    /**
     * Writes per-item "downloaded" flags into the course tree that the adapters render; a section
     * is downloaded when each of its lessons has a matching record, a chapter when each of its
     * sections is.
     */
    private void updateDownloadedFlags() {
        if (TextUtils.equals("3", activity.grade)) {//三级
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean chaptersBean = activity.chaptersAndLessons.getList().get(i);
                boolean chapterOk = true;
                for (int j = 0; j < chaptersBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean sectionBean = chaptersBean.getOnelist().get(j);
                    boolean sectionOk = true;
                    for (int k = 0; k < sectionBean.getTwolist().size(); k++) {
                        //不管是什么情况都查询每个可播放的节
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lessonBean = sectionBean.getTwolist().get(k);
                        for (int l = 0; l < activity.allLectureInfos.size(); l++) {
                            if (!TextUtils.equals(activity.allLectureInfos.get(l).getAlyurlid(), lessonBean.getVid())) {
                                // A lesson counts as missing only if the scan reaches the last
                                // record without a match; a match breaks out early.
                                if (l == activity.allLectureInfos.size() - 1) {
                                    sectionOk = false;
                                }
                            } else {
                                break;
                            }
                        }
                        // With no records the scan loop never runs, so this check is what marks
                        // the section as not downloaded.
                        if (activity.allLectureInfos == null || activity.allLectureInfos.size() < 1) {
                            sectionOk = false;
                        }

                    }
                    // A section with no lessons keeps sectionOk true, and so cannot make its
                    // chapter false.
                    sectionBean.setIsdownall(sectionOk);
                    if (sectionOk == false) {
                        chapterOk = false;

                    }
                }
                chaptersBean.setIsdownall(chapterOk);

            }

        } else if (TextUtils.equals("2", activity.grade)) {//二级

            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean chaptersBean = activity.chaptersAndLessons.getList().get(i);
                boolean chapterOk = true;
                for (int j = 0; j < chaptersBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean sectionBean = chaptersBean.getOnelist().get(j);
                    boolean sectionOk = true;
                    // In the two-level tree a section is the downloadable item, matched directly
                    // by its own vid; only the chapter flag is written.
                    for (int l = 0; l < activity.allLectureInfos.size(); l++) {
                        if (!TextUtils.equals(activity.allLectureInfos.get(l).getAlyurlid(), sectionBean.getVid())) {
                            if (l == activity.allLectureInfos.size() - 1) {
                                sectionOk = false;
                            }
                        } else {
                            break;
                        }
                    }
                    if (activity.allLectureInfos == null || activity.allLectureInfos.size() < 1) {
                        sectionOk = false;
                    }
                    if (!sectionOk) {
                        chapterOk = false;
                    }
                }
                chaptersBean.setIsdownall(chapterOk);
            }
        }
    }

    /**
     * The last "|"-joined vid string sent for a batch request.
     */
    private String vidsJoined;


    /**
     * Uses firstKejianUrl, currentTitle and currentVid from the selection that made the request
     * and its response.
     */
    private void startSingleDownload() {
        // Network type is read at click-time response, not when the item was chosen.
        checkWifi();
        CourseCacheHelper.downloadPdf(activity, onWifi, firstKejianUrl, "", "", activity.courseTitle, activity.courseId,
                "", "", activity.moduleTitle, activity.module, "", currentTitle, "", "", "", currentVid, true, true);
    }

    private void startBatchDownload() {
        // Grade "3" batches lessons from selectedTwoLevelList; grade "2" batches sections from
        // selectedOneLevelList.
        if (TextUtils.equals("3", activity.grade)) {
            downloadTwoLevelBatch();//节
        } else if (TextUtils.equals("2", activity.grade)) {
            downloadOneLevelBatch();//章
        }
    }

    public void requestKejianList(String channelnumber) {
        // Throttle: a request at t=0 goes out, one at t=1000 ms is dropped with no feedback, one
        // at t=1600 ms goes out.
        if (System.currentTimeMillis() - lastRequestTime < 1500) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        // Selection state is captured now so the reply restores it even if another click changed
        // the fields while the request was pending.
        final String requestVid = currentVid;
        final String requestTitle = currentTitle;
        final boolean requestBatchMode = isBatchMode;

        // channelnumber holds either a single vid or the "|"-joined vids of a batch.
        HashMap<String, String> object = new HashMap<>();
        object.put("uid", App.getUser(context).getUid());
        object.put("sessionid", App.getUser(context).getSessionid());
        object.put("channelnumber", channelnumber);
        object.put("courseid", activity.courseId);
        object.put("type", activity.module);
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/knowPoint/getKejianList",
                "【章节课】批量获取讲义地址", object, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response.toString());
                            final int code = data.optInt("errcode");
                            final String errMessage = data.optString("errmsg");
                            // errcode 0 is success; an empty or missing list ends here with no
                            // download and no message.
                            if (code == 0) {// 成功
                                if (data.has("list")) {
                                    JSONArray jsonArray = data.optJSONArray("list");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        parseKejianList(jsonArray);
                                        // Message 11 is sent only when the list holds entries, so
                                        // kejianList always comes from this response.
                                        currentVid = requestVid;
                                        currentTitle = requestTitle;
                                        isBatchMode = requestBatchMode;
                                        uiHandler.sendEmptyMessage(11);
                                    }
                                }

                            } else if (code == 10004) { // 升级题库
                                //升级提示弹窗
                                context.getResources();
                                // errcode 10004 offers to open SelectServicesActivity with the
                                // course id so the user can upgrade.
                                activity.showDialogWithOptions("升级题库",
                                        errMessage, "升级题库", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int checkId, View v) {
                                                startActivity(new Intent(context, SelectServicesActivity.class)
                                                        .putExtra("upcoursetag", 1) // 升级题库
                                                        .putExtra("fromid", 2)
                                                        .putExtra("courseId", activity.courseId));
                                            }
                                        }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int checkId, View v) {
                                                dismissLoading();
                                            }
                                        }, true);

                            } else if (code == 10003) { // 弹窗弹出，签署协议
                                getResources();
                                // errcode 10003 asks the user to sign an agreement before
                                // downloading.
                                activity.showDialogWithOptions(null,
                                        "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int checkId, View v) {
                                                // 立即签署
                                                context.startActivity(new Intent(context, SignAnAgreementActivity.class).
                                                        putExtra("courseId", activity.courseId).putExtra("from", false));
                                            }
                                        }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int checkId, View v) {
                                                dismissLoading();
                                            }
                                        }, true);
                            } else {
                                // Any other errcode shows the server's errmsg.
                                showErrorDialog(errMessage);
                            }
                        } catch (JSONException e) {
                            // Unparseable replies are only logged; the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure hides the loading view and shows the generic network
                        // error.
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    private void parseKejianList(JSONArray jsonArray) {
        // Clears URLs from the previous reply so batches never mix answers.
        if (kejianList != null && kejianList.size() > 0) {
            kejianList.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String url = jsonObject.optString("kejian");
            try {
                // If UTF-8 decoding is unsupported, the undecoded value is kept.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianList.add(url);
            // Only the first item's URL is stored, URL-decoded like the entries in kejianList;
            // single download uses this value.
            firstKejianUrl = kejianList.get(0);
        }
    }

    /**
     * Single-lesson download in the three-level tree: checks bought or free, skips lessons already
     * cached, otherwise requests the URL for that one vid.
     */
    @Override
    public void onLessonClick(int chapterIndex, int sectionIndex, int lessonIndex) {
        isBatchMode = false;
        List<ChaptersAndLessons.ListBean> chapterlist = activity.chaptersAndLessons.getList();
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = chapterlist.get(chapterIndex).getOnelist().get(sectionIndex).getTwolist().get(lessonIndex);
        if (!TextUtils.equals(twolistBean.getIsbuy(), "1") && !TextUtils.equals(twolistBean.getIsfree(), "1")) {
            ToastUtils.makeText(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
            return;
        }
        currentVid = twolistBean.getVid();
        currentTitle = twolistBean.getTitle();

        // The cache check uses the same course id, module and vid that the download helper later
        // stores.
        if (CourseCacheHelper.isPdfCached(context, activity.courseId, "", activity.module, "", currentVid)) {
            //query this user cache.if cached this video.break out.
            ToastUtils.makeText(context, "您已缓存过该讲义", Toast.LENGTH_LONG).show();
        } else {
            requestKejianList(currentVid);
        }


    }

    /**
     * 选择某一章全部
     *
     * @param chapterBean chapterBean
     */
    @Override
    public void onDownloadClick(ChaptersAndLessons.ListBean chapterBean) {
        // Whole-chapter download in the three-level tree; it gathers lessons from every section of
        // the chapter and then follows the same filter, trim and join steps as onItemClick.
        isBatchMode = true;
        if (selectedTwoLevelList.size() > 0) selectedTwoLevelList.clear();
        //添加可以点击下载的
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> _lessons = new ArrayList<>();
        for (int i = 0; i < chapterBean.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = chapterBean.getOnelist().get(i);
            for (int j = 0; j < onelistBean.getTwolist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(j);
                if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                    _lessons.add(twolistBean);
                }
            }
        }
        selectedTwoLevelList.addAll(_lessons);
        //去除已经下载的
        for (int i = 0; i < selectedTwoLevelList.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean _lesson = selectedTwoLevelList.get(i);
            for (int j = 0; j < activity.allLectureInfos.size(); j++) {
                String alyurlid = activity.allLectureInfos.get(j).getAlyurlid();
                if (TextUtils.equals(_lesson.getVid(), alyurlid)) {
                    selectedTwoLevelList.remove(i);
                    // Same restart-from-start removal as in onItemClick.
                    i = -1;
                    break;
                }
            }
        }
        // 控制下载数量超过100逻辑
        if ((selectedTwoLevelList.size() > (100 - activity.allLectureInfos.size()))) {//如果要下载的讲义+已有讲义超过100，从末尾移除多出的部分
            for (int i = selectedTwoLevelList.size() - 1; i < selectedTwoLevelList.size(); ) {
                if (!(selectedTwoLevelList.size() > (100 - activity.allLectureInfos.size()))) {
                    break;
                }
                selectedTwoLevelList.remove(i);
                i = selectedTwoLevelList.size() - 1;
            }
        }
        if (selectedTwoLevelList.size() < 1 && activity.allLectureInfos.size() >= 100) {//如果要下载的讲义小于1并且已经下载的讲义>=100
            ToastUtils.makeText(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedTwoLevelList.size() < 1) {
            return;
        }

        // Joins lesson vids with "|" between them, as in onItemClick.
        StringBuffer vidbuffer = new StringBuffer();
        boolean hadfinish = false;
        for (int a = 0; a < selectedTwoLevelList.size(); a++) {
            if (hadfinish && selectedTwoLevelList.size() > 0 && !selectedTwoLevelList.toString().endsWith("|")) {
                vidbuffer.append("|");
            }
            vidbuffer.append(selectedTwoLevelList.get(a).getVid());
            hadfinish = true;
        }
        vidsJoined = vidbuffer.toString();
        requestKejianList(vidsJoined);
    }


    /**
     * Lessons chosen by the last three-level batch click; read by downloadTwoLevelBatch when the
     * reply arrives.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> selectedTwoLevelList = new ArrayList<>();
    /**
     * Sections chosen by the last two-level batch click; read by downloadOneLevelBatch.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> selectedOneLevelList = new ArrayList<>();

    //外部点击批量下载
    @Override
    public void onSectionDownloadClick(ChaptersAndLessons.ListBean.OnelistBean oneListBean) {
        // Whole-section download in the three-level tree; unlike onDownloadClick it takes lessons
        // from this one section only, then shares the same later steps.
        isBatchMode = true;
        if (selectedTwoLevelList.size() > 0) selectedTwoLevelList.clear();
        //添加可以点击下载的
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> _lessons = new ArrayList<>();
        for (int i = 0; i < oneListBean.getTwolist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = oneListBean.getTwolist().get(i);
            if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                _lessons.add(twolistBean);
            }
        }
        selectedTwoLevelList.addAll(_lessons);
        //去除已经下载的
        for (int i = 0; i < selectedTwoLevelList.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean _lesson = selectedTwoLevelList.get(i);
            for (int j = 0; j < activity.allLectureInfos.size(); j++) {
                String alyurlid = activity.allLectureInfos.get(j).getAlyurlid();
                if (TextUtils.equals(_lesson.getVid(), alyurlid)) {
                    selectedTwoLevelList.remove(i);
                    // Restarts the scan after each removal so no downloaded lesson is missed.
                    i = -1;
                    break;
                }
            }
        }
        // 控制下载数量超过100逻辑
        if ((selectedTwoLevelList.size() > (100 - activity.allLectureInfos.size()))) {//如果要下载的讲义+已有讲义超过100，从末尾移除多出的部分
            for (int i = selectedTwoLevelList.size() - 1; i < selectedTwoLevelList.size(); ) {
                if (!(selectedTwoLevelList.size() > (100 - activity.allLectureInfos.size()))) {
                    break;
                }
                selectedTwoLevelList.remove(i);
                i = selectedTwoLevelList.size() - 1;
            }
        }
        if (selectedTwoLevelList.size() < 1 && activity.allLectureInfos.size() >= 100) {//如果要下载的讲义小于1并且已经下载的讲义>=100
            ToastUtils.makeText(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedTwoLevelList.size() < 1) {
            return;
        }

        // Builds the "|"-joined vid string, for example "a|b" for two lessons, and sends it in one
        // request.
        StringBuffer vidbuffer = new StringBuffer();
        boolean hadfinish = false;
        for (int a = 0; a < selectedTwoLevelList.size(); a++) {
            if (hadfinish && selectedTwoLevelList.size() > 0 && !selectedTwoLevelList.toString().endsWith("|")) {
                vidbuffer.append("|");
            }
            vidbuffer.append(selectedTwoLevelList.get(a).getVid());
            hadfinish = true;
        }
        vidsJoined = vidbuffer.toString();
        requestKejianList(vidsJoined);
    }


}
