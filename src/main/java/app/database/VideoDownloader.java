/*
 * Starts a batch of video downloads that share one set of course fields. A confirmation text is
 * passed only when confirm is set, and the per-video loop runs only when DownloadLauncher.ask runs
 * the runnable.
 */
package app.database;

import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Starts the downloads of several BaijiaYun videos of a course (matched by index in the lists),
 * after the prompts of DownloadLauncher.
 */
public class VideoDownloader {

    public static void startDownload(final BaseActivity activity, boolean isWifi, final String categorytitle,
                                     final String categoryid, final String coursetitle, final String courseid,
                                     final String commoditytitle, final String commodityid, final String moduletitle,
                                     final String moduleid, final ArrayList<String> titles, final ArrayList<String> tvids,
                                     final ArrayList<String> vodids, final ArrayList<String> tokens, boolean confirm,
                                     final DownloadType type) {
        // With confirm false a null text is passed.
        DownloadLauncher.ask(activity, isWifi, confirm ? "确定缓存选中的视频课程么？" : null, new Runnable() {
            @Override
            public void run() {
                // titles sets the count, so tvids, vodids and tokens need at least as many
                // entries, each read at the same index.
                for (int i = 0; i < titles.size(); i++) {
                    if (!DownloadLauncher.start(activity, categorytitle, categoryid, coursetitle, courseid, commoditytitle,
                            commodityid, moduletitle, moduleid, titles.get(i), "", "", "", tvids.get(i), vodids.get(i),
                            tokens.get(i), type)) {
                        // Stops at the first start that returns false. With five videos and index
                        // 2 failing, entries 3 and 4 are never attempted.
                        return;
                    }
                }
            }
        });
    }
}
