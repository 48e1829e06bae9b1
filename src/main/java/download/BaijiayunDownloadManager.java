/*
 * Keeps one in-memory list of download rows, loaded from the database when the single instance is
 * built and kept in step by delete. Rows are split by state into finished and unfinished lists,
 * and pause, resume and delete find the SDK task by scanning all tasks for the row's numeric id.
 * The instance is built from the application context.
 */
package download;

import android.content.Context;

import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.TaskStatus;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;

import java.util.ArrayList;
import java.util.List;

import app.database.DbOpener;
import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The BaijiaYun video downloads of the offline screens: rows of the "baijiayunvod" table, each
 * tied to a task of the BaijiaYun download manager by its vod (type 1) or room (type 0) id.
 */
public class BaijiayunDownloadManager {
    private static BaijiayunDownloadManager instance;

    private final DownloadManager manager;
    private final DbManager db;
    private final List<BaijiayunDownloadInfo> infos = new ArrayList<>();

    private BaijiayunDownloadManager(Context context) {
        manager = DownloadManager.getInstance(context);
        manager.loadDownloadInfo();
        db = DbOpener.open(new DbManager.DaoConfig().setDbName("baijiayunvod").setDbVersion(1));
        try {
            List<BaijiayunDownloadInfo> list = db.selector(BaijiayunDownloadInfo.class).findAll();
            if (list != null) {
                infos.addAll(list);
            }
        } catch (DbException e) {
            // A failed read is logged and leaves the list empty; the instance is still created.
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized BaijiayunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new BaijiayunDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The live list of every row. */
    public List<BaijiayunDownloadInfo> getAll() {
        // Callers share this list, so changes they make show up in every later call.
        return infos;
    }

    public List<BaijiayunDownloadInfo> getDownloadedList() {
        List<BaijiayunDownloadInfo> list = new ArrayList<>();
        for (BaijiayunDownloadInfo info : infos) {
            if (info.getState() == TaskStatus.Finish.getType()) {
                list.add(info);
            }
        }
        return list;
    }

    public List<BaijiayunDownloadInfo> getDownloadingList() {
        List<BaijiayunDownloadInfo> list = new ArrayList<>();
        for (BaijiayunDownloadInfo info : infos) {
            // The negated test of getDownloadedList, so each row lands in exactly one of the two
            // lists.
            if (info.getState() != TaskStatus.Finish.getType()) {
                list.add(info);
            }
        }
        return list;
    }

    /** The task of this room (type 0) or video (type 1), or null. */
    public DownloadTask getTask(long id, int type) {
        for (DownloadTask task : manager.getAllTasks()) {
            // Type 0 matches roomId; any other type matches videoId. The scan is linear and
            // returns the first match.
            long taskId = type == 0 ? task.getVideoDownloadInfo().roomId : task.getVideoDownloadInfo().videoId;
            if (taskId == id) {
                return task;
            }
        }
        return null;
    }

    public void pauseDownload(BaijiayunDownloadInfo info) {
        // vodid must be a decimal number, since Long.parseLong throws otherwise; with no matching
        // task nothing happens.
        DownloadTask task = getTask(Long.parseLong(info.getVodid()), info.getType());
        if (task != null) {
            task.pause();
        }
    }

    public void resumeDownload(BaijiayunDownloadInfo info) {
        DownloadTask task = getTask(Long.parseLong(info.getVodid()), info.getType());
        if (task != null) {
            task.start();
        }
    }

    public void updateDownloadInfo(BaijiayunDownloadInfo info) throws DbException {
        // Writes only the database; the list in memory is not touched here.
        db.update(info);
    }

    /** Deletes the task with its file, and the row. */
    public void delete(BaijiayunDownloadInfo info) throws DbException {
        // Order: task, then row, then list entry; if db.delete throws, the task is already gone
        // but the row stays in the list and the table.
        manager.deleteTask(getTask(Long.parseLong(info.getVodid()), info.getType()));
        db.delete(info);
        infos.remove(info);
    }
}
