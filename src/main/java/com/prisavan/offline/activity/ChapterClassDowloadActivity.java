/*
 * Lets the user pick lessons from a course catalogue and queue them for offline download, as
 * videos on the first tab and lecture files on the second. onCreate loads the existing download
 * records, parses the catalogue passed in the Intent and prunes it to free or bought lessons, then
 * builds the header, size display and two-page ViewPager. Tapping "cache all" runs the one-level
 * or two-level path chosen by grade: it collects eligible lessons, drops those already recorded,
 * caps the total at 100 per kind and joins their vids into channelNumbers. That string is sent to
 * the server, and the response fills the URL, token or lecture lists that startDownloadOneLevel or
 * startDownloadTwoLevel hand to the downloaders. The lesson lists, tabType, videoSource and the
 * parsed response lists are fields shared between these steps, so each step reads what the one
 * before it left.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.download.constant.DownloadType;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.DownloadRepository;
import app.download.StorageUtils;
import com.prisavan.download.activities.MyBufferMemoryActivity;
import com.prisavan.offline.fragment.SelectDowloadjiangyifragment;
import com.prisavan.offline.fragment.SelectDowloadshipingfragment;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.SelectdwBottomBar;
import com.prisavan.view.ToastHelper;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.CourseDownloader;
import app.database.VideoDownloader;
import studyrecord.StudyRecordManager;

/**
 * 选择章节课程进行缓存下载的界面
 */
public class ChapterClassDowloadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private LinearLayout videoTabLayout;
    private LinearLayout lectureTabLayout;
    private TextView videoTabText;
    private TextView lectureTabText;
    private View videoIndicator;
    private View lectureIndicator;

    /**
     * Set by both the tab clicks in onClick and the page swipes in onPageSelected. The cache
     * methods and the start-download methods read it separately, so the kind downloaded is
     * whatever tab is showing when the server response arrives.
     */
    public int tabType = 1; //是1视频 还是2讲义
    private Fragment videoFragment;
    private Fragment lectureFragment;

    private List<Fragment> fragments = new ArrayList<>();

    private NoScrollViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Records of the default download path: type "1" is video and type "4" is lecture, filled once
     * in loadDownloadData and used for duplicate checks and the 100-item cap when videoSource is
     * not 3.
     */
    public DownloadManager3 downloadManager;
    public List<DownloadInfo> allVideoInfos;//全部视频的数据
    public List<DownloadInfo> allLectureInfos;//全部讲义的数据
    public List<DownloadInfo> unfinishedVideoInfos;//未完成的视频下载任务的记录
    public List<DownloadInfo> unfinishedLectureInfos;//未完成的讲义下载任务的记录

    public TextView cacheAllText;
    public SelectdwBottomBar bottomBar;
    public TextView downloadedSizeText;//已下载的大小
    public TextView remainingSizeText;//剩余的空间大小

    /**
     * Second record store, used for videos when videoSource is 3; those records are matched by
     * getBjytvid rather than getAlyurlid.
     */
    public DownloadRepository cacheManager;
    public List<DownloadInfo> cachedVideoInfos;//已缓存的视频数据
    public List<DownloadInfo> unfinishedCacheInfos;//未完成的缓存记录

    public ChaptersAndLessons chaptersAndLessons;//课程目录信息
    public int selectedCount; //数量

    /**
     * Stays 1 until the getModuleVideoSource response sets it, and the value 3 switches both
     * duplicate checking and the download call to the cacheManager and VideoDownloader path.
     */
    public int videoSource = 1; // 视频来源
    /**
     * Filled by addUpDownloadedSizes, which adds to it without resetting, so it is correct only
     * because that method runs once, from onCreate.
     */
    public long totalDownloadedSize = 0;  //所有已经下载的大小的和,加起来
    /**
     * Decoded download URLs from the "list" array of the video-code response, used when
     * videoSource is not 3; cleared and refilled on each response.
     */
    private ArrayList<String> urlList = new ArrayList<>();//缓存列表集合
    /**
     * parameterList, tokenList and videoChannelList are filled side by side from each "bjy_list"
     * entry in the same order, and passed together to VideoDownloader.
     */
    private ArrayList<String> parameterList = new ArrayList<>();
    private ArrayList<String> tokenList = new ArrayList<>();
    private ArrayList<String> videoChannelList = new ArrayList<>();
    public String courseId;
    public String courseTitle;
    public String module;
    public String moduleTitle;
    /**
     * vids of the lessons still to download, joined by "|"; sent as the channelnumber parameter of
     * either request.
     */
    private String channelNumbers;
    public String grade;

    /**
     * Rebuilt on each cache-all for grade "3", and read again by startDownloadTwoLevel for the
     * lesson titles, so it must not change between the request and its response.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> twoLevelLessons = new ArrayList<>();//二级列表的课程数据
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> oneLevelLessons = new ArrayList<>();//一级列表的课程数据
    private ArrayList<String> kejianNames = new ArrayList<>();//存储解码后的讲义信息
    private ArrayList<String> kejianChannelList = new ArrayList<>();//讲义的频道号
    /**
     * Refreshed by updateNetworkState right before every download call and passed to the
     * downloaders.
     */
    private boolean isWifi;

    /**
     * Needs loadDownloadData and addUpDownloadedSizes to have run first, since it reads
     * cachedVideoInfos, unfinishedCacheInfos and totalDownloadedSize.
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.dwgobcak_iv);
        lectureTabLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        videoTabLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        videoTabLayout.setOnClickListener(this);
        lectureTabLayout.setOnClickListener(this);
        videoTabText = (TextView) findViewById(R.id.shiping_tv);
        lectureTabText = (TextView) findViewById(R.id.jiangyi_Tv);
        videoIndicator = findViewById(R.id.lineforbuypre1s);
        lectureIndicator = findViewById(R.id.lineforbuypre2s);
        backIcon.setOnClickListener(this);
        cacheAllText = findViewById(R.id.huancunall_tv);
        cacheAllText.setEnabled(true);
        cacheAllText.setOnClickListener(cacheAllClickListener);
        bottomBar = (SelectdwBottomBar) findViewById(R.id.chakanhc_tvbar);
        bottomBar.setOnClickListener(this);
        // videoSource is read as it stands when this runs; it only changes when the video-source
        // response arrives. Source 3 counts unfinished cache records; otherwise the cached count
        // is used, falling back to the unfinished count when it is zero, e.g. 0 cached and 4
        // unfinished shows 4.
        if (videoSource == 3) {
            selectedCount = unfinishedCacheInfos.size();
        } else {
            selectedCount = cachedVideoInfos.size();
            if (selectedCount == 0 && unfinishedCacheInfos.size() != 0) {
                selectedCount = unfinishedCacheInfos.size();
            }
        }
        // A positive count is shown on the bottom bar, and any exception from add is caught so
        // view setup still finishes; zero resets the bar.
        if (selectedCount > 0) {
            try {
                bottomBar.add(selectedCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomBar.reset();
        }
        downloadedSizeText = findViewById(R.id.yixiazaiTv);
        remainingSizeText = findViewById(R.id.shengyuTv);
        // Shows the summed size of finished downloads next to the free space reported by
        // StorageUtils.
        downloadedSizeText.setText("" + StorageUtils.formatFileSize(totalDownloadedSize));
        remainingSizeText.setText("" + StorageUtils.formatSize(StorageUtils.getAvailableStorage(), false));
    }

    /**
     * Must run before initViewPager, because the adapter serves pages straight from the fragments
     * list: index 0 video, index 1 lecture.
     */
    private void initFragments() {
        videoFragment = new SelectDowloadshipingfragment();
        fragments.add(videoFragment);
        lectureFragment = new SelectDowloadjiangyifragment();
        fragments.add(lectureFragment);
    }

    /**
     * Acts only when the click comes from the cache-all text view, and then starts the
     * grade-specific cache path.
     */
    ThrottledClickListener cacheAllClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.huancunall_tv) {
                cacheAllItems();
            }
        }
    };

    /**缓存一级目录下可下载的课程，已经缓存的除外，总数不超过100*/
    private void cacheOneLevelItems() {
        // Starts from an empty list each time so repeated cache-all taps do not pile up entries
        // from earlier runs.
        if (oneLevelLessons.size() > 0) {
            oneLevelLessons.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> tempList = new ArrayList<>();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                // Keeps a first-level lesson when it is bought or free; the non-short-circuit
                // operator evaluates both tests but gives the same result as a plain or.
                if (TextUtils.equals(onelistBean.getIsbuy(), "1") | TextUtils.equals(onelistBean.getIsfree(), "1")) {
                    tempList.add(onelistBean);
                }
            }
        }
        oneLevelLessons.addAll(tempList);
        // Source 3 compares video lessons with cacheManager records by getBjytvid; lecture lessons
        // are still compared with allLectureInfos by getAlyurlid.
        if (videoSource == 3) {
            List<DownloadInfo> tabInfos = tabType == 1 ? cachedVideoInfos : allLectureInfos;//本tab已有的视频或讲义
            // After a removal i is set to -1, so the loop increment restarts the scan at 0; it
            // ends only when no remaining lesson matches any existing record.
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean oneData = oneLevelLessons.get(i);
                for (int j = 0; j < tabInfos.size(); j++) {
                    DownloadInfo info = tabInfos.get(j);
                    if (TextUtils.equals(oneData.getVid(), tabType == 1 ? info.getBjytvid() : info.getAlyurlid())) {
                        oneLevelLessons.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            // The cap is 100 items per kind including what is already recorded, so only 100 minus
            // the existing count may be added.
            if (tabType == 1) {
                // Trims from the end, keeping catalogue order. Example: 30 existing videos and 80
                // candidates leave room for 70, so the last 10 are dropped.
                if (oneLevelLessons.size() > 100 - cachedVideoInfos.size()) {
                    int index = oneLevelLessons.size() - 1;
                    while (index < oneLevelLessons.size() && oneLevelLessons.size() > 100 - cachedVideoInfos.size()) {
                        oneLevelLessons.remove(index);
                        index = oneLevelLessons.size() - 1;
                    }
                }
                // The limit message appears only when nothing is left to add and the existing
                // count has already reached 100; an empty list for other reasons returns silently
                // just below.
                if (oneLevelLessons.size() < 1 && cachedVideoInfos.size() >= 100) {
                    ToastHelper.makeText(activityContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                }

            } else {
                if (oneLevelLessons.size() > 100 - allLectureInfos.size()) {
                    int index = oneLevelLessons.size() - 1;
                    while (index < oneLevelLessons.size() && oneLevelLessons.size() > 100 - allLectureInfos.size()) {
                        oneLevelLessons.remove(index);
                        index = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && allLectureInfos.size() >= 100) {
                    ToastHelper.makeText(activityContext, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // No request is sent when there is nothing new to download.
            if (oneLevelLessons.size() < 1) {
                return;
            }
            // The list's toString never ends with "|", so a separator goes before every vid after
            // the first: vids 12, 34 and 56 give "12|34|56".
            StringBuffer vids = new StringBuffer();
            boolean isnull = false;
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                if (isnull && oneLevelLessons.size() > 0) {
                    if (!oneLevelLessons.toString().endsWith("|")) {
                        vids.append("|");
                    }
                }
                vids.append(oneLevelLessons.get(i).getVid());
                isnull = true;
            }

            channelNumbers = vids.toString();

        } else {
            // The default source checks both kinds against DownloadManager3 records and always
            // matches by getAlyurlid.
            List<DownloadInfo> tabInfos = tabType == 1 ? allVideoInfos : allLectureInfos;//本tab已有的视频或讲义
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean oneData = oneLevelLessons.get(i);
                for (int j = 0; j < tabInfos.size(); j++) {
                    DownloadInfo info = tabInfos.get(j);
                    if (TextUtils.equals(oneData.getVid(), info.getAlyurlid())) {
                        oneLevelLessons.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            if (tabType == 1) {
                if (oneLevelLessons.size() > 100 - allVideoInfos.size()) {
                    int index = oneLevelLessons.size() - 1;
                    while (index < oneLevelLessons.size() && oneLevelLessons.size() > 100 - allVideoInfos.size()) {
                        oneLevelLessons.remove(index);
                        index = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && allVideoInfos.size() >= 100) {
                    ToastHelper.makeText(activityContext, "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
                    return;
                }

            } else {
                if (oneLevelLessons.size() > 100 - allLectureInfos.size()) {
                    int index = oneLevelLessons.size() - 1;
                    while (index < oneLevelLessons.size() && oneLevelLessons.size() > 100 - allLectureInfos.size()) {
                        oneLevelLessons.remove(index);
                        index = oneLevelLessons.size() - 1;
                    }
                }
                if (oneLevelLessons.size() < 1 && allLectureInfos.size() >= 100) {
                    ToastHelper.makeText(activityContext, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (oneLevelLessons.size() < 1) {
                return;
            }
            StringBuffer sb2 = new StringBuffer();
            boolean isnull = false;
            for (int i = 0; i < oneLevelLessons.size(); i++) {
                if (isnull && oneLevelLessons.size() > 0) {
                    if (!oneLevelLessons.toString().endsWith("|")) {
                        sb2.append("|");
                    }

                }
                sb2.append(oneLevelLessons.get(i).getVid());
                isnull = true;
            }
            channelNumbers = sb2.toString();
        }
        // Only sends the request; the actual download starts in the response handler, which reads
        // oneLevelLessons again.
        if (tabType == 1) {
            requestVideoCodes(channelNumbers);
        } else {
            requestKejianList(channelNumbers);
        }
    }

    /**除去已经缓存的部分，缓存二级目录下其余可下载的课程*/
    private void cacheTwoLevelItems() {
        // Same flow as cacheOneLevelItems but over the third-level twolist entries, used when
        // grade is "3".
        if (twoLevelLessons.size() > 0) {
            twoLevelLessons.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> tempList = new ArrayList<>();
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            ChaptersAndLessons.ListBean listBean = chaptersAndLessons.getList().get(i);
            for (int j = 0; j < listBean.getOnelist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                    ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                    // A second-level lesson is kept when it is bought or free.
                    if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                        tempList.add(twolistBean);
                    }
                }
            }
        }
        twoLevelLessons.addAll(tempList);
        // For source 3 a video is counted as present when its vid equals a cached record's
        // getBjytvid; lectures match by getAlyurlid.
        if (videoSource == 3) {
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoData = twoLevelLessons.get(i);
                if (tabType == 1) {
                    //视频
                    for (int j = 0; j < cachedVideoInfos.size(); j++) {
                        DownloadInfo info = cachedVideoInfos.get(j);
                        if (TextUtils.equals(twoData.getVid(), info.getBjytvid())) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                } else {
                    //讲义
                    for (int j = 0; j < allLectureInfos.size(); j++) {
                        DownloadInfo info = allLectureInfos.get(j);
                        if (TextUtils.equals(twoData.getVid(), info.getAlyurlid())) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                }
            }
            // The same list decides both the cap and the limit message; with 95 existing and 12
            // candidates, the last 7 are trimmed, leaving 5.
            List<DownloadInfo> tabInfos = tabType == 1 ? cachedVideoInfos : allLectureInfos;//本tab已有的视频或讲义
            if (twoLevelLessons.size() > 100 - tabInfos.size()) {
                int index = twoLevelLessons.size() - 1;
                while (index < twoLevelLessons.size() && twoLevelLessons.size() > 100 - tabInfos.size()) {
                    twoLevelLessons.remove(index);
                    index = twoLevelLessons.size() - 1;
                }
            }
            // The message shown depends on tabType.
            if (twoLevelLessons.size() < 1 && tabInfos.size() >= 100) {
                ToastHelper.makeText(activityContext, tabType == 1 ? "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！"
                        : "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            }
            if (twoLevelLessons.size() < 1) {
                return;
            }
            // Joins the remaining vids with "|", for example "7|8|9" for three lessons.
            StringBuffer sb2 = new StringBuffer();
            boolean isnull = false;
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                if (isnull && twoLevelLessons.size() > 0) {
                    if (!twoLevelLessons.toString().endsWith("|")) {
                        sb2.append("|");
                    }

                }
                sb2.append(twoLevelLessons.get(i).getVid());
                isnull = true;
            }
            channelNumbers = sb2.toString();
        } else {
            // For the default source both kinds are matched by getAlyurlid; the restart at i = -1
            // repeats the scan until no match remains.
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twoData = twoLevelLessons.get(i);
                if (tabType == 1) {
                    //视频
                    for (int j = 0; j < allVideoInfos.size(); j++) {
                        DownloadInfo info = allVideoInfos.get(j);
                        if (TextUtils.equals(twoData.getVid(), info.getAlyurlid())) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }
                } else {
                    //讲义
                    for (int j = 0; j < allLectureInfos.size(); j++) {
                        DownloadInfo info = allLectureInfos.get(j);
                        if (TextUtils.equals(twoData.getVid(), info.getAlyurlid())) {
                            twoLevelLessons.remove(i);
                            i = -1;
                            break;
                        }
                    }

                }
            }
            // The cap counts against all default-source records of the current kind, finished or
            // not.
            List<DownloadInfo> tabInfos = tabType == 1 ? allVideoInfos : allLectureInfos;//本tab已有的视频或讲义
            if (twoLevelLessons.size() > 100 - tabInfos.size()) {
                int index = twoLevelLessons.size() - 1;
                while (index < twoLevelLessons.size() && twoLevelLessons.size() > 100 - tabInfos.size()) {
                    twoLevelLessons.remove(index);
                    index = twoLevelLessons.size() - 1;
                }
            }
            if (twoLevelLessons.size() < 1 && tabInfos.size() >= 100) {
                ToastHelper.makeText(activityContext, tabType == 1 ? "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！"
                        : "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", Toast.LENGTH_LONG).show();
                return;
            }
            if (twoLevelLessons.size() < 1) {
                return;
            }
            StringBuffer sb2 = new StringBuffer();
            boolean isnull = false;
            for (int i = 0; i < twoLevelLessons.size(); i++) {
                if (isnull && twoLevelLessons.size() > 0) {
                    if (!twoLevelLessons.toString().endsWith("|")) {
                        sb2.append("|");
                    }

                }
                sb2.append(twoLevelLessons.get(i).getVid());
                isnull = true;
            }
            channelNumbers = sb2.toString();
        }
        // Video tab asks for video codes, lecture tab for the lecture list; both responses then
        // call startDownloadTwoLevel when grade is "3".
        if (tabType == 1) {
            requestVideoCodes(channelNumbers);
        } else {
            requestKejianList(channelNumbers);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks change tabType and the tab styling and move the pager; swipes do the same
        // work in onPageSelected, so both paths must stay in step.
        switch (view.getId()) {
            case R.id.shiping_ll://视频
                tabType = 1;
                videoIndicator.setVisibility(View.VISIBLE);
                videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                lectureTabText.setTextColor(getResources().getColor(R.color.g333333));
                lectureIndicator.setVisibility(View.GONE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.jiangyi_ll://讲义
                tabType = 2;
                videoIndicator.setVisibility(View.GONE);
                lectureTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                lectureIndicator.setVisibility(View.VISIBLE);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }

                break;
            // The bottom bar opens the offline cache management screen.
            case R.id.chakanhc_tvbar:
                startActivity(new Intent(activityContext, MyBufferMemoryActivity.class));
                break;
            case R.id.dwgobcak_iv:
                onBackPressed();
                break;
            default:
        }

    }

    /**
     * isWifi is true only when there is an active network and its type is Wi-Fi; no active network
     * counts as not Wi-Fi.
     */
    private void updateNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前的网络状态信息
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * Order matters: records must load before sizes are summed and views read them, the Intent
     * must be parsed before any cache action, and fragments must exist before the pager adapter is
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdowload_act_layout);
        loadDownloadData();
        parseIntent(getIntent());
        addUpDownloadedSizes();
        initFragments();
        initViews();
        initViewPager();
    }

    /**
     * Removes every pending callback and message of uiHandler so nothing posted earlier runs after
     * the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取讲义下载链接
     */
    private void requestKejianList(String channelnumber) {
        // Sends the account, module type, course and "|"-joined vids; the response supplies
        // lecture names and channel numbers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("type", module);
        params.put("courseid", courseId);
        params.put("channelnumber", channelnumber);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/knowPoint/getKejianList", "", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    // On success, a present "list" array fills kejianNames and kejianChannelList,
                    // then the download path for the grade runs; any grade other than "2" or "3"
                    // starts nothing.
                    if (errcode == 0) {
                        if (jsonObject.has("list")) {
                            JSONArray jarr = jsonObject.optJSONArray("list");
                            if (jarr != null) {
                                parseKejianArray(jarr);
                            }
                            if (TextUtils.equals(grade, "2")) {//两级讲义
                                startDownloadOneLevel();
                            } else if (TextUtils.equals(grade, "3")) {
                                startDownloadTwoLevel();
                            }
                        }
                    } else if (errcode == 10004) {
                        //跳转到选择服务页面
                        Resources res = activityContext.getResources();
                        String doctorStr = "";
                        // Error 10004 offers a dialog whose confirm opens the service selection
                        // screen for this course and whose cancel only dismisses the loading
                        // dialog.
                        showDialogWithOptions("", errmsg, doctorStr,
                                new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int idx, View view) {
                                        startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                                    }
                                }, "", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int idx, View view) {
                                        dismissLoadingDialog();
                                    }
                                }, true);
                    } else if (errcode == 10003) {
                        //跳转到签署协议页面
                        Resources res = getResources();

                        // Error 10003 offers to open the agreement screen for this course; cancel
                        // only dismisses the loading dialog.
                        showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "",
                                new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int idx, View view) {
                                        activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                    }
                                }, "", new ButtonDialog.ButtonClickCallback() {

                                    @Override
                                    public void onClick(int idx, View view) {
                                        dismissLoadingDialog();
                                    }
                                }, true);

                    } else {
                        // Any other error code shows the server message; a malformed body is only
                        // logged.
                        showMessageDialog(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the loading dialog is dismissed and a network error toast is
                // shown.
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            }
        });
    }

    /**
     * Asks which video source serves this module; only an errcode of 0 updates videoSource,
     * otherwise the default 1 stays.
     */
    private void requestVideoSource(String asgin_module) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", asgin_module);
        params.put("courseid", courseId);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/video/getModuleVideoSource", "",
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int stats = jsonObject.optInt("errcode");
                            if (stats == 0) {
                                videoSource = jsonObject.optInt("videosource");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }
                });
    }

    /**
     * 获取视频播放码,批量缓存
     */
    public void requestVideoCodes(String channelnumber) {
        // Requests playback codes for all "|"-joined vids at once, at the definition stored by
        // StudyRecordManager.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        //视频清晰度
        String definition = StudyRecordManager.getInstance().getDefinition(activityContext);
        params.put("definition", definition);
        // 视频编号
        params.put("channelnumber", channelnumber);
        //视频的所属的类型
        params.put("type", module);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/knowPoint/getVideocodeBatch",
                "", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                            int errcode = jsonObject1.optInt("errcode");
                            final String errmsg = jsonObject1.optString("errmsg");
                            if (errcode == 0) {
                                // The response shape follows videoSource at the time the response
                                // arrives: source 3 reads "bjy_list", others read "list".
                                if (videoSource == 3) {
                                    if (jsonObject1.has("bjy_list")) {
                                        JSONArray jarr = jsonObject1.optJSONArray("bjy_list");
                                        if (jarr != null) {
                                            // The three lists are cleared together only when
                                            // "bjy_list" is an array, so they stay the same
                                            // length; each entry gives vid and token from
                                            // "parameters" and its own channelnumber.
                                            tokenList.clear();
                                            parameterList.clear();
                                            videoChannelList.clear();
                                            for (int i = 0; i < jarr.length(); i++) {
                                                JSONObject object = jarr.optJSONObject(i);
                                                JSONObject tempJson = object.optJSONObject("parameters");
                                                String parameter = tempJson.optString("vid");
                                                String token = tempJson.optString("token");
                                                parameterList.add(parameter);
                                                tokenList.add(token);
                                                String channelNumber = object.optString("channelnumber");
                                                videoChannelList.add(channelNumber);

                                            }
                                        }
                                        if (TextUtils.equals(grade, "2")) {//两级讲义
                                            startDownloadOneLevel();
                                        } else if (TextUtils.equals(grade, "3")) {
                                            startDownloadTwoLevel();
                                        }
                                    }
                                }else{
                                    // The default source gets URL-encoded links, decoded by
                                    // parseUrlArray into urlList.
                                    if (jsonObject1.has("list")) {
                                        JSONArray jarr = jsonObject1.optJSONArray("list");
                                        if (jarr != null) {
                                            parseUrlArray(jarr);
                                        }
                                        if (TextUtils.equals(grade, "2")) {//两级讲义
                                            startDownloadOneLevel();
                                        } else if (TextUtils.equals(grade, "3")) {
                                            startDownloadTwoLevel();
                                        }
                                    }

                                }
                            } else if (errcode == 10004) {
                                //跳转到选择服务页面
                                Resources res = activityContext.getResources();
                                String doctorStr = "";
                                showDialogWithOptions("", errmsg, doctorStr,
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int idx, View view) {
                                                startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                                            }
                                        }, "", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int idx, View view) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);
                            } else if (errcode == 10003) {
                                //跳转到签署协议页面
                                Resources res = getResources();

                                showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int idx, View view) {
                                                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                            }
                                        }, "", new ButtonDialog.ButtonClickCallback() {

                                            @Override
                                            public void onClick(int idx, View view) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);

                            } else {
                                showMessageDialog(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }
                }
        );
    }

    /**
     * DownloadManager3 is queried per type, "1" for videos and "4" for lectures; the repository
     * holds a single list of its own records.
     */
    private void loadDownloadData() {
        downloadManager = DownloadManager3.getInstance();
        allVideoInfos = downloadManager.getAllInfoList("1");//获得所有的下载数据
        unfinishedVideoInfos = downloadManager.getNotFinishedInfoList("1");//获得所有的没有完成的下载数据
        allLectureInfos = downloadManager.getAllInfoList("4");//获得所有的下载数据
        unfinishedLectureInfos = downloadManager.getNotFinishedInfoList("4");//获得所有的没有完成的下载数据

        cacheManager = DownloadRepository.getIns(this);
        cachedVideoInfos = cacheManager.getAllInfoList();
        unfinishedCacheInfos = cacheManager.getNotFinishedInfoList();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Grade "2" uses first-level lessons, grade "3" second-level ones; parseIntent sets grade to
     * "3" when it is missing, and any other value does nothing.
     */
    public void cacheAllItems() {
        if (TextUtils.equals(grade, "2")) {//两级讲义
            cacheOneLevelItems();
        } else if (TextUtils.equals(grade, "3")) {
            cacheTwoLevelItems();
        }
    }

    /**
     * Sums file lengths of finished downloads from video, lecture and repository records; each
     * store is skipped when its manager is null, leaving the total unchanged.
     */
    public void addUpDownloadedSizes() {
        //累加已经下载的视频文件大小
        if (downloadManager != null) {
            for (int i = 0; i < downloadManager.getDownloadedInfoList("1").size(); i++) {
                long size = downloadManager.getDownloadedInfoList("1").get(i).getFilelength();
                totalDownloadedSize = totalDownloadedSize + size;
            }
        }
        //累加已经下载的讲义文件大小
        if (downloadManager != null) {
            for (int i = 0; i < downloadManager.getDownloadedInfoList("4").size(); i++) {
                long size = downloadManager.getDownloadedInfoList("4").get(i).getFilelength();
                totalDownloadedSize = totalDownloadedSize + size;
            }
        }
        if (cacheManager != null) {
            for (int i = 0; i < cacheManager.getDownloadedInfoList().size(); i++) {
                long size = cacheManager.getDownloadedInfoList().get(i).getFilelength();
                totalDownloadedSize = totalDownloadedSize + size;
            }
        }
    }

    /**
     * Reads the course and catalogue extras, fills defaults, starts the video-source request and
     * prunes the catalogue to downloadable lessons.
     */
    private void parseIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        courseTitle = intent.getStringExtra("courseTitle");
        if (TextUtils.isEmpty(courseId)) {
            // A missing course id or title falls back to the app's first course.
            courseId = App.getInstance().firstCourse.getId();
        }
        if (TextUtils.isEmpty(courseTitle)) {
            courseTitle = App.getInstance().firstCourse.getTitle();
        }
        module = intent.getStringExtra("module");
        // The extra key is read as "moduleTile"; a missing value becomes an empty string.
        moduleTitle = intent.getStringExtra("moduleTile");
        grade = intent.getStringExtra("grade");
        if (TextUtils.isEmpty(moduleTitle)) {
            moduleTitle = "";
        }
        if (TextUtils.isEmpty(grade)) {
            grade = "3";
        }
        // Sent before the catalogue is parsed; its response can arrive later and change
        // videoSource.
        requestVideoSource(module);
        // The catalogue arrives as a JSON string and is parsed by Gson into ChaptersAndLessons.
        chaptersAndLessons = new Gson().fromJson(intent.getStringExtra("chaptersAndLessons"), ChaptersAndLessons.class);
        // Removes lessons that are neither free nor bought, then any parent that became empty. A
        // section whose list was empty from the start is kept, because its flag never turns true.
        if (TextUtils.equals("3", grade)) {// 有二级
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listbean = chaptersAndLessons.getList().get(i);
                boolean isremovebean = false;
                for (int o = 0; o < listbean.getOnelist().size(); o++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listbean.getOnelist().get(o);
                    boolean isremovetwo = false;
                    for (int t = 0; t < onelistBean.getTwolist().size(); t++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(t);
                        if (TextUtils.equals(twolistBean.getIsfree(), "1") || TextUtils.equals(twolistBean.getIsbuy(), "1")) {
                            isremovetwo = false;
                        } else {//如果二级下面要被移除的，则要修改标志，

                            // After each removal the scan restarts at 0, so isremovetwo ends true
                            // only when every entry of a non-empty twolist was removed.
                            onelistBean.getTwolist().remove(twolistBean);//移除后从头重新遍历
                            t = -1;//从-1开始，加1后就是0了
                            isremovetwo = true;
                        }
                    }
                    // A section is dropped only when all its lessons were removed; removing it
                    // restarts the section scan, and any surviving section resets isremovebean to
                    // false.
                    if (isremovetwo) {
                        listbean.getOnelist().remove(onelistBean);
                        o = -1;
                        isremovebean = true;
                    } else {
                        isremovebean = false;
                    }
                }
                // A chapter is removed only when all of its sections were removed; i = -1 restarts
                // the chapter scan at 0.
                if (isremovebean) {
                    chaptersAndLessons.getList().remove(listbean);
                    i = -1;
                }
            }
        } else if (TextUtils.equals("2", grade)) {
            // Grade "2" has one lesson level: unpurchased, non-free entries are removed, and a
            // chapter is dropped once it has none left.
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listbean = chaptersAndLessons.getList().get(i);
                boolean isremoveone = false;
                for (int o = 0; o < listbean.getOnelist().size(); o++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listbean.getOnelist().get(o);
                    if (TextUtils.equals(onelistBean.getIsfree(), "1") || TextUtils.equals(onelistBean.getIsbuy(), "1")) {
                        isremoveone = false;
                    } else {
                        listbean.getOnelist().remove(onelistBean);//移除后从头重新遍历
                        o = -1;//从-1开始，加1后就是0了
                        isremoveone = true;
                    }
                }
                if (isremoveone) {
                    chaptersAndLessons.getList().remove(listbean);
                    i = -1;
                }
            }
        }
    }

    /**
     * Pages come from the fragments list; both page changes and tab clicks keep tabType in step
     * with the page shown.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.download_viewPager);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment returned by super may be a restored instance rather than the one
                // from initFragments, so it replaces the list entry and the videoFragment or
                // lectureFragment field to keep them pointing at the attached page.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (position == 0) {
                    videoFragment = fragment;
                } else {
                    lectureFragment = fragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the video tab and page 1 the lecture tab, with the same styling as the
                // tab clicks in onClick.
                switch (position) {
                    case 0:
                        tabType = 1;
                        videoIndicator.setVisibility(View.VISIBLE);
                        videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        lectureTabText.setTextColor(getResources().getColor(R.color.g333333));
                        lectureIndicator.setVisibility(View.GONE);
                        break;
                    case 1:
                        tabType = 2;
                        videoIndicator.setVisibility(View.GONE);
                        lectureTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                        lectureIndicator.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Both lists are cleared together and filled in pairs, so a name and its channel number share
     * an index.
     */
    private void parseKejianArray(JSONArray jArr) {
        if (kejianNames != null && kejianNames.size() > 0) {
            kejianNames.clear();
            kejianChannelList.clear();
        }
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.optJSONObject(i);
            String namestr = jObj.optString("kejian");
            String channel = jObj.optString("channelnumber");
            try {
                // The lecture name comes URL-encoded; if decoding throws, the raw string is kept.
                namestr = URLDecoder.decode(namestr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianNames.add(namestr);
            kejianChannelList.add(channel);
        }
    }

    /**
     * Fills urlList with one decoded URL per array entry, in response order; on a decoding
     * exception the raw URL is kept.
     */
    private void parseUrlArray(JSONArray jArr) {
        if (urlList != null && urlList.size() > 0) {
            urlList.clear();
        }
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jObj = jArr.optJSONObject(i);
            String url = jObj.optString("url");
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlList.add(url);
        }
    }

    /**
     * 一级目录，视频或者讲义
     */
    private void startDownloadOneLevel() {
        // Called only from a response handler after cacheOneLevelItems filled oneLevelLessons; the
        // network state is re-read right before the downloaders are given it.
        updateNetworkState();
        ArrayList<String> videoNames = new ArrayList<>();
        ArrayList<String> lectureNames = new ArrayList<>();
        // Titles and vids are taken from the lesson list in order; the vids are passed as the
        // second list to downloadVideos.
        for (int i = 0; i < oneLevelLessons.size(); i++) {
            videoNames.add(oneLevelLessons.get(i).getTitle());
            lectureNames.add(oneLevelLessons.get(i).getVid());
        }

        if (tabType == 1) {//视频

            // Source 3 passes the channel, vid and token lists from "bjy_list" to VideoDownloader
            // as video downloads; other sources pass the decoded URLs to CourseDownloader.
            if (videoSource == 3) {
                VideoDownloader.startDownload(this, isWifi, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                        videoNames, videoChannelList, parameterList, tokenList, true, DownloadType.Video);
            } else {
                CourseDownloader.downloadVideos(this,isWifi, urlList, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                        videoNames, lectureNames, true, true);

            }
        } else {//讲义
            // Lectures use the decoded lecture names and their channel numbers, with the lesson
            // titles as display names.
            CourseDownloader.downloadPdfs(this, isWifi, kejianNames, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                    "", videoNames, kejianChannelList, true, true);
        }

    }

    /**
     * 两级目录，视频或者讲义
     * */
    private void startDownloadTwoLevel() {
        // Second-level counterpart of startDownloadOneLevel, reading twoLevelLessons filled by
        // cacheTwoLevelItems.
        updateNetworkState();
        ArrayList<String> videoNames = new ArrayList<>();
        ArrayList<String> lectureNames = new ArrayList<>();
        // Titles become display names and vids become the second list given to downloadVideos, in
        // catalogue order.
        for (int i = 0; i < twoLevelLessons.size(); i++) {
            videoNames.add(twoLevelLessons.get(i).getTitle());
            lectureNames.add(twoLevelLessons.get(i).getVid());
        }

        if (tabType == 1) {//视频
            if (videoSource == 3) {
                VideoDownloader.startDownload(this, isWifi, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                        videoNames, videoChannelList, parameterList, tokenList, true, DownloadType.Video);
            } else {
                CourseDownloader.downloadVideos(this,isWifi, urlList, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                        videoNames, lectureNames, true, true);

            }
        } else {//讲义
            CourseDownloader.downloadPdfs(this, isWifi, kejianNames, "", "", courseTitle, courseId, "", "", moduleTitle, module,
                    "", videoNames, kejianChannelList, true, true);

        }

    }

}
