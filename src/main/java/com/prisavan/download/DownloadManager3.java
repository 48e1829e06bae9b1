/*
 * Downloads videos and handouts by HTTP and keeps each as a row in the "download" table. Each
 * manager is bound to one video terrace, "1" here or whatever a subclass passes in, plus the fixed
 * handout terrace. Every start goes through row() to find or create the row and start() to run an
 * xUtils GET. The GET's callbacks write progress, alystate and finishstate back to that same row.
 * Running requests sit in a static map keyed by row id, which stopDownload and removeDownload use
 * to cancel them. The list queries return an empty list rather than null.
 */
package com.prisavan.download;

import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.offline.DownloadState;
import com.prisavan.view.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.database.DbOpener;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.database.StorageUtils;

/**
 * Downloads videos (terrace "1") and handouts (terrace "4") by plain HTTP from the URLs the server
 * gives, keeping each one as a row of the "download" table in the "ytkdownload" database. The
 * state is kept in alystate (DownloadState values); finishstate is 1 once the file is complete.
 */
public class DownloadManager3 {
    /**
     * Handouts use this terrace whatever the manager's video terrace is.
     */
    private static final String PDF_TERRACE = "4";
    /**
     * Holds only the base manager; a subclass keeps its own instance.
     */
    private static DownloadManager3 instance;
    /** Requests running now, by row id; shared by every manager over the same table. */
    private static final Map<Long, Callback.Cancelable> running = new ConcurrentHashMap<>();
    /**
     * Static, so every manager shares a two-thread pool, and at most two downloads run at once
     * while the rest wait.
     */
    private static final Executor executor = new PriorityExecutor(2, true);

    private final DbManager db;
    private final String videoTerrace;

    /**
     * Protected, so a subclass picks its video terrace; every instance opens the same database
     * name and version.
     */
    protected DownloadManager3(String videoTerrace) {
        this.videoTerrace = videoTerrace;
        db = DbOpener.open(new DbManager.DaoConfig().setDbName("ytkdownload").setDbVersion(1));
    }

    /**
     * Synchronized, so two threads making the first call still get one instance.
     */
    public static synchronized DownloadManager3 getInstance() {
        if (instance == null) {
            instance = new DownloadManager3("1");
        }
        return instance;
    }

    /**
     * With finished null there is no finishstate filter; otherwise it is the operator used to
     * compare finishstate against 1.
     */
    private List<DownloadInfo> query(String terrace, String finished) {
        List<DownloadInfo> list = null;
        try {
            Selector<DownloadInfo> selector = db.selector(DownloadInfo.class).where("terrace", "=", terrace);
            if (finished != null) {
                // For example, "!=" selects rows of that terrace whose finishstate is not 1, which
                // are the unfinished ones.
                selector.and("finishstate", finished, 1);
            }
            list = selector.findAll();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // On a database error or when no rows match, the caller gets an empty list.
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }

    public List<DownloadInfo> getAllInfoList(String terrace) {
        return query(terrace, null);
    }

    public List<DownloadInfo> getDownloadedInfoList(String terrace) {
        return query(terrace, "=");
    }

    public List<DownloadInfo> getNotFinishedInfoList(String terrace) {
        return query(terrace, "!=");
    }

    /** Stores a row made elsewhere (moved from the older download tables). */
    public void newDownloadInfo(DownloadInfo info) throws DbException {
        // saveBindingId inserts the row and writes the generated id back into info.
        db.saveBindingId(info);
    }

    private DownloadInfo find(String terrace, String courseid, String commodityid, String moduleid, String url, String urlid) {
        try {
            // Matches on the lesson ids and the url id; the address narrows the match only when it
            // is given.
            Selector<DownloadInfo> selector = db.selector(DownloadInfo.class).where("terrace", "=", terrace)
                    .and("courseid", "=", courseid).and("commodityid", "=", commodityid)
                    .and("moduleid", "=", moduleid).and("alyurlid", "=", urlid);
            // The screens ask by lesson alone, without the address.
            if (!TextUtils.isEmpty(url)) {
                selector.and("alyurl", "=", url);
            }
            // Returns null when nothing matches, and also on a database error.
            return selector.findFirst();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return null;
        }
    }

    public boolean isExistVideoInDB(String courseid, String commodityid, String moduleid, String url, String urlid) {
        return find(videoTerrace, courseid, commodityid, moduleid, url, urlid) != null;
    }

    public boolean isExistPDFInDB(String courseid, String commodityid, String moduleid, String url, String urlid) {
        return find(PDF_TERRACE, courseid, commodityid, moduleid, url, urlid) != null;
    }

    public void startVideoDownload(String url, String categorytitle, String categoryid, String coursetitle, String courseid,
                                   String commoditytitle, String commodityid, String moduletitle, String moduleid,
                                   String downloadtitle, String tier, String firsttitle, String secondtitle, String urlid,
                                   boolean showTips) throws DbException {
        // Passes no pdftype; ".mp4" is only used to name a new file.
        enqueue(videoTerrace, url, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle,
                moduleid, null, downloadtitle, tier, firsttitle, secondtitle, urlid, ".mp4", showTips);
    }

    /**
     * Unlike the showTips form, this one goes straight to row and start, with no finishstate check
     * and no toast.
     */
    public void startVideoDownload(String url, String categorytitle, String categoryid, String coursetitle, String courseid,
                                   String commoditytitle, String commodityid, String moduletitle, String moduleid,
                                   String downloadtitle, String tier, String firsttitle, String secondtitle, String urlid,
                                   String filesavepath, boolean autoResume, boolean autoRename) throws DbException {
        start(row(videoTerrace, url, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle,
                moduleid, null, downloadtitle, tier, firsttitle, secondtitle, urlid, filesavepath, autoResume, autoRename));
    }

    public void startPDFDownload(String url, String categorytitle, String categoryid, String coursetitle, String courseid,
                                 String commoditytitle, String commodityid, String moduletitle, String moduleid, String pdftype,
                                 String downloadtitle, String tier, String firsttitle, String secondtitle, String urlid,
                                 boolean showTips) throws DbException {
        enqueue(PDF_TERRACE, url, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle,
                moduleid, pdftype, downloadtitle, tier, firsttitle, secondtitle, urlid, ".pdf", showTips);
    }

    public void startPDFDownload(String url, String categorytitle, String categoryid, String coursetitle, String courseid,
                                 String commoditytitle, String commodityid, String moduletitle, String moduleid, String pdftype,
                                 String downloadtitle, String tier, String firsttitle, String secondtitle, String urlid,
                                 String filesavepath, boolean autoResume, boolean autoRename) throws DbException {
        start(row(PDF_TERRACE, url, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid, moduletitle,
                moduleid, pdftype, downloadtitle, tier, firsttitle, secondtitle, urlid, filesavepath, autoResume, autoRename));
    }

    /** A new item gets its own file; one already in the table is resumed, or skipped when complete. */
    private void enqueue(String terrace, String url, String categorytitle, String categoryid, String coursetitle,
                         String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid,
                         String pdftype, String downloadtitle, String tier, String firsttitle, String secondtitle,
                         String urlid, String extension, boolean showTips) throws DbException {
        // The existing row is found by lesson ids, not by file path.
        DownloadInfo info = find(terrace, courseid, commodityid, moduleid, url, urlid);
        // A complete item is neither restarted nor announced.
        if (info != null && info.getFinishstate() == 1) {
            return;
        }
        if (info == null) {
            // The nanoTime suffix gives each new file its own name, for example "ytkdownload" +
            // 123456789 + ".mp4" in the download directory.
            String path = StorageUtils.getDownloadDirectory(x.app()) + "ytkdownload" + System.nanoTime() + extension;
            // New rows resume partial files and never rename them.
            info = row(terrace, url, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid,
                    moduletitle, moduleid, pdftype, downloadtitle, tier, firsttitle, secondtitle, urlid, path, true, false);
        }
        // If the row is already running, start returns at once but the toast below still shows.
        start(info);
        if (showTips) {
            ToastUtils.makeText(x.app(), "已开始下载，\n请在我的缓存中查看", Toast.LENGTH_LONG).show();
        }
    }

    /** The row of this title and file, made and saved if it is not in the table yet. */
    private DownloadInfo row(String terrace, String url, String categorytitle, String categoryid, String coursetitle,
                             String courseid, String commoditytitle, String commodityid, String moduletitle, String moduleid,
                             String pdftype, String downloadtitle, String tier, String firsttitle, String secondtitle,
                             String urlid, String filesavepath, boolean autoResume, boolean autoRename) throws DbException {
        // Made absolute so it matches the form stored in filesavepath.
        String path = new File(filesavepath).getAbsolutePath();
        // Here a row is identified by title plus path, unlike find, which uses the lesson ids.
        DownloadInfo info = db.selector(DownloadInfo.class).where("downloadtitle", "=", downloadtitle)
                .and("filesavepath", "=", path).findFirst();
        if (info == null) {
            info = new DownloadInfo();
            info.setTerrace(terrace);
            info.setAlyurl(url);
            info.setAlyurlid(urlid);
            info.setCategorytitle(categorytitle);
            info.setCategoryid(categoryid);
            info.setCoursetitle(coursetitle);
            info.setCourseid(courseid);
            info.setCommoditytitle(commoditytitle);
            info.setCommodityid(commodityid);
            info.setModuletitle(moduletitle);
            info.setModuleid(moduleid);
            info.setPdftype(pdftype);
            info.setDownloadtitle(downloadtitle);
            info.setTier(tier);
            info.setFirsttitle(firsttitle);
            info.setSecondtitle(secondtitle);
            info.setFilesavepath(path);
            info.setAutoResume(autoResume);
            info.setAutoRename(autoRename);
            info.setStarttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            // The generated id bound here is the key start uses in the running map.
            db.saveBindingId(info);
        }
        return info;
    }

    private void start(final DownloadInfo info) {
        // The map is static, so a row already running under any manager is not requested twice.
        if (running.containsKey(info.getId())) {
            return;
        }
        RequestParams params = new RequestParams(info.getAlyurl());
        params.setSaveFilePath(info.getFilesavepath());
        params.setAutoResume(info.isAutoResume());
        params.setAutoRename(info.isAutoRename());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // The row shows WAITING before the request is queued.
        save(info, DownloadState.WAITING);
        // The Cancelable is stored by row id, and the callbacks below update this same info object
        // and save it on each event.
        running.put(info.getId(), x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                save(info, DownloadState.STARTED);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                info.setFilelength(total);
                info.setDownloadedlength(current);
                // Whole percent computed in long arithmetic: total 2,000,000 and current 500,000
                // give 25; an unknown or zero total gives 0.
                info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                save(info, DownloadState.STARTED);
            }

            @Override
            public void onSuccess(File result) {
                // Lengths are taken from the finished file on disk.
                info.setFilelength(result.length());
                info.setDownloadedlength(result.length());
                info.setProgress(100);
                // finishstate 1 is what enqueue and getDownloadedInfoList check for.
                info.setFinishstate(1);
                info.setFinishtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                save(info, DownloadState.FINISHED);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage(), ex);
                // The row stays with finishstate unset, so a later enqueue for the same lesson
                // starts it again.
                save(info, DownloadState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                save(info, DownloadState.STOPPED);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, freeing the id so the row can be started
                // again.
                running.remove(info.getId());
            }
        }));
    }

    private void save(DownloadInfo info, DownloadState state) {
        // Stores the state's value in alystate, then writes the whole row, progress fields
        // included.
        info.setAlystate(state.getValue());
        try {
            db.update(info);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public void stopDownload(DownloadInfo info) {
        // Removing first means the cancelled request no longer blocks a later start of this row.
        Callback.Cancelable request = running.remove(info.getId());
        if (request != null) {
            request.cancel();
        }
        // The row is marked STOPPED even when no request was running.
        save(info, DownloadState.STOPPED);
    }

    /** Stops the download and deletes its row and its file. */
    public void removeDownload(DownloadInfo info) throws DbException {
        Callback.Cancelable request = running.remove(info.getId());
        if (request != null) {
            request.cancel();
        }
        // The path is read from info after the row is deleted, since the object still holds it.
        db.delete(info);
        new File(info.getFilesavepath()).delete();
    }
}
