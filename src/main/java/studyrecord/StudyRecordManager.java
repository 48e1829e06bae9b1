/*
 * Reads and writes the user's study state in the app's cipher preferences. Each call opens a new
 * preferences object and edits are applied asynchronously. Multi-value records such as the last
 * paper, last practice and chosen course are stored as a single JSON array string under a key,
 * often with the course id appended. They are read back as a fixed-length array in which missing
 * entries are "". The push jump is kept as Gson JSON plus a separate pending flag. The
 * notification reminder keeps a state and the time it was closed, so later checks can count days
 * since then.
 */
package studyrecord;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.view.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's study state kept on the device (the app's cipher preferences): the last paper and
 * practice of each course, the chosen course, the answer and video settings, the push jump that
 * waits for the main screen, the WeChat account data and the flags that make screens reload
 * after a purchase.
 */
public class StudyRecordManager {
    public static final String KEY_UNION_ID = "unionid";
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_WX_NICKNAME = "nickname";
    public static final String KEY_WX_HEAD_URL = "headimgurl";
    private static final String KEY_AUTO_NEXT = "question_auto_next";
    private static final String KEY_ANALYSIS_MODE = "analysis_mode";
    private static final String KEY_DEFINITION = "video_definition";
    private static final String KEY_PENDING_JUMP = "pending_jump";
    private static final String KEY_FROM_PUSH = "pending_jump_from_push";
    private static final String KEY_SELECTED_COURSE = "selected_course";
    /**
     * A key prefix; the course id is appended, so each course keeps its own record.
     */
    private static final String KEY_LAST_STUDY = "last_study_";
    private static final String KEY_LAST_PRACTICE = "last_practice_";
    private static final String KEY_CHAPTER_VIDEO = "chapter_video_";
    private static final String KEY_COLLECTED_MODULE = "collected_module_";
    private static final String KEY_REFRESH = "refresh_after_purchase";
    private static final String KEY_NOTICE_STATE = "notice_state";
    private static final String KEY_NOTICE_CLOSED_AT = "notice_closed_at";
    /** Notice state once the user has closed the notification reminder. */
    public static final int NOTICE_CLOSED = 2;
    /**
     * 86,400,000 ms. The value is long, so days * DAY_MS is computed in long arithmetic.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int LAST_STUDY_SLOTS = 7;
    private static final int LAST_PRACTICE_SLOTS = 5;
    private static StudyRecordManager instance;

    public static synchronized StudyRecordManager getInstance() {
        if (instance == null) {
            instance = new StudyRecordManager();
        }
        return instance;
    }

    private static CipherSharedPreferences prefs(Context context) {
        // The null argument is passed as it stands. A new instance per call means no preference
        // object is cached in this class.
        return new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Saves values as one entry; read back by readSlots with the same count. */
    private static void saveSlots(Context context, String key, String... values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            // A null value is stored as "", so it reads back as "" rather than null.
            array.put(value == null ? "" : value);
        }
        putString(context, key, array.toString());
    }

    /** Always count non-null strings; "" where nothing was saved. */
    private static String[] readSlots(Context context, String key, int count) {
        String[] slots = new String[count];
        JSONArray array = null;
        try {
            String stored = prefs(context).getString(key, null);
            // A missing key and an unparseable value both end with a null array, which makes every
            // slot "".
            array = stored == null ? null : new JSONArray(stored);
        } catch (JSONException e) {
            array = null;
        }
        for (int i = 0; i < count; i++) {
            // Missing positions give "". For example, a stored array ["12","u3"] read with count 7
            // gives ["12","u3","","","","",""], and extra stored values are ignored.
            slots[i] = array == null ? "" : array.optString(i, "");
        }
        return slots;
    }

    // ---- answering settings ----

    /** Whether a rightly answered question moves on by itself (on unless switched off). */
    public boolean loadSetting(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_NEXT, true);
    }

    public void saveSetting(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AUTO_NEXT, enabled).apply();
    }

    /** Paper mode of the special practice: "2" practice (default), "3" exam. */
    public String getAnalysisMode(Context context) {
        return prefs(context).getString(KEY_ANALYSIS_MODE, "2");
    }

    public void setAnalysisMode(Context context, String mode) {
        putString(context, KEY_ANALYSIS_MODE, mode);
    }

    /** Video definition asked for: "ld", "sd" or "hd"; "ld" until the user picks one. */
    public String getDefinition(Context context) {
        return prefs(context).getString(KEY_DEFINITION, "ld");
    }

    public void saveDefinition(Context context, String definition) {
        putString(context, KEY_DEFINITION, definition);
    }

    // ---- last paper, last practice, chosen course ----

    /**
     * Remembers the paper just opened in courseId, read back by getLastStudyRecord as
     * [courseId, unitId, learnType, typeTitle, knowledgePointId, analysisMode, title].
     */
    public void startRecord(Context context, String courseId, String unitId, String learnType, String typeTitle,
                            String knowledgePointId, String analysisMode, String title) {
        saveSlots(context, KEY_LAST_STUDY + courseId, courseId, unitId, learnType, typeTitle, knowledgePointId,
                analysisMode, title);
    }

    public String[] getLastStudyRecord(Context context, String courseId) {
        // Seven slots, matching the seven values startRecord saves.
        return readSlots(context, KEY_LAST_STUDY + courseId, LAST_STUDY_SLOTS);
    }

    /** The last exam point practised in courseId: [courseId, unitId, module, title, knowPointId]. */
    public void saveStudyRecord(Context context, String courseId, String unitId, String module, String title,
                                String knowPointId) {
        saveSlots(context, KEY_LAST_PRACTICE + courseId, courseId, unitId, module, title, knowPointId);
    }

    public String[] getLastPractice(Context context, String courseId) {
        // Five slots, matching the five values saveStudyRecord saves.
        return readSlots(context, KEY_LAST_PRACTICE + courseId, LAST_PRACTICE_SLOTS);
    }

    /** [course id, course title] of the course last chosen in the question bank. */
    public String[] getLastSelectedCourse(Context context) {
        return readSlots(context, KEY_SELECTED_COURSE, 2);
    }

    public void saveSelectedCourse(Context context, String courseId, String title) {
        saveSlots(context, KEY_SELECTED_COURSE, courseId, title);
    }

    /** The chapter video last watched in courseId: [title, videoId]. */
    public void addStudyRecord(Context context, String title, String courseId, String videoId) {
        // Written under its own per-course key, with title first and videoId second.
        saveSlots(context, KEY_CHAPTER_VIDEO + courseId, title, videoId);
    }

    /** Remembers the module of a collected commodity, for opening it from the collection list. */
    public void onCollected(Context context, String commodityId, String module) {
        putString(context, KEY_COLLECTED_MODULE + commodityId, module);
    }

    public String getCollectedModule(Context context, String commodityId, String defaultModule) {
        // Returns defaultModule for commodities never recorded.
        return prefs(context).getString(KEY_COLLECTED_MODULE + commodityId, defaultModule);
    }

    // ---- push jump waiting for the main screen ----

    /** Keeps the jump of a push message until the main screen is up and the user logged in. */
    public void handleJump(Context context, JumpParam param) {
        // Only stores the jump. hasPendingJump stays false until setPendingJump(true) is called.
        putString(context, KEY_PENDING_JUMP, new Gson().toJson(param));
    }

    /** Marks whether the kept jump is still to be made. */
    public void setPendingJump(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_FROM_PUSH, pending).apply();
    }

    /** A jump is pending when one is kept and it is still marked to be made. */
    public boolean hasPendingJump(Context context) {
        // Both the stored JSON and the flag are needed; the JSON is deserialized on every check.
        return getPendingJump(context) != null && prefs(context).getBoolean(KEY_FROM_PUSH, false);
    }

    public JumpParam getPendingJump(Context context) {
        String json = prefs(context).getString(KEY_PENDING_JUMP, null);
        // Returns null when no jump was ever stored. A new Gson instance is made per read.
        return json == null ? null : new Gson().fromJson(json, JumpParam.class);
    }

    /** Marks the kept jump as made (getPendingJump still returns it). */
    public void clearPendingJump(Context context) {
        // Only the flag is cleared, so a later setPendingJump(true) makes the same stored jump
        // pending again.
        setPendingJump(context, false);
    }

    /** A mini-program jump without WeChat: tells the user WeChat is needed. */
    public void showWeChatRequired(Context context) {
        ToastUtils.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
    }

    // ---- WeChat account ----

    public void saveUnionId(Context context, String unionId) {
        putString(context, KEY_UNION_ID, unionId);
    }

    public void saveWxUserInfo(Context context, String openId, String nickname, String headImageUrl) {
        // All three values are written in a single edit, so they are applied together.
        prefs(context).edit().putString(KEY_OPEN_ID, openId).putString(KEY_WX_NICKNAME, nickname)
                .putString(KEY_WX_HEAD_URL, headImageUrl).apply();
    }

    public String getWxNickname(Context context) {
        // Returns "" when no nickname was saved.
        return prefs(context).getString(KEY_WX_NICKNAME, "");
    }

    // ---- reload after a purchase ----

    /** Set when a purchase went through: the course screens load their data again on resume. */
    public void setRefresh(Context context, boolean refresh) {
        prefs(context).edit().putBoolean(KEY_REFRESH, refresh).apply();
    }

    public boolean shouldRefresh(Context context) {
        return prefs(context).getBoolean(KEY_REFRESH, false);
    }

    public boolean shouldReloadList(Context context) {
        // Reads the same flag as shouldRefresh.
        return shouldRefresh(context);
    }

    // ---- notification reminder ----

    public void markNoticeClosed(Context context) {
        // The state and its time are written in one edit. The time is the wall clock in
        // milliseconds.
        prefs(context).edit().putInt(KEY_NOTICE_STATE, NOTICE_CLOSED)
                .putLong(KEY_NOTICE_CLOSED_AT, System.currentTimeMillis()).apply();
    }

    /** 0 until the user closes the notification reminder, then NOTICE_CLOSED. */
    public int getStudyStatus(Context context) {
        return prefs(context).getInt(KEY_NOTICE_STATE, 0);
    }

    public int getSyncMode(Context context) {
        // getSyncMode and getStudyPlanStatus both return the reminder state.
        return getStudyStatus(context);
    }

    public int getStudyPlanStatus(Context context) {
        return getStudyStatus(context);
    }

    /** Whether at least days days have passed since the reminder was closed. */
    public boolean isStudyRecordReady(Context context, int days) {
        // 0 when the reminder was never closed, so the check below is then true for any normal day
        // count.
        long closedAt = prefs(context).getLong(KEY_NOTICE_CLOSED_AT, 0L);
        // For example, days 3 needs 259,200,000 ms since closing, and days 0 is always true.
        return System.currentTimeMillis() - closedAt >= days * DAY_MS;
    }

    public boolean isSyncEnabled(Context context, int days) {
        return isStudyRecordReady(context, days);
    }

    public boolean shouldShowTip(Context context, int days) {
        return isStudyRecordReady(context, days);
    }
}
