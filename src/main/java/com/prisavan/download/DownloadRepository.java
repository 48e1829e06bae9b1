/*
 * Keeps one shared repository that mirrors saved download records in memory and drives the
 * Baijiayun download manager. The constructor loads the rows of the ytkdownload database whose
 * terrace is "3", sets the manager's target folder and definition order, and stores the manager in
 * a static field, so methods that reach the manager depend on getIns having run. startDownload
 * finds or creates a record and saves it, then has the manager build a video or playback task that
 * starts on the main thread; if the build fails, the record is deleted. start, stop and delete
 * reach a manager task through getTask, which parses bjyvodid and compares it with the task's room
 * or video id according to bjytype.
 */
package com.prisavan.download;

import static com.baijiayun.constant.VideoDefinition.HD;
import static com.baijiayun.constant.VideoDefinition.SD;
import static com.baijiayun.constant.VideoDefinition.SHD;
import static com.baijiayun.constant.VideoDefinition._1080P;
import static com.baijiayun.constant.VideoDefinition._720P;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.prisavan.activities.MainActivity;
import com.prisavan.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.database.DbOpener;
import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadRepository implements DbManager.DbUpgradeListener {
    public static DownloadRepository ins;

    /**
     * Set only by the constructor. getTask reads it without a null check, so getTask must not run
     * before getIns.
     */
    public static DownloadManager manager;
    private DbManager dbManager;
    /**
     * In-memory copy of the rows whose terrace is "3". Records join it in newDownloadInfo and
     * startDownload and leave it in delete; its lookups use DownloadInfo.equals, that is, the id.
     */
    private final List<DownloadInfo> downloadInfos = new ArrayList<>();
    /**
     * DownloadRepository
     * private constructor
     */
    private DownloadRepository(Context context) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("ytkdownload")
                .setDbVersion(1);
        daoConfig.setDbUpgradeListener(this);
        dbManager = DbOpener.open(daoConfig);
        try {
            // A failed read is only logged. The list then stays empty while the manager setup
            // below still runs.
            List<DownloadInfo> infoList = dbManager.selector(DownloadInfo.class).findAll();
            if (infoList != null) {
                for (DownloadInfo info : infoList) {
                    if ("3".equals(info.getTerrace())) {
                        downloadInfos.add(info);
                    }
                }
            }
        } catch (DbException e) {
            LogUtil.d(e.getMessage(), e);
        }

        manager = DownloadManager.getInstance(context);
        manager.setTargetFolder(context.getExternalFilesDir("") + "/ytk/baijiayunvod/");
        // 按设置选择清晰度的优先顺序
        int spare = MainActivity.spareInt;
        // Maps spareInt to the order in which the manager tries definitions: 0 or 3 puts SD first,
        // 2 puts SHD first, 1 puts HD first, and any other value gives the same order as 0. For
        // spare 2 the list is SHD, SD, HD, 720P, 1080P; 720P and 1080P always come last.
        if (spare==0||spare==3){
            preferredDefinitionList = new ArrayList<>(Arrays.asList(SD, HD, SHD, _720P, _1080P));
        }else if (spare==2) {
            preferredDefinitionList = new ArrayList<>(Arrays.asList(SHD, SD, HD, _720P, _1080P));
        } else if (spare==1){
            preferredDefinitionList = new ArrayList<>(Arrays.asList(HD, SHD, SD, _720P, _1080P));
        }else {
            preferredDefinitionList = new ArrayList<>(Arrays.asList(SD, HD, SHD, _720P, _1080P));
        }
        manager.setPreferredDefinitionList(preferredDefinitionList);
        manager.loadDownloadInfo();

    }

    /**
     * The static initializer runs when the class loads, before any constructor, so the
     * constructor's choice replaces this default rather than the other way round.
     */
    private static List<VideoDefinition> preferredDefinitionList = new ArrayList<>(Arrays.asList(SD, HD, SHD, _720P, _1080P));


    /**
     * The task arrives asynchronously, and observeOn moves both the start and the error handling
     * onto the main thread. On failure a toast shows the message and the record is deleted from
     * both the table and the list. Nothing happens when manager is null.
     */
    private void createPlaybackTask(String title, long sessionId, String playbackToken, DownloadInfo downloadInfo) {
        if (manager != null) {
            manager.newPlaybackDownloadTask(
                    title,
                    sessionId,
                    0L,
                    playbackToken,
                    "BKKTBJYInfo",
                    -1
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            task -> {
                                task.start();
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.makeText(x.app(), "回放下载" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                                delete(downloadInfo);
                            }
                    );
        }
    }

    /**
     * Same flow as createPlaybackTask, but for a video id.
     */
    private void createVideoTask(String title, long videoId, String videoToken, DownloadInfo downloadInfo) {
        if (manager != null) {
            manager.newVideoDownloadTask(
                    title,
                    videoId,
                    videoToken,
                    "BKKTBJYInfo"
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            task -> {
                                task.start();
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.makeText(x.app(), "点播下载" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                                delete(downloadInfo);
                            });
        }
    }

    /**
     * DownloadRepository must be single pattern
     */
    public static DownloadRepository getIns(Context context) {
        // The first call builds the instance under the class lock, and the inner null check stops
        // a second thread that passed the outer check from building another.
        if (ins == null) {
            synchronized (DownloadRepository.class) {
                if (ins == null) {
                    ins = new DownloadRepository(context);
                }
            }
        }else {
            // Each later call reapplies the same spareInt mapping as the constructor and reloads
            // the manager, so a changed setting takes effect; the context argument goes unused on
            // this path.
            int spare = MainActivity.spareInt;
            if (spare==0||spare==3){
                preferredDefinitionList = new ArrayList<>(Arrays.asList(SD, HD, SHD, _720P, _1080P));
            }else if (spare==2) {
                preferredDefinitionList = new ArrayList<>(Arrays.asList(SHD, SD, HD, _720P, _1080P));
            } else if (spare==1){
                preferredDefinitionList = new ArrayList<>(Arrays.asList(HD, SHD, SD, _720P, _1080P));
            }else {
                preferredDefinitionList = new ArrayList<>(Arrays.asList(SD, HD, SHD, _720P, _1080P));
            }
            manager.setPreferredDefinitionList(preferredDefinitionList);
            manager.loadDownloadInfo();
        }
        return ins;
    }

    /**
     * The manager task is removed first when one matches, then the table row, then the list entry
     * matched by id. A bjyvodid that is not a decimal long throws before any of these steps.
     */
    public void delete(DownloadInfo downloadInfo) throws DbException {
        DownloadTask task = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
        if (task != null) {
            manager.deleteTask(task);
        }
        dbManager.delete(downloadInfo);
        downloadInfos.remove(downloadInfo);
        updateDownloadInfo(downloadInfo);
    }

    /**
     * Returns the shared list itself, not a copy, so the caller sees later changes and its own
     * edits reach the repository.
     */
    public List<DownloadInfo> getAllInfoList() {
        List<DownloadInfo> infoList = new ArrayList<>();
        if (downloadInfos != null) {
            infoList = downloadInfos;
        }
        return infoList;
    }

    public List<DownloadTask> getDownloadList() {
        return manager == null ? null : manager.getAllTasks();
    }

    /**
     * Each record falls into exactly one of this list and getNotFinishedInfoList, split on whether
     * bjystate equals the Finish status.
     */
    public List<DownloadInfo> getDownloadedInfoList() {
        List<DownloadInfo> infoList = new ArrayList<>();
        if (downloadInfos != null) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo.getBjystate() ==  TaskStatus.Finish.getType()) {
                    infoList.add(downloadInfo);
                }
            }
        }
        return infoList;
    }

    public List<DownloadInfo> getNotFinishedInfoList() {
        List<DownloadInfo> infoList = new ArrayList<>();
        if (downloadInfos != null) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo.getBjystate() !=TaskStatus.Finish.getType()) {
                    infoList.add(downloadInfo);
                }
            }
        }
        return infoList;
    }

    /**
     * Returns the first manager task whose compared id equals sessionId, or null. Example: bjttype
     * 1 with sessionId 12345 matches a task whose videoId is 12345, while bjttype 0 compares
     * roomId instead.
     */
    public DownloadTask getTask(long sessionId, int bjttype) {
        // 类型0按房间id匹配，类型1按视频id匹配
        for (int i = 0; i < manager.getAllTasks().size(); i++) {
            DownloadTask task = manager.getAllTasks().get(i);
            long sessionid=0;
            if (bjttype==0){
                sessionid=task.getVideoDownloadInfo().roomId;
            }else if (bjttype==1){
                sessionid=task.getVideoDownloadInfo().videoId;
            }
            if (sessionid == sessionId) {
                return task;
            }
        }
        return null;
    }

    /**
     * saveBindingId inserts the row and writes the new key into the id; if it throws, the list is
     * left unchanged.
     */
    public void newDownloadInfo(DownloadInfo downloadInfo) throws DbException {
        dbManager.saveBindingId(downloadInfo);
        downloadInfos.add(downloadInfo);
    }

    public void start(DownloadInfo downloadInfo) {
        if (manager != null) {
            // getTask can return null when no task matches, and nothing is started then.
            DownloadTask task = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
            if (task != null) {
                task.start();
            }
        }
    }

    public void startDownload( String categoryTitle,  String ctgyid, String couresTitle,
                               String coureid, String commoditytitle, String commodityid, String moduletitle,
                               String moduleid,
                               String downloadTitle,  String tier, String firsttitle, String secondtitle,

                               String bjyTvid, String bjyVodId, String bjyToken,
                               DownloadType downloadType) throws DbException {
        // For Video and Playback, bjyVodId is parsed here, so a bad id throws before anything is
        // saved. The task found here only feeds its lengths and path into a newly created record.
        DownloadTask task = null;
        if (downloadType==DownloadType.Video){
            task = getTask(Long.valueOf(bjyVodId),1);
        }else if (downloadType==DownloadType.Playback){
            task = getTask(Long.valueOf(bjyVodId),0);
        }

        DownloadInfo downloadInfo = null;
        try {
            // An existing record matches only when tvid, vod id and token all match. A found
            // record is reused as it is, with none of its titles updated, and a query failure is
            // printed and treated as no match.
            downloadInfo = dbManager.selector(DownloadInfo.class)
                    .where("bjytvid", "=", bjyTvid)
                    .and("bjyvodid", "=", bjyVodId)
                    .and("bjytoken", "=", bjyToken)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();

            downloadInfo.setTerrace("3");//平台
            downloadInfo.setCategorytitle(categoryTitle);//证书标题
            downloadInfo.setCategoryid(ctgyid);//证书id
            downloadInfo.setCoursetitle(couresTitle);//科目标题
            downloadInfo.setCourseid(coureid);//科目id
            downloadInfo.setCommoditytitle(commoditytitle);//商品标题
            downloadInfo.setCommodityid(commodityid);//商品id
            downloadInfo.setModuletitle(moduletitle);//模块标题
            downloadInfo.setModuleid(moduleid);//模块id
           downloadInfo.setDownloadtitle(downloadTitle);
            String newtime =
                    new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            downloadInfo.setStarttime(newtime);//开始时间
           downloadInfo.setTier(tier);
            if (!TextUtils.isEmpty(firsttitle)){
                downloadInfo.setFirsttitle(firsttitle);
            }
            if (!TextUtils.isEmpty(secondtitle)){
                downloadInfo.setSecondtitle(secondtitle);
            }
            downloadInfo.setBjytvid(bjyTvid);
            downloadInfo.setBjyvodid(bjyVodId);
            downloadInfo.setBjytoken(bjyToken);
            downloadInfo.setAutoRename(false);
            downloadInfo.setAutoResume(true);
            if (downloadType==DownloadType.Video){
                downloadInfo.setBjytype(1);
            }else if (downloadType==DownloadType.Playback){
                downloadInfo.setBjytype(0);
            }
            if (task != null) {
                downloadInfo.setFilelength(task.getTotalLength());
                downloadInfo.setDownloadedlength(task.getDownloadedLength());
                downloadInfo.setFilesavepath(task.getVideoFilePath());
            }
            downloadInfo.setBjystate(TaskStatus.Downloading.getType());
            // A save failure is only printed. The record still enters the list with id 0, and a
            // task is still requested.
            try {
                dbManager.saveBindingId(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // contains, indexOf and remove use id equality, so this puts the freshly read object in
        // the stored entry's place at the same index. Example: for the list [A id 1, B id 2] and a
        // found record with id 2, the index is 1; B is removed and the new object goes back in at
        // 1.
        if (downloadInfos.contains(downloadInfo)) {
            int position = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(position, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }
        // Video builds a video task; every other type, Playback included, builds a playback task.
        if (downloadType==DownloadType.Video){
            createVideoTask(downloadTitle, Long.valueOf(bjyVodId), bjyToken, downloadInfo);
        }else {
            createPlaybackTask(downloadTitle, Long.valueOf(bjyVodId), bjyToken, downloadInfo);
        }

    }

    public void stop(DownloadInfo downloadInfo) {
        if (manager != null) {
            // Like start, nothing is paused when no task matches.
            DownloadTask task = getTask(Long.parseLong(downloadInfo.getBjyvodid()), downloadInfo.getBjytype());
            if (task != null) {
                task.pause();
            }
        }
    }

    public void updateDownloadInfo(DownloadInfo downloadInfo) throws DbException {
        dbManager.update(downloadInfo);
    }

    /**
     * @param list select items to start
     */
    public void start(List<DownloadInfo> list) {
        if (manager != null) {
            for (int i = 0; i < list.size(); i++) {
                start(list.get(i));
            }
        }
    }

    /**
     * @param list select items to stop
     */
    public void stop(List<DownloadInfo> list) {
        if (manager != null) {
            for (int i = 0; i < list.size(); i++) {
                stop(list.get(i));
            }
        }
    }

    /**
     * Unlike the single delete, this does nothing when manager is null. It also removes the table
     * row and list entry before it asks the manager to delete the task.
     */
    public void delete(List<DownloadInfo> downloadInfoList) throws DbException {
        if (manager != null) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadTask task = getTask(Long.parseLong(downloadInfoList.get(i).getBjyvodid()), Integer.valueOf(downloadInfoList.get(i).getBjytype()));
                DownloadInfo downloadInfo = downloadInfoList.get(i);
                dbManager.delete(downloadInfo);
                downloadInfos.remove(downloadInfo);
                manager.deleteTask(task);
            }
        }
    }

    /**
     * The database is opened at version 1, and this listener does no migration work.
     */
    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

    }
}
