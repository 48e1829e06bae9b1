/*
 * Starts caching of a single video lesson through DownloadManager2. downloadVideo returns after a
 * toast when isVideoCached finds the item recorded, shows a mobile-data confirmation when
 * yuXmlStatus is false, and then calls startVideoDownload. That method may ask for one more
 * confirmation before handing the parameters to DownloadManager2, and it turns a DbException into
 * a short 下载出错 toast.
 */
package app.database;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadManager2;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;

import org.xutils.ex.DbException;

public class VideoCacheHelper {
    // 下载视频课程
    private static void startVideoDownload(final BaseActivity activity, final String id, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String videopath,
                                            final boolean cancollect, boolean istishi) {
        // When istishi is true, a confirmation is shown and the download is queued only on 确定;
        // when false, it is queued at once. Both paths use the same argument list, so edit them
        // together.
        if (istishi) {
            activity.showTwoButtonDialog(null,
                    "确定缓存该视频课程么？",
                    "确定", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View view) {
                            try {
                                DownloadManager2.getInstance().startVideoDownload(id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videopath, cancollect);
                            } catch (DbException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                DownloadManager2.getInstance().startVideoDownload(id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videopath, cancollect);
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 下载视频课程
    public static void downloadVideo(final BaseActivity activity, boolean yuXmlStatus, final String id, final String terrace, final String appparterid, final String paperid, final String lectureid, final String studentid, final String docname, final String filepath, final String exampointid, final String filename, final String api, final String servicids, final String tenant, final String videoid,
                                     final boolean cancollect, final boolean isShowDialog) {
        // The lookup uses lectureid, docname, exampointid, id and videoid by position for the
        // paperid, filepath, lectureid, terrace and exampointid parameters. With tips on, a hit
        // shows the toast and the method ends here.
        if (VideoCacheHelper.isVideoCached(activity, lectureid, docname, exampointid, id, videoid, true)) {
            // 该视频课程已在缓存列表中，无法缓存
            return;
        }

        // Catches only failures raised before this method returns. Work done later in the dialog
        // callback is handled inside startVideoDownload.
        try {
            // true skips the prompt; false postpones everything until 确定 is tapped.
            if (!yuXmlStatus) {
                // 提示当前处于移动数据网络
                activity.showTwoButtonDialog(null,
                        "当前处于移动数据网络，确定继续？",
                        "确定", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int which, View view) {
                                // videoid is passed in the videopath slot of startVideoDownload.
                                startVideoDownload(activity, id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videoid, cancollect, isShowDialog);
                            }
                        }, "取消", null);
            } else {
                // isShowDialog becomes istishi and chooses whether the user is asked a second
                // time.
                startVideoDownload(activity, id, terrace, appparterid, paperid, lectureid, studentid, docname, filepath, exampointid, filename, api, servicids, tenant, videoid, cancollect, isShowDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isVideoCached(Context context, String paperid, String filepath, String lectureid, String terrace, String exampointid) {
        // Silent form: reports the database state without any toast.
        return isVideoCached(context, paperid, filepath, lectureid, terrace, exampointid, false);
    }

    /**
     * 是否已经在缓存列表中
     */
    public static boolean isVideoCached(Context context, String paperid, String filepath, String lectureid, String terrace, String exampointid, boolean showTips) {
        // The toast requires both a database hit and showTips. A second lookup then supplies the
        // return value.
        if(DownloadManager2.getInstance().isExistVideoInDB(paperid, filepath, lectureid, terrace, exampointid) && showTips) {
            ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return DownloadManager2.getInstance().isExistVideoInDB(paperid, filepath, lectureid, terrace, exampointid);
    }
}
