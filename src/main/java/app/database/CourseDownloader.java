/*
 * Queues several videos or PDF items of one lesson as a single batch through DownloadManager3.
 * downloadVideos and downloadPdfs may show a mobile-data confirmation; the private start method
 * may then ask once more before looping over the ids, pairing each id with the name and path at
 * the same index. The lesson-level fields are repeated for every item, the three extra string
 * arguments are empty, and cancollect goes to the first item only. When the whole loop completes
 * without a DbException, the static DownloadDoneListener, if set, is told once; a DbException
 * stops the loop and shows a short error toast.
 */
package app.database;

import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadManager3;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;

import java.util.ArrayList;

import org.xutils.ex.DbException;

public class CourseDownloader {
    /**
     * One listener is shared by every batch in the process. It is read only when a batch finishes,
     * so replacing it also affects batches whose confirmation dialog is still open.
     */
    private static DownloadDoneListener callback;

    /**
     * Called once per batch, after the last item's start call has returned.
     */
    public interface DownloadDoneListener {
        public void onFinished();
    }

    private static void startVideoDownloads(final BaseActivity activity, final ArrayList<String> ids, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final ArrayList<String> filonames, final ArrayList<String> filepaths,
                                            final boolean cancollect, boolean istishi) {
        // When istishi is true, the loop runs inside a confirmation. Cancelling drops the whole
        // batch, including the listener notification.
        if (istishi) {
            activity.showTwoButtonDialog(null,
                    "确定缓存选中的视频课程么？",
                    "确定", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View view) {
                            try {
                                // ids, filonames and filepaths are parallel lists, and each needs
                                // at least ids.size() entries; otherwise get(i) throws
                                // IndexOutOfBoundsException, which the DbException handler does
                                // not catch. An empty ids list queues nothing but still reaches
                                // the listener.
                                for (int i = 0 ; i < ids.size() ; i++) {
                                    // Only index 0 carries cancollect: with three ids and
                                    // cancollect true, the flags sent are true, false, false. api,
                                    // servicids and tenant go in as empty strings.
                                    DownloadManager3.getInstance().startVideoDownload(ids.get(i), terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filonames.get(i), "", "", "", filepaths.get(i), i == 0 ? cancollect : false);
                                }
                                // Reached only after every item has started. A DbException at item
                                // k leaves items 0 to k-1 already handed over and skips this
                                // notification.
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                // Same loop as the confirmed branch, run immediately with the same index pairing
                // and cancollect rule.
                for (int i = 0 ; i < ids.size() ; i++) {
                    DownloadManager3.getInstance().startVideoDownload(ids.get(i), terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filonames.get(i), "", "", "", filepaths.get(i), i == 0 ? cancollect : false);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Batch entry for videos. Unlike the single-item helpers, it makes no already-cached lookup
     * before queuing. yuXmlStatus false shows the mobile-data prompt first, and istishi decides
     * whether startVideoDownloads asks again.
     */
    public static void downloadVideos(final BaseActivity activity, boolean yuXmlStatus, final ArrayList<String> ids, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final ArrayList<String> filonames, final ArrayList<String> filepaths,
                                      final boolean cancollect, final boolean istishi) {
        try {
            if (!yuXmlStatus) {
                // 提示当前处于移动数据网络
                activity.showTwoButtonDialog(null,
                        "当前处于移动数据网络，确定继续？",
                        "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View view) {
                                startVideoDownloads(activity, ids, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filonames, filepaths, cancollect, istishi);
                            }
                        }, "取消", null);
            } else {
                startVideoDownloads(activity, ids, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filonames, filepaths, cancollect, istishi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PDF counterpart of downloadVideos. isShowDialog is passed on as istishi for the optional
     * second confirmation.
     */
    public static void downloadPdfs(final BaseActivity activity, boolean yuXmlStatus, final ArrayList<String> ids, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String parterid, final String exampointid, final ArrayList<String> filonames, final ArrayList<String> filepaths,
                                      final boolean cancollect, final boolean isShowDialog) {
        try {
            if (!yuXmlStatus) {
                // 提示当前处于移动数据网络
                activity.showTwoButtonDialog(null,
                        "当前处于移动数据网络，确定继续？",
                        "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View view) {
                                startPdfDownloads(activity, ids, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, exampointid, filonames, filepaths, cancollect, isShowDialog);
                            }
                        }, "取消", null);
            } else {
                startPdfDownloads(activity, ids, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, exampointid, filonames, filepaths, cancollect, isShowDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same structure as startVideoDownloads, but it calls startPDFDownload, with each item's id as
     * the first argument and the name and path taken from the same index.
     */
    private static void startPdfDownloads(final BaseActivity activity, final ArrayList<String> ids, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String parterid, final String exampointid, final ArrayList<String> filonames, final ArrayList<String> filepaths,
                                          final boolean cancollect, boolean istishi) {
        if (istishi) {
            activity.showTwoButtonDialog(null,
                    "确定缓存选中的课件么？",
                    "确定", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View view) {
                            try {
                                for (int i = 0 ; i < ids.size() ; i++) {
                                    // The first item takes cancollect and later items false. The
                                    // three empty strings sit between the item name and its path.
                                    DownloadManager3.getInstance().startPDFDownload(ids.get(i), terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, exampointid, filonames.get(i), "", "", "", filepaths.get(i), i == 0 ? cancollect : false);
                                }
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                for (int i = 0 ; i < ids.size() ; i++) {
                    DownloadManager3.getInstance().startPDFDownload(ids.get(i), terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, exampointid, filonames.get(i), "", "", "", filepaths.get(i), i == 0 ? cancollect : false);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
