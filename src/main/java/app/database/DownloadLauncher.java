/*
 * Queues one video for download only after the user has passed any dialogs that apply, then hands
 * all of the course and category fields to the shared DownloadRepository. startDownload can first
 * reject a tvid that is already listed. ask then chains a mobile-data prompt (shown only off
 * Wi-Fi) in front of an optional confirmation dialog. start makes the repository call and turns a
 * database or number-parse failure into an error toast and a false result, so the success toast is
 * shown only when the call returned normally.
 */
package app.database;

import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadRepository;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Starts the download of one BaijiaYun video or playback through DownloadRepository (terrace "3"
 * rows) after the same prompts as the other download helpers.
 */
public class DownloadLauncher {

    /** Whether the BaijiaYun video of this channel number is already in the download list. */
    public static boolean isVideoCached(String tvid) {
        // Scans every DownloadInfo on each call, so the cost grows with the download list; a null
        // tvid never matches, so this returns false and the download may proceed.
        for (DownloadInfo info : DownloadRepository.getIns(x.app()).getAllInfoList()) {
            if (tvid != null && tvid.equals(info.getBjytvid())) {
                return true;
            }
        }
        return false;
    }

    public static void startDownload(boolean checkCached, final BaseActivity activity, boolean isWifi,
                                     final String categorytitle, final String categoryid, final String coursetitle,
                                     final String courseid, final String commoditytitle, final String commodityid,
                                     final String moduletitle, final String moduleid, final String downloadtitle,
                                     final String tier, final String firsttitle, final String secondtitle,
                                     final String tvid, final String vodid, final String token,
                                     boolean confirm, final boolean showTips, final DownloadType type) {
        // With checkCached false the scan is skipped, and nothing here stops a tvid that is
        // already listed from being passed on again.
        if (checkCached && isVideoCached(tvid)) {
            ToastUtils.makeText(activity, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
            return;
        }
        // A null text makes ask skip the confirmation dialog; the Runnable runs only after every
        // dialog shown has been accepted, or at once on Wi-Fi when confirm is false.
        ask(activity, isWifi, confirm ? "确定缓存该视频么？" : null, new Runnable() {
            @Override
            public void run() {
                // showTips controls only the success toast; the error toast inside start is shown
                // either way.
                if (start(activity, categorytitle, categoryid, coursetitle, courseid, commoditytitle, commodityid,
                        moduletitle, moduleid, downloadtitle, tier, firsttitle, secondtitle, tvid, vodid, token, type)
                        && showTips) {
                    ToastUtils.makeText(activity, "已开始下载，\n请在我的缓存中查看", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true only when the repository call returned without throwing; exceptions other than
     * DbException and NumberFormatException are not caught and reach the caller.
     */
    static boolean start(BaseActivity activity, String categorytitle, String categoryid, String coursetitle,
                         String courseid, String commoditytitle, String commodityid, String moduletitle,
                         String moduleid, String downloadtitle, String tier, String firsttitle, String secondtitle,
                         String tvid, String vodid, String token, DownloadType type) {
        try {
            DownloadRepository.getIns(activity).startDownload(categorytitle, categoryid, coursetitle, courseid,
                    commoditytitle, commodityid, moduletitle, moduleid, downloadtitle, tier, firsttitle, secondtitle,
                    tvid, vodid, token, type);
            return true;
        } catch (DbException | NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Runs the download after the mobile-data prompt (off Wi-Fi) and the confirmation (when given). */
    static void ask(final BaseActivity activity, boolean isWifi, final String confirmText, final Runnable download) {
        // Without confirmation text the download itself becomes the next step; otherwise it is
        // wrapped in a dialog whose cancel button has a null callback, so cancelling just closes
        // it and the download never runs.
        final Runnable confirmed = confirmText == null ? download : new Runnable() {
            @Override
            public void run() {
                activity.showTwoButtonDialog(null, confirmText, "确定", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int which, View view) {
                        download.run();
                    }
                }, "取消", null);
            }
        };
        // Order of prompts: off Wi-Fi with confirm true, the user taps the first "确定" on the
        // mobile-data dialog and then a second one on the confirmation before start is reached.
        if (isWifi) {
            confirmed.run();
            return;
        }
        activity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int which, View view) {
                confirmed.run();
            }
        }, "取消", null);
    }
}
