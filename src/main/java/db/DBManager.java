package db;

import android.content.Context;

import studyrecord.StudyRecordManager;

/** Account data stored on the device. */
public class DBManager {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final DBManager INSTANCE = new DBManager();

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /** The WeChat nickname saved at WeChat login or binding; "" if none. */
    public String getWxNickname(Context context) {
        // The value lives in StudyRecordManager; this only forwards to it.
        return StudyRecordManager.getInstance().getWxNickname(context);
    }
}
