/*
 * Starts caching of one video lesson or one PDF courseware item through DownloadManager3, with the
 * checks and prompts needed before a download is queued. A public download method first asks the
 * matching cached check, with tips on, whether the download database already holds the item, and
 * returns after a toast if it does. If yuXmlStatus is false, it shows a mobile-data confirmation
 * and continues only when 确定 is tapped; otherwise it continues at once. The private start method
 * may show a second confirmation before handing every parameter to DownloadManager3, and it turns
 * a DbException into a short 下载出错 toast.
 */
package app.database;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadManager3;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;

import org.xutils.ex.DbException;

public class CourseCacheHelper {

    // 下载视频课程
    private static void startVideoDownload(final BaseActivity activity, final String id, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String videopath,
                                            final boolean cancollect, boolean istishi) {
        // istishi chooses between asking the user first and queuing at once. Both branches make
        // the identical DownloadManager3 call, so any change to its arguments must be made in both
        // places.
        if (istishi) {
            // The 取消 button has a null callback, so cancelling queues nothing and shows no
            // message.
            activity.showTwoButtonDialog(null,
                    "确定缓存该视频课程么？",
                    "确定", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View view) {
                            try {
                                // All fifteen values are forwarded in order, with videopath as the
                                // source and cancollect last.
                                DownloadManager3.getInstance().startVideoDownload(id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videopath, cancollect);
                            } catch (DbException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                DownloadManager3.getInstance().startVideoDownload(id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videopath, cancollect);
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 是否已经在缓存列表中
     */
    public static boolean isVideoCached(Context context, String paperid, String filepath, String lectureid, String terrace, String exampointid) {
        // Silent overload: showTips is false, so it only reports whether the item is recorded and
        // never shows a toast.
        return isVideoCached(context, paperid, filepath, lectureid, terrace, exampointid, false);
    }

    /**
     * 是否已经在缓存列表中
     */
    public static boolean isVideoCached(Context context, String paperid, String filepath, String lectureid, String terrace, String exampointid, boolean showTips) {
        // The toast needs both a recorded item and showTips. The lookup then runs again for the
        // return value, so the result comes from a second database query, not from the one that
        // decided the toast.
        if (DownloadManager3.getInstance().isExistVideoInDB(paperid, filepath, lectureid, terrace, exampointid) && showTips) {
            ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager3.getInstance().isExistVideoInDB(paperid, filepath, lectureid, terrace, exampointid);
    }

    // 下载视频课程
    public static void downloadVideo(final BaseActivity activity, boolean yuXmlStatus, final String id, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String videoid,
                                     final boolean cancollect, final boolean isShowDialog) {
        // The arguments go in by position as lectureid, docname, exampointid, id and videoid,
        // filling the paperid, filepath, lectureid, terrace and exampointid parameters. Keep this
        // call in step if either parameter list changes. A true result ends the method before any
        // dialog appears.
        if (isVideoCached(activity, lectureid, docname, exampointid, id, videoid, true)) {
            // 该视频课程已在缓存列表中，无法缓存
            return;
        }

        // This block covers only work done before the method returns. Code run later from the
        // dialog's 确定 callback is outside it, and startVideoDownload handles DbException on its
        // own.
        try {
            // When yuXmlStatus is true, the mobile-data prompt is skipped. When it is false, the
            // whole start waits until the user confirms.
            if (!yuXmlStatus) {
                // 提示当前处于移动数据网络
                activity.showTwoButtonDialog(null,
                        "当前处于移动数据网络，确定继续？",
                        "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View view) {
                                // videoid fills the videopath parameter, and isShowDialog becomes
                                // istishi, so a second confirmation may follow this one.
                                startVideoDownload(activity, id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videoid, cancollect, isShowDialog);
                            }
                        }, "取消", null);
            } else {
                startVideoDownload(activity, id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videoid, cancollect, isShowDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否已经在缓存列表中，PDF
     */
    public static boolean isPdfCached(Context context, String paperid, String filepath, String lectureid, String terrace, String parperid) {
        // Silent overload: showTips is false, so only the database state is returned.
        return isPdfCached(context, paperid, filepath, lectureid, terrace, parperid, false);
    }

    /**
     * 是否已经在缓存列表中，PDF
     */
    public static boolean isPdfCached(Context context, String paperid, String filepath, String lectureid, String terrace, String parperid, boolean showTips) {
        // As with videos, the toast needs both a database hit and showTips, and a second lookup
        // supplies the return value.
        if (DownloadManager3.getInstance().isExistPDFInDB(paperid, filepath, lectureid, terrace, parperid) && showTips) {
            ToastUtils.makeText(context, "该课件已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager3.getInstance().isExistPDFInDB(paperid, filepath, lectureid, terrace, parperid);
    }

    // 下载PDF课件
    public static void downloadPdf(final BaseActivity activity, boolean yuXmlStatus, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String parterid, final String bookid, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String pdfpath, final boolean cancollect, final boolean isShowDialog) {
        // The PDF lookup is keyed by position on studentid, filepath, bookid, terrace and pdfpath.
        // A recorded item shows the courseware toast and returns before any prompt.
        if (isPdfCached(activity, studentid, filepath, bookid, terrace, pdfpath, true)) {
            // 该课件已在缓存列表中，无法缓存
            return;
        }
        try {
            // The flow matches the video path: false means confirm first, true means start now.
            // Exceptions raised before the method returns land in the catch below.
            if (!yuXmlStatus) {
                // 提示当前处于移动数据网络
                activity.showTwoButtonDialog(null,
                        "当前处于移动数据网络，确定继续？",
                        "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View view) {
                                // isShowDialog is passed on as istishi and decides whether
                                // startPdfDownload asks once more.
                                startPdfDownload(activity, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, bookid, exampointid, filename, api, servicids, tenant, pdfpath, cancollect, isShowDialog);
                            }
                        }, "取消", null);
            } else {
                startPdfDownload(activity, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, bookid, exampointid, filename, api, servicids, tenant, pdfpath, cancollect, isShowDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Courseware counterpart of startVideoDownload. istishi picks a confirmation dialog or an
     * immediate call, and both paths report a DbException with the same short toast.
     */
    private static void startPdfDownload(final BaseActivity activity, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String parterid, final String bookid, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String pdfpath, final boolean cancollect, boolean istishi) {
        if (istishi) {
            activity.showTwoButtonDialog(null,
                    "确定缓存该课件么？",
                    "确定", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View view) {
                            try {
                                // All sixteen values are forwarded in order, with parterid and
                                // bookid between filepath and exampointid, pdfpath as the source
                                // and cancollect last.
                                DownloadManager3.getInstance().startPDFDownload(terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, bookid, exampointid, filename, api, servicids, tenant, pdfpath, cancollect);
                            } catch (DbException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                DownloadManager3.getInstance().startPDFDownload(terrace, appparterid, paperid, lectureid, studentid, docname, filepath, parterid, bookid, exampointid, filename, api, servicids, tenant, pdfpath, cancollect);
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
