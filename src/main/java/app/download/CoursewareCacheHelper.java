/*
 * Queues a courseware download through DownloadTaskManager unless the manager already reports the
 * courseware id. The same check is also available on its own, with an optional toast.
 * cacheCourseware normalises the URL first, then calls isCoursewareCached, then enqueues the
 * download. A DbException from the queue is reported with a short toast.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.ex.DbException;

/**
 * 课件缓存辅助类
 */
public class CoursewareCacheHelper {

    /**
     * 缓存课件
     *
     * @param activity     BaseActivity
     * @param url          课件地址
     * @param chapterId    科目id
     * @param coursewareId 课件id
     * @param categoryId   考试产品id
     * @param isOffline    是否离线缓存
     */
    public static void cacheCourseware(BaseActivity activity, String url, String chapterId, String coursewareId, String categoryId, boolean isOffline) {
        // Keeps the raw URL as the id if the UTF-8 decode throws, so the encoding step that
        // follows still has a value to work on.
        String id = url;
        try {
            id = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //编码地址
        id = DateStringUtils.encodeUrlPath(id);

        //已在缓存列表中则不再缓存
        if (isCoursewareCached(activity, coursewareId, false)) return;
        try {
            //添加课件缓存任务
            DownloadTaskManager.getInstance()
                    .enqueueDownload(id, chapterId, coursewareId, categoryId, isOffline);
        } catch (DbException e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 课件是否已缓存或正在缓存
     *
     * @param context          Context
     * @param coursewareId     课件id
     * @param isNeedShowDialog 是否需要弹提示
     * @return 该课件是否已在缓存列表中
     */
    public static boolean isCoursewareCached(Context context, String coursewareId, boolean isNeedShowDialog) {
        // The toast is only a side effect. The result comes from a second hasUrlId query, so it is
        // false whenever the id is absent, whether or not a message was requested.
        if (DownloadTaskManager.getInstance().hasUrlId(coursewareId)) {
            if (isNeedShowDialog) {
                ToastUtils.makeText(context, "该课件已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
            }
        }
        return DownloadTaskManager.getInstance().hasUrlId(coursewareId);
    }

}
