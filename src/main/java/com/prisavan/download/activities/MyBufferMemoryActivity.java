/*
 * Shows how much downloaded course material is stored per course and how many downloads are still
 * unfinished. onCreate first gets the singleton managers. It then moves records from the old PDF,
 * video and Baijiayun video stores into the shared download managers, loads per-course summaries
 * from DownloadDao into cacheList, sums their sizes and counts unfinished tasks. Only then does it
 * bind the views, so the size text and the banner reflect that first pass. refreshTask runs on
 * uiHandler 2 seconds after onCreate and every 5 seconds after that, reloading the list and the
 * unfinished count, and onDestroy clears that handler's queue so the loop stops.
 */
package com.prisavan.download.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager2;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.DownloadRepository;
import app.download.StorageUtils;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.table.DbModel;

import adapters.CacheListAdapter;
import download.BaijiayunDownloadManager;
import app.database.DownloadDao;

/**
 * Implements View.OnClickListener itself, so the back icon and the downloading banner share the
 * single onClick switch.
 */
public class MyBufferMemoryActivity extends BaseActivity implements View.OnClickListener {

    // region 成员变量
    private TextView downloadedTextView, surplusTextView;
    /**
     * Sum of the file sizes of every course in cacheList. It is added to on each pass of
     * addUpCourseSizes and never cleared in this class.
     */
    private long totalFileSize = 0;
    /**
     * Course summary rows shown by the list; loadCacheList refills this instance in place, and
     * this is the instance given to CacheListAdapter in initViews.
     */
    private ArrayList<LocalCacheBean> cacheList = new ArrayList<>();
    private ListView cacheListView;
    private ImageView backImageView;
    private CacheListAdapter cacheAdapter;
    private TextView downloadingNumTextView;
    private LinearLayout downloadingLayout;
    /**
     * Number of unfinished downloads across the four sources; countDownloading sets it, and
     * initViews and refreshTask read it to decide whether the banner shows.
     */
    private int downloadingCount = 0;
    /**
     * Shared manager for direct video records (terrace "1") and PDF records (terrace "4");
     * migrated video and PDF records are added here.
     */
    public DownloadManager3 downloadManager;
    /**
     * Holds Baijiayun records (terrace "3"); migrated Baijiayun records are added here.
     */
    public DownloadRepository bjyDownloadManager;
    /**
     * Queried for unfinished CC records with terrace "5".
     */
    public DownloadManager2 ccDownloadManager;
    /**
     * Source of the per-course summaries that loadCacheList reads.
     */
    private DownloadDao cacheDbHelper;
    // endregion

    // region 刷新任务
    /**
     * 刷新任务
     */
    Runnable refreshTask = new Runnable() {

        // Each pass rebuilds the course list, adds its sizes into totalFileSize, recounts
        // unfinished downloads, redraws the list and shows or hides the banner. It then reposts
        // itself, so it repeats every 5 seconds until onDestroy clears uiHandler.
        @Override
        public void run() {

            // 重新加载数据
            loadCacheList();
            addUpCourseSizes();

            countDownloading();

            cacheAdapter.notifyDataSetChanged();

            if (downloadingCount > 0) {
                // Concatenating with an empty string turns the int into text;
                // TextView.setText(int) would instead treat the number as a string resource id.
                downloadingNumTextView.setText("" + downloadingCount);
                downloadingLayout.setVisibility(View.VISIBLE);
            } else {
                downloadingLayout.setVisibility(View.GONE);
            }

            // 再次发送延迟任务
            uiHandler.postDelayed(this, 5000);
        }
    };
    // endregion

    private void migrateOldDownloads() {

        // Each old store is read in full up front, and its records then move one at a time into
        // the unified managers.
        DownloadTaskManager downloadingPdfDaoUtil = DownloadTaskManager.getInstance();//获取PDF下载数据库
        DownloadVideoManager downloadingvideoDaoUtil = DownloadVideoManager.getInstance();//获取AVideo下载数据库
        BaijiayunDownloadManager baijiayunDownloadingvideoDaoUtil = BaijiayunDownloadManager.getInstance(activityContext);//获取baijiayunvideo下载数据库
        List<DownloadPDFInfo> pdf = downloadingPdfDaoUtil.getAll();
        List<DownloadVideoInfo> video = downloadingvideoDaoUtil.getAll();
        List<BaijiayunDownloadInfo> bjyvideo = baijiayunDownloadingvideoDaoUtil.getAll();
        //放入共通downloadInfoList
        if (pdf.size() > 0) {
            //迁移过来的有下载完的，当然也就有正在下载的， 两个都要
            while (pdf.size() > 0) {
                //把第一位拿出来
                DownloadPDFInfo item = pdf.get(0);

                // Each migrated PDF becomes a DownloadInfo with terrace "4". A state value of 2
                // counts as finished and sets finishstate to 1; any other state leaves finishstate
                // at its default.
                DownloadInfo simplePdf = new DownloadInfo();
                //下完的有下载状态
                if (item.getState().value() == 2) {
                    simplePdf.setFinishstate(1);
                }
                simplePdf.setTerrace("4");//给终端类型
                simplePdf.setAlyurl(item.getUrl());//给源url路径
                simplePdf.setAlyurlid(item.getUrlid());//给源urlid
                simplePdf.setCoursetitle(item.getCategorylabel());//课程名
                simplePdf.setDownloadtitle(item.getLabel());//标题
                simplePdf.setAlystate(item.getState().value());//下载状态
                simplePdf.setProgress(item.getProgress());//下载进度
                simplePdf.setFilesavepath(item.getFileSavePath());//文件保存路径
                simplePdf.setFilelength(item.getFileLength());//文件大小
                simplePdf.setAlycurrentold(item.getCurrentold());
                simplePdf.setAlyloadingdata(item.getLoadingdata());
                simplePdf.setAutoRename(false);//是否自动重命名
                simplePdf.setAutoResume(true);//是否自动重试
                simplePdf.setVideoThumbnail(item.getVideoThumbnail());//视频缩略图
                // The old record is deleted only after newDownloadInfo returns; if insertion
                // throws, the exception is printed and the old record stays. The item is still
                // dropped from the local list, so the loop moves on.
                try {
                    //放downloadInfoList
                    downloadManager.newDownloadInfo(simplePdf);
                    //移除PDF笔记数据中的迁移完成的数据
                    downloadingPdfDaoUtil.deleteDownload(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //把第一位去掉，继续下一位
                pdf.remove(item);
            }
        }
        // Same steps as the PDF loop, but these records get terrace "1".
        if (video.size() > 0) {
            //迁移过来的有下载完的，当然也就有正在下载的， 两个都要
            while (video.size() > 0) {
                //把第一位拿出来
                DownloadVideoInfo item = video.get(0);

                DownloadInfo simpleVideo = new DownloadInfo();
                //下完的有下载状态
                if (item.getState().value() == 2) {
                    simpleVideo.setFinishstate(1);
                }
                simpleVideo.setTerrace("1");//给终端类型
                simpleVideo.setAlyurl(item.getUrl());//给源url路径
                simpleVideo.setAlyurlid(item.getUrlid());//给源urlid
                simpleVideo.setCoursetitle(item.getCategorylabel());//课程名
                simpleVideo.setDownloadtitle(item.getLabel());//标题
                simpleVideo.setAlystate(item.getState().value());//下载状态
                simpleVideo.setProgress(item.getProgress());//下载进度
                simpleVideo.setFilesavepath(item.getFileSavePath());//文件保存路径
                simpleVideo.setFilelength(item.getFileLength());//文件大小
                simpleVideo.setAlycurrentold(item.getCurrentold());
                simpleVideo.setAlyloadingdata(item.getLoadingdata());
                simpleVideo.setAutoRename(false);//是否自动重命名
                simpleVideo.setAutoResume(true);//是否自动重试
                simpleVideo.setVideoThumbnail(item.getVideoThumbnail());//视频缩略图
                try {
                    //放downloadInfoList
                    downloadManager.newDownloadInfo(simpleVideo);
                    //移除Video笔记数据中的迁移完成的数据
                    downloadingvideoDaoUtil.deleteDownload(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //把第一位去掉，继续下一位
                video.remove(item);
            }
        }
        // Baijiayun records get terrace "3" and carry their tvid, vodid, token and type instead of
        // URL fields. They count as finished at state 4 rather than 2, go into bjyDownloadManager,
        // and are removed from the old store with delete.
        if (bjyvideo.size() > 0) {
            //迁移过来的有下载完的，当然也就有正在下载的， 两个都要
            while (bjyvideo.size() > 0) {
                //把第一位拿出来
                BaijiayunDownloadInfo item = bjyvideo.get(0);

                DownloadInfo simpleBJVideo = new DownloadInfo();
                //下完的有下载状态
                if (item.getState() == 4) {
                    simpleBJVideo.setFinishstate(1);
                }
                simpleBJVideo.setTerrace("3");//给终端类型
                simpleBJVideo.setCoursetitle(item.getCategorylabel());//课程名
                simpleBJVideo.setDownloadtitle(item.getLabel());//标题
                simpleBJVideo.setBjytvid(item.getTvid());//百家云videoid
                simpleBJVideo.setBjyvodid(item.getVodid());//百家云videoid
                simpleBJVideo.setBjystate(item.getState());//下载状态
                simpleBJVideo.setBjytoken(item.getToken());
                simpleBJVideo.setBjytype(item.getType());
                simpleBJVideo.setProgress(item.getProgress());//下载进度
                simpleBJVideo.setFilesavepath(item.getFileSavePath());//文件保存路径
                simpleBJVideo.setFilelength(item.getFileLength());//文件大小
                simpleBJVideo.setAutoRename(false);//是否自动重命名
                simpleBJVideo.setAutoResume(true);//是否自动重试
                simpleBJVideo.setVideoThumbnail(item.getVideoThumbnail());//视频缩略图
                try {
                    //放downloadInfoList
                    bjyDownloadManager.newDownloadInfo(simpleBJVideo);
                    //移除Video笔记数据中的迁移完成的数据
                    baijiayunDownloadingvideoDaoUtil.delete(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //把第一位去掉，继续下一位
                bjyvideo.remove(item);
            }
        }
    }

    /**
     * Adds every row's file size onto totalFileSize without resetting it first; for example,
     * starting from 0 with rows of 100 and 250, the total becomes 350.
     */
    private void addUpCourseSizes() {

        for (int i = 0; i < cacheList.size(); i++) {
            totalFileSize = totalFileSize + cacheList.get(i).getFilesize();
        }
    }

    /**
     * Rebuilds cacheList from the DownloadDao course summaries; clearing first keeps a pass from
     * appending onto the previous rows.
     */
    private void loadCacheList() {

        if (cacheList != null && cacheList.size() > 0) {
            cacheList.clear();
        }

        // For each row, coursetitle and courseid become the title and id, geshu the file count and
        // daxiao the size, and the last two default to 0 when absent. A null or empty result
        // leaves cacheList empty, and the list then shows its empty view.
        List<DbModel> courseList = cacheDbHelper.getCourseSummaries();

        if (courseList != null && courseList.size() > 0) {

            for (int i = 0; i < courseList.size(); i++) {

                LocalCacheBean localCourse = new LocalCacheBean();

                DbModel course = courseList.get(i);

                localCourse.setCoursetitle(course.getString("coursetitle"));
                localCourse.setCourseid(course.getString("courseid"));
                localCourse.setFilenums(course.getInt("geshu", 0));
                localCourse.setFilesize(course.getLong("daxiao", 0));

                cacheList.add(localCourse);
            }
        }
    }

    /**
     * Sums unfinished tasks from four sources: terrace "1" and "4" in DownloadManager3, all
     * unfinished Baijiayun records, and terrace "5" in DownloadManager2. For example, 2 + 1 + 0 +
     * 3 gives 6.
     */
    private void countDownloading() {

        List<DownloadInfo> zhengInfos = downloadManager.getNotFinishedInfoList("1");
        List<DownloadInfo> pdfInfos = downloadManager.getNotFinishedInfoList("4");
        List<DownloadInfo> bjyInfos = bjyDownloadManager.getNotFinishedInfoList();
        List<DownloadInfo> ccInfos = ccDownloadManager.getNotFinishedInfoList("5");

        downloadingCount = zhengInfos.size() + pdfInfos.size() + bjyInfos.size() + ccInfos.size();
    }

    /**
     * Must run before migrateOldDownloads and countDownloading, because both use these managers.
     */
    private void initManagers() {
        downloadManager = DownloadManager3.getInstance();
        bjyDownloadManager = DownloadRepository.getIns(activityContext);

        ccDownloadManager = DownloadManager2.getInstance();

        // DownloadDao must also be set here, before loadCacheList queries it.
        cacheDbHelper = DownloadDao.getInstance();
    }

    /**
     * Runs after the first load so the size text comes from that pass; the size and free-storage
     * texts are set only here, and refreshTask does not rewrite them.
     */
    private void initViews() {

        downloadedTextView = findViewById(R.id.downloaded_tv);
        surplusTextView = findViewById(R.id.Surplus_tv);

        downloadedTextView.setText(StorageUtils.formatFileSize(totalFileSize));
        surplusTextView.setText("" + StorageUtils.formatSize(StorageUtils.getAvailableStorage(), false));

        backImageView = findViewById(R.id.gobcak_iv);
        backImageView.setOnClickListener(this);

        cacheListView = findViewById(R.id.my_cache_lv);
        // While the adapter is empty, the list is hidden and the nodownvideo view is shown
        // instead.
        cacheListView.setEmptyView(findViewById(R.id.nodownvideo));
        downloadingLayout = findViewById(R.id.downloading_ll);
        downloadingLayout.setOnClickListener(this);
        cacheAdapter = new CacheListAdapter(activityContext, cacheList);
        cacheListView.setAdapter(cacheAdapter);
        cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped course summary is passed whole to BeDownloadedActivity under the key
                // "localcourse".
                LocalCacheBean localCache = (LocalCacheBean) parent.getItemAtPosition(position);

                startActivity(new Intent(activityContext, BeDownloadedActivity.class).putExtra("localcourse", localCache));
            }
        });

        downloadingNumTextView = findViewById(R.id.downloading_num_tv);

        // Same banner rule as refreshTask: the count is shown only when at least one download is
        // unfinished.
        if (downloadingCount > 0) {
            downloadingNumTextView.setText("" + downloadingCount);
            downloadingLayout.setVisibility(View.VISIBLE);
        } else {
            downloadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View view) {

        // The back icon closes the page, the banner opens BeDownloadingActivity, and any other
        // view is ignored.
        switch (view.getId()) {
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.downloading_ll:
                startActivity(new Intent(this, BeDownloadingActivity.class));
                break;
            default:
                break;
        }
    }

    // region 生命周期：页面初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.com_my_cache_layout);

        // 初始化下载相关管理器对象
        initManagers();

        // 迁移旧版下载记录到统一下载表
        migrateOldDownloads();

        loadCacheList();

        addUpCourseSizes();

        // 查询正在下载的任务数量
        countDownloading();

        // Needs cacheList and downloadingCount already loaded, and must run before refreshTask is
        // posted, because the task uses cacheAdapter and downloadingLayout.
        initViews();

        // 启动定时刷新
        uiHandler.postDelayed(refreshTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback and message (null token) stops refreshTask from reposting itself
        // after the activity is gone.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
    }
    // endregion
}
