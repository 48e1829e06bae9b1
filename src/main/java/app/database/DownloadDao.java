/*
 * Single shared access point to the ytkdownload database of DownloadInfo rows. It offers a
 * per-course summary and per-course lists of video and PDF entries whose finishstate is 1. The
 * database is opened once, in the constructor, and every query reuses it. Each query returns an
 * empty list instead of null when it fails or finds nothing.
 */
package app.database;

import com.prisavan.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadDao {
    private DbManager db;
    private static DownloadDao instance;

    private DownloadDao() {
        // The name selects the database file and the version is 1; both reach DbOpener through
        // this config.
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName("ytkdownload").setDbVersion(1);

        db = DbOpener.open(config);
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * 按coursetitle分组，统计每个课程的个数和filelength总和，
     * 返回coursetitle、个数（geshu）、filelength总和（daxiao）
     */
    public List<DbModel> getCourseSummaries() {
        List<DbModel> models = null;
        try {
            // A row counts if any one of the four state conditions holds. Grouping by coursetitle
            // yields one DbModel per course: two matching rows of one course with filelength 100
            // and 300 give geshu 2 and daxiao 400.
            models = db.selector(DownloadInfo.class)
                    .where("alystate", ">", "5")
                    .or("alystate", "=", "2")
                    .or("zhanshistate", "=", "2")
                    .or("bjystate", "=", "4")
                    .groupBy("coursetitle")
                    .select("coursetitle,count(coursetitle) as geshu,SUM(filelength) as daxiao")
                    .findAll();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        return models;
    }

    /**
     * 根据课程名字查找所有的视频课程列表
     */
    public List<DownloadInfo> getVideoDownloadsByCourse(String coursetitle) {
        List<DownloadInfo> models = null;
        try {
            // Video rows have terrace 1, 2, 3 or 5. The or-list is parenthesised so it stays
            // grouped before the course and finishstate conditions are added with and.
            models = db.selector(DownloadInfo.class)
                    // 视频条件
                    .expr("(terrace = '1' or terrace = '2' or terrace = '3' or terrace = '5')")
                    .and("coursetitle", "=", coursetitle)
                    .and("finishstate", "=", "1")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        return models;
    }

    /**
     * 根据课程名字查找所有的课件列表
     */
    public List<DownloadInfo> getPdfDownloadsByCourse(String coursetitle) {
        List<DownloadInfo> models = null;
        try {
            // Only terrace 4 counts as a PDF row here, with the same course and finishstate
            // filters as the video query.
            models = db.selector(DownloadInfo.class)
                    // PDF条件
                    .expr("(terrace = '4')")
                    .and("coursetitle", "=", coursetitle)
                    .and("finishstate", "=", "1")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        return models;
    }
}
