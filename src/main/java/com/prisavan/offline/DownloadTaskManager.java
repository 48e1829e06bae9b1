/*
 * Keeps one process-wide list of PDF downloads, backed by a local database, and runs each download
 * as an xUtils HTTP GET that saves to a file. enqueueDownload checks the 100-record cap, rejects a
 * urlid already stored, builds a unique file path and hands off to startDownload, which finds or
 * creates the record, attaches a holder and fires the request. The list, the database and the map
 * of running tasks are shared state: the list feeds getAll, size and the state filters, and the
 * map lets cancelTask and deleteDownload reach a live request.
 */
package com.prisavan.offline;

import android.widget.Toast;

import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.database.DbOpener;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.download.StorageUtils;

public class DownloadTaskManager {
    /**
     * Every request started by this manager runs on this one executor, built with a pool size of
     * two and the FIFO flag set.
     */
    private final Executor executor = new PriorityExecutor(2, true);
    private PdfResultListener listener;
    private final List<DownloadPDFInfo> pdfList = new ArrayList<DownloadPDFInfo>();
    /**
     * Running tasks keyed by their info record; an entry means a request was started for that
     * record and has not ended yet.
     */
    private final ConcurrentHashMap<DownloadPDFInfo, PdfDownloadTask> callbacks
            = new ConcurrentHashMap<DownloadPDFInfo, PdfDownloadTask>(5);
    private final DbManager db;

    private static volatile DownloadTaskManager instance;

    private DownloadTaskManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()

                .setDbName("pdfdownload")
                .setDbVersion(1);
        db = DbOpener.open(daoConfig);
        try {
            List<DownloadPDFInfo> list = db.selector(DownloadPDFInfo.class).findAll();
            if (list != null) {
                for (DownloadPDFInfo info : list) {
                    // No task exists yet when this runs, so any record whose state value is below
                    // FINISHED is set to STOPPED; only the in-memory object changes, not the
                    // database row.
                    if (info.getState().getValue() < DownloadState.FINISHED.getValue()) {
                        info.setState(DownloadState.STOPPED);
                    }
                    pdfList.add(info);
                }
            }
        } catch (DbException ex) {
            // A failed load is only logged, leaving the list empty and the manager still usable.
            LogUtil.e(ex.getMessage(), ex);
        }
    }

    public static DownloadTaskManager getInstance() {
        // Double-checked locking: volatile publishes the instance built under the lock, and the
        // second check stops two threads that both passed the first from building two managers.
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    static {
        // Registers the converter at class load, before getInstance opens the database, so
        // DownloadState fields are stored and read as integer columns.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new StateColumnConverter());
    }

    public List<DownloadPDFInfo> getAll() {
        // Returns the live internal list, not a copy, so callers see later additions and removals.
        List<DownloadPDFInfo> list = new ArrayList<>();
        if (pdfList != null)
            return pdfList;
        else
            return list;
    }

    public int size() {
        return pdfList.size();
    }

    public void update(DownloadPDFInfo info) throws DbException {
        db.update(info);
    }

    public List<DownloadPDFInfo> getUnfinished() {
        List<DownloadPDFInfo> list = new ArrayList<>();
        if (pdfList != null) {
            for (DownloadPDFInfo info : pdfList)
                if (info.getState().getValue() != DownloadState.FINISHED.getValue())
                    list.add(info);

        }
        return list;
    }

    public void cancelTask(DownloadPDFInfo info) {
        Callback.Cancelable cancelable = callbacks.get(info);
        if (cancelable != null)
            cancelable.cancel();
    }

    /** Drops the entry of a task that has ended; a task started since for the same record keeps its own. */
    void removeTask(DownloadPDFInfo info, PdfDownloadTask task) {
        callbacks.remove(info, task);
    }

    public List<DownloadPDFInfo> getFinished() {
        List<DownloadPDFInfo> list = new ArrayList<>();
        if (pdfList != null) {
            for (DownloadPDFInfo info : pdfList)
                if (info.getState().getValue() == DownloadState.FINISHED.getValue())
                    list.add(info);
        }
        return list;
    }

    public interface PdfResultListener {
        void onResult(boolean isOk);
    }

    public boolean hasUrlId(String urlid) {
        boolean result = false;
        try {
            DownloadPDFInfo pdfInfo = db.selector(DownloadPDFInfo.class)
                    .where("urlid", "=", urlid).findFirst();
            if (pdfInfo != null)
                result = true;
        } catch (DbException e) {
            // A query error is printed and reported as "not present", so enqueueDownload would go
            // on and add the download.
            e.printStackTrace();
        }
        return result;
    }

    public synchronized Boolean enqueueDownload(String url, String label, String urlid, String filename, Boolean showresult) throws DbException {
        Boolean result = false;
        // The cap counts every record, finished or not: with 100 stored, the next request is
        // refused and the listener, if set, gets false.
        if (size() >= 100) {
            ToastUtils.makeText(x.app(), "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onResult(result);
        } else if (hasUrlId(urlid)) {
            ToastUtils.makeText(x.app(), "该课件已经存在下载列表中，\n不可重复添加下载！", Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onResult(result);
        } else {
            if (StorageUtils.isExternalStorageMounted()) {
                // System.nanoTime gives each call a new name, so two enqueues with the same label
                // still get distinct save paths and therefore separate records.
                String suffix = "bkw_pdfdownload" + System.nanoTime(); // 设置filename
                startDownload(url,
                        label,
                        urlid,
                        StorageUtils.getPdfDownloadDir(x.app()) + suffix+".pdf",
                        TimeUtils.getTitleOr(filename),
                        true,
                        false,
                        null);
                result = true;
                if (showresult)
                    ToastUtils.makeText(x.app(), "已开始下载，\n本课件请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
            } else
                ToastUtils.makeText(x.app(), "外部存储不可用", Toast.LENGTH_LONG).show();
            // The listener hears true only when storage was mounted and startDownload returned
            // without throwing.
            if (listener != null)
                listener.onResult(result);
        }
        return result;
    }

    public synchronized void startDownload(String url, String label, String urlid, String target,
                                           String categorylabel,
                                           boolean autoResume, boolean autoRename,
                                           BaseDownloadHolder secondHolder) throws DbException {
        // An absolute path lets the lookup below match the path stored with the record.
        target = new File(target).getAbsolutePath();
        DownloadPDFInfo pdfInfo = db.selector(DownloadPDFInfo.class)
                .where("label", "=", label)
                .and("fileSavePath", "=", target)
                .findFirst();
        if (pdfInfo != null) {
            Callback.Cancelable cancelable = callbacks.get(pdfInfo);
            // A task is still registered for this record: the holder is offered to it, and if it
            // accepts, the running request is kept and nothing new starts; otherwise that task is
            // cancelled and a fresh request replaces it.
            if (cancelable != null) {
                if (secondHolder == null) {
                    secondHolder = new PdfDownloadCallback(null, pdfInfo);
                }
                if (((PdfDownloadTask) cancelable).switchViewHolder(secondHolder)) {
                    return;
                } else {
                    cancelable.cancel();
                }
            }
        }
        if (pdfInfo == null) {
            pdfInfo = new DownloadPDFInfo();
            pdfInfo.setUrl(url);
            pdfInfo.setAutoRename(autoRename);
            pdfInfo.setAutoResume(autoResume);
            pdfInfo.setLabel(label);
            pdfInfo.setUrlid(urlid);
            pdfInfo.setCategorylabel(categorylabel);
            pdfInfo.setFileSavePath(target);
            // saveBindingId inserts the row and writes the generated id back into the record
            // before it is used as a map key.
            db.saveBindingId(pdfInfo);
        }
        if (secondHolder == null) {
            secondHolder = new PdfDownloadCallback(null, pdfInfo);
        } else {
            secondHolder.update(pdfInfo);
        }
        PdfDownloadTask callback = new PdfDownloadTask(secondHolder);
        callback.setDownloadPDFManager(this);
        callback.switchViewHolder(secondHolder);
        RequestParams params = new RequestParams(url);
        params.setAutoResume(pdfInfo.isAutoResume());
        params.setAutoRename(pdfInfo.isAutoRename());
        params.setSaveFilePath(pdfInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
        callbacks.put(pdfInfo, callback);
        // An equal record already in the list is swapped for this object at the same index,
        // keeping list order while pointing at the instance the new task uses.
        if (pdfList.contains(pdfInfo)) {
            int index = pdfList.indexOf(pdfInfo);
            pdfList.remove(pdfInfo);
            pdfList.add(index, pdfInfo);
        } else
            pdfList.add(pdfInfo);
    }

    // 删除下载
    public void deleteDownload(DownloadPDFInfo downloadInfo) throws DbException {
        // The row is deleted before the task is cancelled, so if the delete throws, the running
        // download and the list entry stay as they were.
        db.delete(downloadInfo);
        cancelTask(downloadInfo);
        pdfList.remove(downloadInfo);//删除下载
    }
}
