/*
 * Queues a batch of videos with DownloadVideoManager after up to two confirmation dialogs, and
 * checks whether a single video tag is already known to the manager. cacheVideos first asks about
 * mobile data when caching is not allowed, then hands off to cacheVideosWithConfirm. That method
 * may ask the user to confirm the selection before enqueuing each video in list order. Enqueue
 * failures show up as a short toast.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * 视频缓存辅助类
 */
public class VideoBatchCacheHelper {
    /**
     * 视频缓存
     *
     * @param activity       BaseActivity
     * @param isCanCache     是否允许缓存
     * @param videoTagNo     视频标签号
     * @param chapterId      科目id
     * @param coursewareName 课件名称
     * @param courseName     课程名称
     * @param categoryName   考试产品名称
     * @param categoryId     考试产品id
     * @param isOffline      是否离线缓存（仅第一个视频）
     * @param isFirst        是否先弹框确认
     */
    public static void cacheVideos(final BaseActivity activity, boolean isCanCache, final ArrayList<String> videoTagNo,
                                   final ArrayList<String> chapterId, final ArrayList<String> coursewareName, final String courseName,
                                   final String categoryName, final String categoryId, final boolean isOffline, final boolean isFirst) {
        // When a dialog is shown, enqueuing happens later inside its callback. So this catch only
        // covers showing the dialog or the direct call, while the enqueue loops catch DbException
        // themselves.
        try {
            if (!isCanCache) {
                // The cancel button has no callback, so declining here queues nothing.
                activity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int which, View view) {
                        cacheVideosWithConfirm(activity, videoTagNo, chapterId, coursewareName, courseName, categoryName, categoryId, isOffline, isFirst);
                    }
                }, "取消", null);
            } else {
                cacheVideosWithConfirm(activity, videoTagNo, chapterId, coursewareName, courseName, categoryName, categoryId, isOffline, isFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The three lists are read at the same index, so chapterId and coursewareName need at least as
     * many entries as videoTagNo.
     */
    private static void cacheVideosWithConfirm(final BaseActivity activity, final ArrayList<String> videoTagNo,
                                              final ArrayList<String> chapterId, final ArrayList<String> coursewareName,
                                              String courseName, String categoryName, final String categoryId,
                                              final boolean isOffline, boolean isFirst) {
        if (isFirst) {
            activity.showTwoButtonDialog(null, "确定缓存选中的视频课程么？", "确定", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int which, View view) {
                    try {
                        // isOffline is passed only for the first item. With three videos and
                        // isOffline true, the flags sent are true, false, false.
                        for (int i = 0; i < videoTagNo.size(); i++) {
                            String vt = videoTagNo.get(i);
                            //编码视频标签号
                            vt = DateStringUtils.encodeUrlPath(vt);
                            DownloadVideoManager.getInstance()
                                    .enqueueDownload(vt, chapterId.get(i), coursewareName.get(i), categoryId, i==0 ? isOffline : false);
                        }
                    } catch (DbException e) {
                        // A DbException stops the loop. Videos already enqueued stay queued, the
                        // rest are skipped, and a single toast is shown.
                        e.printStackTrace();
                        ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            try {
                // Same loop as the confirmed branch, run immediately when isFirst is false.
                for (int i = 0; i < videoTagNo.size(); i++) {
                    String vt = videoTagNo.get(i);
                    //编码视频标签号
                    vt = DateStringUtils.encodeUrlPath(vt);
                    DownloadVideoManager.getInstance()
                            .enqueueDownload(vt, chapterId.get(i), coursewareName.get(i), categoryId, i==0 ? isOffline : false);
                }
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 视频是否已缓存或正在缓存
     *
     * @param context          Context
     * @param videoTagNo       视频tag no
     * @param isNeedShowDialog 是否需要弹提示
     * @return 该视频是否已在缓存列表中
     */
    public static boolean isVideoCached(Context context, String videoTagNo, boolean isNeedShowDialog) {
        // The toast appears only when the tag is already present and a message was requested. The
        // return value comes from a fresh hasUrlId query.
        if (DownloadVideoManager.getInstance().hasUrlId(videoTagNo)) {
            if (isNeedShowDialog) {
                ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
            }
        }
        return DownloadVideoManager.getInstance().hasUrlId(videoTagNo);
    }
}
