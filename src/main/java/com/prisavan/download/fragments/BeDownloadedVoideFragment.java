/*
 * Lists the downloaded videos of the course chosen in the host BeDownloadedActivity, plays each
 * with the player that matches its source, and deletes the selected ones. Each DownloadInfo's
 * terrace string picks the source: "1" is direct video in DownloadManager3, "3" is Baijiayun in
 * DownloadRepository and "5" is CC in DownloadManager2. Both openDownload and deleteSelected
 * switch on it. The list comes from DownloadDao and is reloaded every 2 seconds outside edit mode
 * and after deletions. Selection state lives in the host activity, which onCreate casts before
 * onCreateView uses it.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager2;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.DownloadRepository;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import download.adapter.VideoListAdapter;
import app.database.DownloadDao;

public class BeDownloadedVoideFragment extends BaseFragmentNew {

    private BeDownloadedActivity activity;
    /**
     * Last tapped item; openDownload reads it, so the click handler sets it before calling that
     * method.
     */
    private DownloadInfo di;

    private ListView listView;
    private VideoListAdapter videoAdapter;

    public List<DownloadInfo> downloadInfoList = new ArrayList<>();
    public DownloadManager3 downloadManager;
    public DownloadRepository bjyDownloadManager;
    public DownloadManager2 ccDownloadManager;
    public DownloadDao cacheDbHelper;

    /**
     * Switching on a String throws NullPointerException if getTerrace() returns null; terrace "2"
     * and unlisted values open nothing.
     */
    private void openDownload() {

        switch (di.getTerrace()) {
            case "1":

                // Plays the local file at the saved path, flagged as local and cached, with the
                // source id and title.
                Intent playerIntent = QuestionVideoActNew.createIntent(context);
                playerIntent.putExtra("vid", di.getAlyurlid());// 视频nid
                playerIntent.putExtra("videoPath", di.getFilesavepath());// 视频路径
                playerIntent.putExtra("title", di.getDownloadtitle());// 视频课程名
                playerIntent.putExtra("isLocal", true);
                playerIntent.putExtra("isCached", true);
                startActivity(playerIntent);

                break;

            case "2":

                break;

            case "3":  // 百家云

                // Type 0 opens the replay room. The DownloadTask is looked up by the vod id parsed
                // as a long, so a non-numeric id throws NumberFormatException. Its video and
                // signal download info are passed on as Gson JSON together with the title and
                // tvid.
                if (di.getBjytype() == 0) {
                    DownloadTask downloadTask = bjyDownloadManager.getTask(Long.valueOf(di.getBjyvodid()), 0);
                    Intent intentVideo = new Intent(context, BJYReplayChatRoomActivity.class);

                    intentVideo.putExtra("BJYislocal", true);
                    intentVideo.putExtra("videoDownloadModel", new Gson().toJson(downloadTask.getVideoDownloadInfo()));
                    intentVideo.putExtra("signalDownloadModel", new Gson().toJson(downloadTask.getSignalDownloadInfo()));
                    intentVideo.putExtra("videoTitle", di.getDownloadtitle());
                    intentVideo.putExtra("channelnumber", di.getBjytvid());
                    startActivity(intentVideo);
                } else {
                    // Any other type opens the offline player, passing the saved file path under
                    // "vid" together with the title and token.
                    startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                            .putExtra("vid", di.getFilesavepath())
                            .putExtra("title", di.getDownloadtitle())
                            .putExtra("token", di.getBjytoken())
                            .putExtra("BJYlocal", true));
                }

                break;

            case "5":

                Intent intent = new Intent(context, CCOfflineActivity.class);

                // CC playback receives only the record's id.
                intent.putExtra("ccdowninfoID", di.getId());

                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * Gets the three managers and DownloadDao, then refills downloadInfoList in place with the
     * course's video records; it must run before initListView gives that list to the adapter.
     */
    private void loadData() {

        downloadManager = DownloadManager3.getInstance();
        bjyDownloadManager = DownloadRepository.getIns(context);
        ccDownloadManager = DownloadManager2.getInstance();
        cacheDbHelper = DownloadDao.getInstance();

        // 清空旧数据
        downloadInfoList.clear();
        // 从视频缓存原始数据表中的重新获取该课程的所有视频缓存
        downloadInfoList.addAll(cacheDbHelper.getVideoDownloadsByCourse(activity.localCache.getCoursetitle()));
    }

    /**
     * Each selected item goes to the manager for its terrace; terrace "2" and unlisted values are
     * only dropped from the selection, not deleted. Taking index 0 and removing it after every
     * branch, even when a delete throws, guarantees the loop ends.
     */
    public void deleteSelected() {

        while (activity.selectedItems.size() > 0) {

            DownloadInfo di = activity.selectedItems.get(0);

            switch (di.getTerrace()) {
                case "1":

                    try {
                        downloadManager.removeDownload(di);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;

                case "2":

                    break;

                case "3":  //百家云删除

                    try {
                        bjyDownloadManager.delete(di);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;

                case "5":  //CC删除

                    try {
                        ccDownloadManager.removeDownload(di);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }

            activity.selectedItems.remove(di);
        }

        // Reloads from DownloadDao so the list matches what is left after the deletions.
        downloadInfoList.clear();
        downloadInfoList.addAll(cacheDbHelper.getVideoDownloadsByCourse(activity.localCache.getCoursetitle()));
        notifyAdapterChanged();
    }

    private void initListView(View inflate) {

        listView = inflate.findViewById(R.id.downloaded_voide_lv);
        listView.setEmptyView(inflate.findViewById(R.id.id_ll_top));

        videoAdapter = new VideoListAdapter(activity, downloadInfoList);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // Kept in the field because openDownload reads the item from there.
            di = (DownloadInfo) parent.getItemAtPosition(position);

            // 如果是编辑模式
            if (activity.editMode) {

                // 已选中则取消选中，否则加入删除列表
                if (activity.isSelected(di)) {
                    // Updates the tapped row's check box directly through its view holder, so no
                    // full adapter refresh is needed for a toggle.
                    activity.selectedItems.remove(di);
                    ((VideoListAdapter.VideoViewHolder) view.getTag()).checkBox.setSelected(false);
                } else {
                    activity.selectedItems.add(di);
                    ((VideoListAdapter.VideoViewHolder) view.getTag()).checkBox.setSelected(true);
                }

                activity.updateSelectionUi();

            } else {

                // Outside edit mode, plays the tapped item by its terrace.
                openDownload();
            }
        });
    }

    public void notifyAdapterChanged() {
        if (videoAdapter != null) videoAdapter.notifyDataSetChanged();
    }

    Runnable refreshTask = new Runnable() {
        // Skips reloading while editMode is on, so rows and check boxes keep the user's selection;
        // it reposts itself every 2 seconds either way.
        @Override
        public void run() {

            // 重新加载数据
            if (!activity.editMode) {
                downloadInfoList.clear();
                downloadInfoList.addAll(cacheDbHelper.getVideoDownloadsByCourse(activity.localCache.getCoursetitle()));
                videoAdapter.notifyDataSetChanged();
            }

            handler.postDelayed(this, 2000);
        }
    };

    // region 生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here, before onCreateView, because loadData and the click handler read
        // localCache, editMode and selectedItems from it.
        activity = (BeDownloadedActivity) getActivity();
    }

    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);

        loadData();
        initListView(inflate);

        // First refresh 2 seconds after the view is built.
        handler.postDelayed(refreshTask, 2000);

        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop, which would otherwise keep reloading into the adapter of a
        // destroyed view.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) handler.removeCallbacks(refreshTask);
    }
}
