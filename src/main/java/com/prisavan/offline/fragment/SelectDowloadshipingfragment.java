/*
 * Lets the user pick course videos to download or cache from a chapter tree held by the hosting
 * ChapterClassDowloadActivity, shown as two levels when activity.grade is "2" and three when it is
 * "3". A tap on one video, or a batch tap on a lesson or chapter, keeps only bought or free items,
 * drops ones already stored and trims a batch so stored plus new stays within 100; the vids then
 * go to the getVideocodeBatch endpoint through fetchVideoCodes. A successful reply fills either
 * the bjy lists or downloadUrls, depending on activity.videoSource, and posts message 11, whose
 * handler starts a single or batch download according to batchMode. A self-reposting refreshTask
 * reloads the stored-video lists into shared activity fields every five seconds, recomputes each
 * node's isdownall flag and allDownloaded, and redraws the counters and the cache-all button. Most
 * state lives in the activity, and the selected vid, title and mode fields must be set before
 * fetchVideoCodes captures them.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.download2.ChapterDownloadAdapter;
import app.download2.TwoLevelDownloadAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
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

import app.database.VideoDownloader;
import app.database.DownloadLauncher;
import app.database.CourseCacheHelper;
import app.database.CourseDownloader;
import studyrecord.StudyRecordManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择视频下载
 */
@SuppressLint("ValidFragment")
public class SelectDowloadshipingfragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener,
        ChapterDownloadAdapter.LessonClickListener, ChapterDownloadAdapter.LessonDownloadListener,
        ChapterDownloadAdapter.DownloadAllListener,
        TwoLevelDownloadAdapter.OnDownloadListChangeListener {
    /**
     * Expandable chapter tree; its empty view shows when the adapter is empty, or when no adapter
     * is ever set because grade is neither "2" nor "3".
     */
    private ExpandableListView listView;
    /**
     * True when every video (grade "3") or every lesson (grade "2") in the tree has a matching
     * stored entry; updateAllDownloaded sets it and refreshTask reads it to enable or disable the
     * cache-all button.
     */
    private boolean allDownloaded;
    /**
     * Host activity, cast in onCreate; it owns the chapter tree, the download and cache managers
     * and the stored-video lists that this fragment reads and writes.
     */
    private ChapterClassDowloadActivity activity;
    // 三级目录
    private ChapterDownloadAdapter threeLevelAdapter;
    // 二级目录
    private TwoLevelDownloadAdapter twoLevelAdapter;
    // 是否是wifi下
    private boolean isWifi;
    // 单个下载时点击的视频信息
    private String selectedVid;
    private String selectedTitle;
    // 百家云返回的第一个视频信息，单个缓存时使用
    private String bjyVid;
    private String bjyToken;
    private String bjyChannel;
    // 批量下载时的参数
    private String selectedVids;
    // 是否为批量下载
    private boolean batchMode = false;
    /**
     * Only startSingleDownload reads this, and only when videoSource is not 3.
     */
    private String firstUrl;

    /**
     * Decoded urls from the last non-empty "list" reply, in reply order; saveDownloadUrls clears
     * and refills it, and it is passed whole to CourseDownloader in batch mode.
     */
    private ArrayList<String> downloadUrls = new ArrayList<>();
    /**
     * bjyVids, bjyTokens and bjyChannels are filled together from bjy_list, one element per reply
     * entry, so the same index in each refers to the same entry; they feed VideoDownloader in
     * batch mode.
     */
    private ArrayList<String> bjyVids = new ArrayList<>();
    private ArrayList<String> bjyTokens = new ArrayList<>();
    private ArrayList<String> bjyChannels = new ArrayList<>();
    /**
     * Candidates for a three-level batch: rebuilt by onDownloadAll or onLessonDownload, then
     * filtered and trimmed; startSelectedDownload reads their titles later, once the reply has
     * arrived.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> selectedVideos = new ArrayList<>();
    /**
     * Same role as selectedVideos for the two-level tree, rebuilt by onItemClick and read by
     * startLessonDownload.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> selectedLessons = new ArrayList<>();


    /**
     * The cast means this fragment works only inside ChapterClassDowloadActivity; any other host
     * throws ClassCastException here, and nearly every later method dereferences activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ChapterClassDowloadActivity) getActivity();
    }
    /**
     * Builds the list and its adapter before the first refresh tick; refreshTask is first posted
     * one second out and then reposts itself every five seconds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectdw_shiping_layout, container,
                false);
        listView = (ExpandableListView) view.findViewById(R.id.third_listview);
        listView.setEmptyView(view.findViewById(R.id.nodownvideo));
        setupListAdapter(view);
        messageHandler.postDelayed(refreshTask, 1000);
        return view;
    }
    /**
     * Stops the refresh loop along with the view, so no tick touches listView, the adapters or the
     * activity's text views after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageHandler.removeCallbacks(refreshTask);
    }
    /**
     * Removing with a null token drops every pending callback and message on this handler,
     * including a message 11 that is already queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Periodic refresh: reloads the stored lists for the current video source into the activity,
     * then, only when tabType is 1, recomputes flags and redraws; it reposts itself only at its
     * last line, so an exception thrown before that ends the loop.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Only the pair of lists for the active source is reloaded here; the other source's
            // lists keep whatever the activity last held.
            if (activity.videoSource==3) {
                activity.cachedVideoInfos = activity.cacheManager.getAllInfoList();
                activity.unfinishedCacheInfos = activity.cacheManager.getNotFinishedInfoList();//未缓存完成的视频
            } else {
                activity.allVideoInfos = activity.downloadManager.getAllInfoList("1");
                activity.unfinishedVideoInfos = activity.downloadManager.getNotFinishedInfoList("1");//未下载完成的视频
            }
            // Sums three unfinished lists, including unfinishedLectureInfos, which this task never
            // reloads; for example, 2 unfinished videos, 0 lectures and 0 cache entries give 2.
            activity.selectedCount = activity.unfinishedVideoInfos.size()+activity.unfinishedLectureInfos.size()+activity.unfinishedCacheInfos.size();//正在下载的视频集合
            // Zeroed on every tick whatever tabType is; on tab 1, addUpDownloadedSizes is called
            // next and the result is shown below.
            activity.totalDownloadedSize=0;
            if (activity.tabType == 1) {
                activity.addUpDownloadedSizes();
                // 更新下载标识
                updateDownloadFlags();
                // updateDownloadFlags, just above, and this call both run before the adapters are
                // notified below, so the redraw sees fresh isdownall values and the button state
                // agrees with them.
                updateAllDownloaded();
                // The bar is reset on both branches and a positive count is added back; a throw
                // from add is caught, so the tick still reaches its reschedule.
                if (activity.selectedCount > 0) {
                    activity.bottomBar.reset();
                    try {
                        activity.bottomBar.add(activity.selectedCount);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    activity.bottomBar.reset();
                }
                // Shows the summed size and the free storage reported by StorageUtils, both
                // reformatted on every tick.
                activity.downloadedSizeText.setText("已下载" + StorageUtils.formatFileSize(activity.totalDownloadedSize));
                activity.remainingSizeText.setText("剩余" + StorageUtils.formatSize(StorageUtils.getAvailableStorage(), false));
                // Only one adapter is ever created, chosen by grade in setupListAdapter, so these
                // null checks skip the other one.
                if (threeLevelAdapter != null) {
                    threeLevelAdapter.notifyDataSetChanged();
                }
                if (twoLevelAdapter != null) {
                    twoLevelAdapter.notifyDataSetChanged();
                }

                // When everything is stored, the cache-all button is disabled and greyed;
                // otherwise it is re-enabled, so its state follows deletions made elsewhere within
                // one tick.
                if (allDownloaded) {
                    activity.cacheAllText.setEnabled(false);
                    activity.cacheAllText.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));
                    activity.cacheAllText.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    activity.cacheAllText.setEnabled(true);
                    activity.cacheAllText.setTextColor(activity.getResources().getColor(R.color.theme_bar_title));
                    activity.cacheAllText.setBackgroundResource(R.drawable.delete_files_all_shape);

                }
            }
            // Reposting from inside run keeps a five-second cadence after the first one-second
            // delay; removeCallbacks in onDestroyView is what stops it.
            messageHandler.postDelayed(this, 5000);
        }
    };
    /**
     * Keeps at most one chapter open by collapsing every group except the one just expanded; it is
     * registered only for the three-level tree.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 只展开一个group
        for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }

    // 判断是否是wifi网络
    private void updateNetworkState() {
        // Sets isWifi from the active network: no active network, or any type other than Wi-Fi,
        // gives false. It is called right before each download start, so the flag reflects the
        // connection at that moment.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }
    /**
     * For every leaf of the tree, counts the stored entries whose id equals the leaf's vid
     * (bjytvid on source 3, alyurlid otherwise), then sets allDownloaded when the count equals the
     * number of leaves. Example: 4 videos with 3 matches give 3 ≠ 4, so false. An empty tree gives
     * 0 == 0, so true; a grade other than "2" or "3" leaves the field unchanged.
     */
    private void updateAllDownloaded() {
        if (TextUtils.equals("3", activity.grade)){
            int count=0;
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> all = new ArrayList<>();
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean classesBean = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < classesBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = classesBean.getOnelist().get(j);
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        all.add(twolistBean);
                    }
                }
            }
            // Each matching pair of leaf and stored entry adds one, so the total counts matches,
            // not distinct videos.
            for (int i = 0; i < all.size(); i++) {
                if(activity.videoSource==3){
                    for (int j = 0; j < activity.cachedVideoInfos.size(); j++) {
                        if (TextUtils.equals(activity.cachedVideoInfos.get(j).getBjytvid(),all.get(i).getVid())){
                            count++;
                        }
                    }
                }else {
                    for (int j = 0; j < activity.allVideoInfos.size(); j++) {
                        if (TextUtils.equals(activity.allVideoInfos.get(j).getAlyurlid(),all.get(i).getVid())){
                            count++;
                        }
                    }
                }
            }
            if (count == all.size()){
                allDownloaded = true;
            }else {
                allDownloaded = false;
            }
        }else if (TextUtils.equals("2", activity.grade)){
            // In the two-level tree the lessons carry the vid themselves, so they are the leaves
            // counted here.
            int count=0;
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean> all = new ArrayList<>();

            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean classesBean = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < classesBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean twolistBean = classesBean.getOnelist().get(j);
                    all.add(twolistBean);
                }
            }
            for (int i = 0; i < all.size(); i++) {
                if(activity.videoSource==3){
                    for (int j = 0; j < activity.cachedVideoInfos.size(); j++) {
                        if (TextUtils.equals(activity.cachedVideoInfos.get(j).getBjytvid(),all.get(i).getVid())){
                            count++;
                        }
                    }
                }else {
                    for (int j = 0; j < activity.allVideoInfos.size(); j++) {
                        if (TextUtils.equals(activity.allVideoInfos.get(j).getAlyurlid(),all.get(i).getVid())){
                            count++;
                        }
                    }
                }
            }
            if (count == all.size()){
                allDownloaded = true;
            }else {
                allDownloaded = false;
            }
        }
    }

    // 更新类信息和章节信息的下载标识 isdownall
    private void  updateDownloadFlags() {
        // Writes isdownall from the bottom up: a video counts as stored when some stored entry has
        // its vid, a lesson when all its videos are stored, a chapter when all its lessons are.
        // Example: lesson A with 2 stored videos and lesson B with 1 unstored video give A true, B
        // false and the chapter false. Nodes with no children get true because the flags start
        // true; a grade other than "2" or "3" changes nothing.
        if (TextUtils.equals("3", activity.grade)){
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                boolean chapterDownAll = true;
                ChaptersAndLessons.ListBean classesBean = activity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < classesBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = classesBean.getOnelist().get(j);
                    boolean lessonDownAll = true;
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        if (activity.videoSource==3) {//缓存
                            boolean isDownAll = false;
                            // The scan stops at the first match; with an empty list the loop body
                            // never runs and isDownAll stays false.
                            for (int m = 0; m < activity.cachedVideoInfos.size(); m++) {
                                if (TextUtils.equals(activity.cachedVideoInfos.get(m).getBjytvid(), twolistBean.getVid())) {
                                    isDownAll = true;
                                    break;
                                } else if (m == activity.cachedVideoInfos.size() - 1) {
                                    isDownAll = false;
                                }
                            }
                            if (activity.cachedVideoInfos==null||activity.cachedVideoInfos.size()<1){
                                isDownAll = false;
                            }
                            if (!isDownAll) {
                                lessonDownAll = false;
                            }
                        }else {
                            boolean isDownAll = false;
                            for (int m = 0; m < activity.allVideoInfos.size(); m++) {
                                if (TextUtils.equals(activity.allVideoInfos.get(m).getAlyurlid(), twolistBean.getVid())) {
                                    isDownAll = true;
                                    break;
                                } else if (m == activity.allVideoInfos.size() - 1) {
                                    isDownAll = false;
                                }
                            }
                            if (activity.allVideoInfos==null||activity.allVideoInfos.size()<1){
                                isDownAll = false;
                            }
                            if (!isDownAll) {
                                lessonDownAll = false;
                            }
                        }
                    }
                    onelistBean.setIsdownall(lessonDownAll);
                    if (!lessonDownAll) {
                        chapterDownAll = false;
                    }
                }
                classesBean.setIsdownall(chapterDownAll);
            }
        }else if (TextUtils.equals("2", activity.grade)){
            // Two-level case: each lesson is a leaf, so its flag comes straight from the vid
            // match, and the chapter flag is true only when every lesson's flag is.
            for (int i = 0; i < activity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean classesBean = activity.chaptersAndLessons.getList().get(i);
                boolean chapterDownAll = true;
                for (int j = 0; j < classesBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = classesBean.getOnelist().get(j);
                    if (activity.videoSource==3) {//缓存
                        boolean isDownAll = false;
                        for (int m = 0; m < activity.cachedVideoInfos.size(); m++) {
                            if (TextUtils.equals(activity.cachedVideoInfos.get(m).getBjytvid(), onelistBean.getVid())) {
                                isDownAll = true;
                                break;
                            } else if (m == activity.cachedVideoInfos.size() - 1) {
                                isDownAll = false;
                            }
                        }
                        if (activity.cachedVideoInfos==null||activity.cachedVideoInfos.size()<1){
                            isDownAll = false;
                        }
                        onelistBean.setIsdownall(isDownAll);
                        if (!isDownAll) {
                            chapterDownAll = false;
                        }
                    }else {
                        boolean isDownAll = false;
                        for (int m = 0; m < activity.allVideoInfos.size(); m++) {
                            if (TextUtils.equals(activity.allVideoInfos.get(m).getAlyurlid(), onelistBean.getVid())) {
                                isDownAll = true;
                                break;
                            } else if (m == activity.allVideoInfos.size() - 1) {
                                isDownAll = false;
                            }
                        }
                        if (activity.allVideoInfos==null||activity.allVideoInfos.size()<1){
                            isDownAll = false;
                        }
                        onelistBean.setIsdownall(isDownAll);
                        if (!isDownAll) {
                            chapterDownAll = false;
                        }
                    }
                }
                classesBean.setIsdownall(chapterDownAll);
            }
        }
    }

    // 单集下载
    private void startSingleDownload() {
        // Single-item start: on source 3 it passes the channel, vid and token of the first
        // bjy_list entry; otherwise it passes the decoded firstUrl and selectedVid. Both paths
        // read fields that the successful reply has just filled.
        updateNetworkState();
        if (activity.videoSource == 3) {//缓存
            DownloadLauncher.startDownload(true, activity, isWifi, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, selectedTitle, "", "", "", bjyChannel, bjyVid, bjyToken,true,true,DownloadType.Video);
        }else {
            CourseCacheHelper.downloadVideo(activity, isWifi, firstUrl, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, selectedTitle, "", "", "", selectedVid,true,true);
        }
    }

    // 批量下载
    private void startBatchDownload() {
        // Batch dispatch follows the depth of the tree: grade "3" uses selectedVideos and grade
        // "2" uses selectedLessons; any other grade starts nothing.
        if (TextUtils.equals("3", activity.grade)) {
            startSelectedDownload();
        } else if (TextUtils.equals("2", activity.grade)) {
            startLessonDownload();
        }
    }

    // 二级目录 批量下载
    private void startLessonDownload() {
        // Builds titles and vids in selectedLessons order and passes them, along with the lists
        // filled from the last reply, to the downloader for the current source.
        updateNetworkState();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int i = 0; i < selectedLessons.size(); i++) {
            titles.add(selectedLessons.get(i).getTitle());
            vids.add(selectedLessons.get(i).getVid());
        }
        if (activity.videoSource == 3) {//缓存
            VideoDownloader.startDownload(activity, isWifi, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, titles, bjyChannels, bjyVids, bjyTokens,true,DownloadType.Video);
        }else {
            CourseDownloader.downloadVideos(activity, isWifi, downloadUrls, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, titles, vids,true, true);
        }
    }

    // 三级目录 按章下载
    @Override
    public void onDownloadAll(ChaptersAndLessons.ListBean listBean) {
        // Chapter batch in the three-level tree: gathers every bought or free video under the
        // chapter, drops those already stored, trims the rest to the 100-video limit, joins their
        // vids and requests the codes. Setting batchMode true sends the eventual reply down the
        // batch path.
        batchMode = true;
        if (selectedVideos.size() > 0) {
            selectedVideos.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> tempSelectedVideos = new ArrayList<>();
        for (int i = 0; i < listBean.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(i);
            for (int j = 0; j < onelistBean.getTwolist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(j);
                // Only videos whose isbuy or isfree is "1" are taken; the others are skipped
                // without the toast that a single tap shows.
                if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                    tempSelectedVideos.add(twolistBean);
                }
            }
        }
        selectedVideos.addAll(tempSelectedVideos);
        //去除已下载的视频
        if (activity.videoSource==3){//缓存
            // After a removal the index is set to -1, so the loop's k++ restarts the scan at 0 and
            // the element that slid into slot k is checked as well.
            for (int k = 0; k < selectedVideos.size(); k++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBeank = selectedVideos.get(k);
                for (int m = 0; m < activity.cachedVideoInfos.size(); m++) {
                    String cbjytvid = activity.cachedVideoInfos.get(m).getBjytvid();
                    if (TextUtils.equals(twolistBeank.getVid(),cbjytvid)) {
                        selectedVideos.remove(k);
                        k = -1;
                        break;
                    }
                }
            }
            // Room left is 100 minus the stored count, and the excess is removed from the end, so
            // the earlier videos in tree order are kept. Example: 30 stored and 80 candidates give
            // room for 70, so the last 10 are dropped.
            if (selectedVideos.size() > (100 - activity.cachedVideoInfos.size())) {
                for (int h = selectedVideos.size() - 1; h < selectedVideos.size(); h = selectedVideos.size() - 1) {
                    if (selectedVideos.size() > (100 - activity.cachedVideoInfos.size())) {
                        selectedVideos.remove(h);
                    } else {
                        break;
                    }
                }
            }
            // An empty selection shows the limit message only when 100 or more are stored;
            // otherwise there was nothing left to fetch (all stored, or none bought) and the
            // method returns silently.
            if (selectedVideos.size() < 1&&(activity.cachedVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedVideos.size() < 1){
                return;
            }
        }else {//下载
            // Same removal and trim as the cache branch, matched against alyurlid in the download
            // list.
            for (int i = 0; i < selectedVideos.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = selectedVideos.get(i);
                for (int j = 0; j < activity.allVideoInfos.size(); j++) {
                    String alyurlid = activity.allVideoInfos.get(j).getAlyurlid();
                    if (TextUtils.equals(twolistBean.getVid(),alyurlid)) {
                        selectedVideos.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            if (selectedVideos.size() > (100 - activity.allVideoInfos.size())) {
                for (int k = selectedVideos.size() - 1; k < selectedVideos.size(); k = selectedVideos.size() - 1) {
                    if (selectedVideos.size() > (100 - activity.allVideoInfos.size())) {
                        selectedVideos.remove(k);
                    } else {
                        break;
                    }
                }
            }
            if (selectedVideos.size() < 1&&(activity.allVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedVideos.size() < 1){
                return;
            }
        }
        // Joins the vids with '|'. The endsWith check tests the list's toString, which always ends
        // with ']', so a separator goes before every vid but the first: vids a, b and c give
        // "a|b|c".
        StringBuffer stringBuffer = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < selectedVideos.size(); i++) {
            if (flag && selectedVideos.size() > 0) {
                if (!selectedVideos.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
            }
            String channelnumber = selectedVideos.get(i).getVid();
            stringBuffer.append(channelnumber);
            flag = true;
        }
        selectedVids = stringBuffer.toString();
        fetchVideoCodes(selectedVids);
    }

    /**
     * Sends one getVideocodeBatch request for one vid or a '|'-joined list. A call made less than
     * 1.5 s after the previous accepted call is dropped without feedback, even for a different
     * video. selectedVid, selectedTitle and batchMode are captured now and written back only on
     * errcode 0, so the reply acts on the choice that issued it even if a later tap has changed
     * those fields in the meantime.
     */
    public void fetchVideoCodes(String channelnumber) {
        if (System.currentTimeMillis() - lastRequestTime < 1500) {
            return;
        }
        // The time is recorded before sending, so the window counts from the request, not the
        // reply, and a failed request still blocks the next 1.5 s; because the field starts at 0,
        // the first call always passes.
        lastRequestTime = System.currentTimeMillis();
        final String requestVid = selectedVid;
        final String requestTitle = selectedTitle;
        final boolean requestBatchMode = batchMode;
        // Every request carries the course id, the account's uid and session id, the stored
        // definition, the vids as channelnumber and the module as type.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", activity.courseId);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("definition", StudyRecordManager.getInstance().getDefinition(context));
        params.put("channelnumber", channelnumber);
        params.put("type", activity.module);
        HttpRequestUtil.sendRequest(
                context,
                tag,
                App.apiHost + "/knowPoint/getVideocodeBatch",
                "【章节课】批量获取视频地址",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // optInt returns 0 when errcode is absent, so a reply without it takes
                            // the success branch.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                selectedVid = requestVid;
                                selectedTitle = requestTitle;
                                batchMode = requestBatchMode;
                                // The reply shape depends on the source: bjy_list entries with a
                                // parameters object on source 3, otherwise list entries with a
                                // url.
                                if (activity.videoSource == 3) {//缓存
                                    if (jsonObject.has("bjy_list")) {
                                        JSONArray videolist = jsonObject.optJSONArray("bjy_list");
                                        if (videolist != null && videolist.length() > 0){
                                            bjyTokens.clear();
                                            bjyVids.clear();
                                            bjyChannels.clear();
                                            for (int i = 0; i < videolist.length(); i++) {
                                                JSONObject videoObject = videolist.optJSONObject(i);
                                                JSONObject parametersObject = videoObject.optJSONObject("parameters");
                                                // startSingleDownload reads these single fields, so
                                                // for a one-vid request the first entry is that
                                                // video.
                                                if (i==0){
                                                    bjyVid = parametersObject.optString("vid");
                                                    bjyToken = parametersObject.optString("token");
                                                    bjyChannel = videoObject.optString("channelnumber");
                                                }
                                                bjyVids.add(parametersObject.optString("vid"));
                                                bjyTokens.add(parametersObject.optString("token"));
                                                bjyChannels.add(videoObject.optString("channelnumber"));
                                            }
                                            // Message 11 is posted only when bjy_list is present
                                            // and non-empty. Without it, no download starts and
                                            // nothing is shown to the user.
                                            messageHandler.sendEmptyMessage(11);
                                        }
                                    }
                                }else {
                                    if (jsonObject.has("list")) {
                                        JSONArray videolist = jsonObject.optJSONArray("list");
                                        // An empty or missing list leaves downloadUrls from the
                                        // previous request in place, and message 11 is not
                                        // posted.
                                        if (videolist != null && videolist.length() > 0) {
                                            saveDownloadUrls(videolist);
                                            messageHandler.sendEmptyMessage(11);
                                        }
                                    }
                                }
                            } else {
                                // 错误弹出框
                                if (errcode==10004){
                                    // For 10004, the confirm button opens SelectServicesActivity
                                    // with the course id and fixed extras; the other button only
                                    // dismisses the loading view.
                                    context.getResources();
                                    activity.showDialogWithOptions("升级题库",errmsg, "升级题库", new ButtonDialog.ButtonClickCallback() {
                                        @Override
                                        public void onClick(int iid, View view) {
                                            startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag",1).putExtra("fromid",2).putExtra("courseId",activity.courseId));
                                        }
                                    }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                        @Override
                                        public void onClick(int iid, View view) {
                                            dismissLoading();
                                        }
                                    }, true);
                                }else if (errcode==10003){
                                    // For 10003, the confirm button opens SignAnAgreementActivity
                                    // for this course; the other button only dismisses the loading
                                    // view.
                                    getResources();
                                    activity.showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {
                                        @Override
                                        public void onClick(int iid, View view) {
                                            //打开签署协议界面
                                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", activity.courseId)
                                                    .putExtra("from", false));
                                        }
                                    }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                        @Override
                                        public void onClick(int iid, View view) {
                                            dismissLoading();
                                        }
                                    }, true);
                                }else {
                                    // Any other nonzero code shows the server's errmsg; none of
                                    // the error branches post message 11, so no download starts.
                                    showErrorDialog(errmsg);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged: the user sees nothing
                            // and no download starts.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failure: loading is dismissed and a network-error toast is
                        // shown, and the 1.5 s window set above still applies.
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                }
        );
    }

    /**
     * Computes the flags and allDownloaded before creating the adapter, so the first render
     * already shows what is stored. Grade "3" registers this fragment as the three-level adapter's
     * listeners and enforces one open group; grade "2" handles single items through a child click
     * and uses this fragment as the batch listener.
     */
    private void setupListAdapter(View view) {

        updateDownloadFlags();
        updateAllDownloaded();
        if (TextUtils.equals("3", activity.grade)) {
            listView.setOnGroupExpandListener(this);
            threeLevelAdapter = new ChapterDownloadAdapter(activity, activity.chaptersAndLessons);
            listView.setAdapter(threeLevelAdapter);
            threeLevelAdapter.setLessonClickListener(this);
            threeLevelAdapter.setLessonDownloadListener(this);
            threeLevelAdapter.setDownloadAllListener(this);
        } else if (TextUtils.equals("2", activity.grade)) {
            twoLevelAdapter = new TwoLevelDownloadAdapter(activity, activity.chaptersAndLessons);
            listView.setAdapter(twoLevelAdapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    // A child tap is a single download, so batchMode false routes the reply to
                    // startSingleDownload. selectedVid and selectedTitle are set before the
                    // purchase check, so an unbought tap still overwrites them.
                    batchMode = false;
                    // The group and child positions index the chapter tree directly, so the
                    // adapter's order must match the tree's.
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = activity.chaptersAndLessons.getList().get(i).getOnelist().get(i1);
                    selectedVid = onelistBean.getVid();
                    selectedTitle = onelistBean.getTitle();
                    if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                        // A video that is already cached is refused with a toast before any
                        // request is sent.
                        if (CourseCacheHelper.isVideoCached(context, activity.courseId, "", activity.module, "", selectedVid)) {
                            ToastUtils.makeText(context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // 拿地址
                        fetchVideoCodes(selectedVid);
                    }else {
                        ToastUtils.makeText(activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Returning true on every path marks the click as handled.
                    return true;
                }
            });
            // Batch taps on a chapter in this tree arrive in onItemClick.
            twoLevelAdapter.setListener(this);
        }
    }

    // 三级目录 批量下载
    private void startSelectedDownload() {
        // Three-level batch start: titles and vids come from selectedVideos as filtered before the
        // request, while urls or bjy lists come from the reply; both are handed to the downloader
        // together.
        updateNetworkState();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> vids = new ArrayList<>();
        for (int i = 0; i < selectedVideos.size(); i++) {
            titles.add(selectedVideos.get(i).getTitle());
            vids.add(selectedVideos.get(i).getVid());
        }
        if (activity.videoSource == 3) {//缓存
            VideoDownloader.startDownload(activity, isWifi, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, titles, bjyChannels, bjyVids, bjyTokens,true,DownloadType.Video);
        }else {
            CourseDownloader.downloadVideos(activity, isWifi, downloadUrls, "", "", activity.courseTitle, activity.courseId, "", "", activity.moduleTitle, activity.module, titles, vids,true, true);
        }
    }

    // 存下载地址
    private void saveDownloadUrls(JSONArray listArray) {
        // Replaces downloadUrls with the decoded url of each entry: an entry without "url" ends
        // the loop early but keeps the urls before it, and if decoding throws, the raw string is
        // kept. URL decoding turns %2F into / and + into a space.
        if (downloadUrls != null && downloadUrls.size() > 0) {
            downloadUrls.clear();
        }
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject urlObject = listArray.optJSONObject(i);
            if (!urlObject.has("url")) return;
            String url = urlObject.optString("url");
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            downloadUrls.add(url);
            // firstUrl is the decoded "url" of entry 0, like the entries in downloadUrls.
            firstUrl = downloadUrls.get(0);
        }
    }

    // 单集下载
    @Override
    public void onLessonClick(int firstIndex, int secondIndex, int thirdIndex) {
        // Single tap in the three-level tree: the purchase check runs before selectedVid and
        // selectedTitle are set, so a refused tap leaves the previous choice in place; a video
        // that is already cached is refused as well.
        batchMode = false;
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoLevelBean = activity.chaptersAndLessons.getList()
                .get(firstIndex).getOnelist().get(secondIndex).getTwolist().get(thirdIndex);
        if (!(TextUtils.equals(twoLevelBean.getIsbuy(), "1") || TextUtils.equals(twoLevelBean.getIsfree(), "1"))){
            ToastUtils.makeText(activity, "当前视频暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
            return;
        }
        selectedVid = twoLevelBean.getVid();
        selectedTitle = twoLevelBean.getTitle();
        if (CourseCacheHelper.isVideoCached(context, activity.courseId, "", activity.module, "", selectedVid)) {
            ToastUtils.makeText(context, "您已缓存过该视频", Toast.LENGTH_LONG).show();
            return;
        }
        fetchVideoCodes(selectedVid);
    }

    // 三级目录 按课程下载
    @Override
    public void onLessonDownload(ChaptersAndLessons.ListBean.OnelistBean onelistBean) {
        // Lesson batch in the three-level tree: the same filter, trim and join as onDownloadAll,
        // applied to one lesson's videos.
        batchMode = true;
        if (selectedVideos.size() > 0) {
            selectedVideos.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> tempSelectedVideos = new ArrayList<>();
        for (int i = 0; i < onelistBean.getTwolist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(i);
            if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                tempSelectedVideos.add(twolistBean);
            }
        }
        selectedVideos.addAll(tempSelectedVideos);

        //去除已下载的视频
        if (activity.videoSource==3){//缓存
            for (int k = 0; k < selectedVideos.size(); k++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBeank = selectedVideos.get(k);
                for (int m = 0; m < activity.cachedVideoInfos.size(); m++) {
                    String cbjytvid = activity.cachedVideoInfos.get(m).getBjytvid();
                    if (TextUtils.equals(twolistBeank.getVid(),cbjytvid)) {
                        selectedVideos.remove(k);
                        k = -1;
                        break;
                    }
                }
            }
            // Example: 95 cached and 8 candidates leave room for 5, so the last 3 are dropped.
            if (selectedVideos.size() > (100 - activity.cachedVideoInfos.size())) {
                for (int h = selectedVideos.size() - 1; h < selectedVideos.size(); h = selectedVideos.size() - 1) {
                    if (selectedVideos.size() > (100 - activity.cachedVideoInfos.size())) {
                        selectedVideos.remove(h);
                    } else {
                        break;
                    }
                }
            }
            if (selectedVideos.size() < 1&&(activity.cachedVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedVideos.size() < 1){
                return;
            }
        }else {//下载
            for (int i = 0; i < selectedVideos.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = selectedVideos.get(i);
                for (int j = 0; j < activity.allVideoInfos.size(); j++) {
                    String alyurlid = activity.allVideoInfos.get(j).getAlyurlid();
                    if (TextUtils.equals(twolistBean.getVid(),alyurlid)) {
                        selectedVideos.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            if (selectedVideos.size() > (100 - activity.allVideoInfos.size())) {
                for (int k = selectedVideos.size() - 1; k < selectedVideos.size(); k = selectedVideos.size() - 1) {
                    if (selectedVideos.size() > (100 - activity.allVideoInfos.size())) {
                        selectedVideos.remove(k);
                    } else {
                        break;
                    }
                }
            }
            if (selectedVideos.size() < 1&&(activity.allVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedVideos.size() < 1){
                return;
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < selectedVideos.size(); i++) {
            if (flag && selectedVideos.size() > 0) {
                if (!selectedVideos.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
            }
            String channelnumber = selectedVideos.get(i).getVid();
            stringBuffer.append(channelnumber);
            flag = true;
        }
        selectedVids = stringBuffer.toString();
        fetchVideoCodes(selectedVids);
    }

    // 二级目录批量下载(按大类下载)
    @Override
    public void onItemClick(ChaptersAndLessons.ListBean listBean) {
        // Chapter batch in the two-level tree: the lessons are the videos, filtered by purchase,
        // stored state and the 100-item limit into selectedLessons before their joined vids are
        // requested.
        batchMode = true;
        if (selectedLessons.size() > 0) {
            selectedLessons.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> tempSelectedVideos = new ArrayList<>();
        for (int i = 0; i < listBean.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(i);
            if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                tempSelectedVideos.add(onelistBean);
            }
        }
        selectedLessons.addAll(tempSelectedVideos);

        //去除已下载的视频
        if (activity.videoSource==3){//缓存
            for (int k = 0; k < selectedLessons.size(); k++) {
                ChaptersAndLessons.ListBean.OnelistBean twolistBeank = selectedLessons.get(k);
                for (int m = 0; m < activity.cachedVideoInfos.size(); m++) {
                    String cbjytvid = activity.cachedVideoInfos.get(m).getBjytvid();
                    if (TextUtils.equals(twolistBeank.getVid(),cbjytvid)) {
                        selectedLessons.remove(k);
                        k = -1;
                        break;
                    }
                }
            }
            // With 100 cached entries there is no room, so candidates are removed until none
            // remain, and the check below then shows the limit toast.
            if (selectedLessons.size() > (100 - activity.cachedVideoInfos.size())) {
                for (int h = selectedLessons.size() - 1; h < selectedLessons.size(); h = selectedLessons.size() - 1) {
                    if (selectedLessons.size() > (100 - activity.cachedVideoInfos.size())) {
                        selectedLessons.remove(h);
                    } else {
                        break;
                    }
                }
            }
            if (selectedLessons.size() < 1&&(activity.cachedVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedLessons.size() < 1){
                return;
            }
        }else {//下载
            // The download-source filter matches each lesson's vid against alyurlid, just as the
            // cache branch matches bjytvid.
            for (int i = 0; i < selectedLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = selectedLessons.get(i);
                for (int j = 0; j < activity.allVideoInfos.size(); j++) {
                    String alyurlid = activity.allVideoInfos.get(j).getAlyurlid();
                    if (TextUtils.equals(onelistBean.getVid(),alyurlid)) {
                        selectedLessons.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            if (selectedLessons.size() > (100 - activity.allVideoInfos.size())) {
                for (int k = selectedLessons.size() - 1; k < selectedLessons.size(); k = selectedLessons.size() - 1) {
                    if (selectedLessons.size() > (100 - activity.allVideoInfos.size())) {
                        selectedLessons.remove(k);
                    } else {
                        break;
                    }
                }
            }
            if (selectedLessons.size() < 1&&(activity.allVideoInfos.size()>=100)){
                ToastUtils.makeText(context,"您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",Toast.LENGTH_LONG).show();
                return;
            }else if (selectedLessons.size() < 1){
                return;
            }
        }

        // Joined with '|' like the three-level batches; batchMode is true, so the reply reaches
        // startLessonDownload through startBatchDownload.
        StringBuffer stringBuffer = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < selectedLessons.size(); i++) {
            if (flag && selectedLessons.size() > 0) {
                if (!selectedLessons.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
            }
            String channelnumber = selectedLessons.get(i).getVid();
            stringBuffer.append(channelnumber);
            flag = true;
        }
        selectedVids = stringBuffer.toString();
        fetchVideoCodes(selectedVids);
    }

    /**
     * Time of the last accepted fetchVideoCodes call, in epoch milliseconds.
     */
    long lastRequestTime = 0;

    /**
     * Handler shared by the refresh loop and the reply path; message 11, posted by a successful
     * reply, is the only message it acts on.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // On success batchMode was restored from the value captured at request time,
                    // so this choice matches the request that produced the reply.
                    if (batchMode) {
                        startBatchDownload();
                    } else {
                        startSingleDownload();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
