/*
 * A singleton facade the screens use in place of StudyRecordManager; most methods forward one to
 * one, several under more than one name. Only the question-type, wrong and collect modes are
 * stored here, each under its own key in a CipherSharedPreferences store opened on every call,
 * with "2" as the default. The refresh flag is set by markStudied or finishPurchaseFlow and
 * cleared by onExit or reset, and four differently named checks read it.
 */
package com.prisavan.activities;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.CipherSharedPreferences;

import studyrecord.StudyRecordManager;

/**
 * The screens' view of the study state kept by StudyRecordManager (same store, same rules):
 * paper modes, last practice, video definition, the pending push jump and the reload flag set by
 * a purchase, which lasts until the app is left.
 */
public class ExamUtils {
    private static final String KEY_QUESTION_TYPE = "question_type";
    private static final String KEY_WRONG_MODE = "wrong_analysis_mode";
    private static final String KEY_COLLECT_MODE = "collect_analysis_mode";
    private static ExamUtils instance;
    /**
     * Taken once when the singleton is built, so StudyRecordManager.getInstance must already work
     * the first time ExamUtils is used.
     */
    private final StudyRecordManager records = StudyRecordManager.getInstance();

    /**
     * synchronized so that concurrent first calls cannot create two instances; get() only forwards
     * here.
     */
    public static synchronized ExamUtils getInstance() {
        if (instance == null) {
            instance = new ExamUtils();
        }
        return instance;
    }

    public static ExamUtils get() {
        return getInstance();
    }

    // ---- paper modes: "2" practice (default), "3" exam ----

    private static String getMode(Context context, String key) {
        // A missing key returns "2", so a fresh install reads the same as an explicit "2".
        return new CipherSharedPreferences(context, null, Context.MODE_PRIVATE).getString(key, "2");
    }

    private static void saveMode(Context context, String key, String mode) {
        // A new store object is made on every call and nothing is cached here, so a read after a
        // save goes back to the store.
        new CipherSharedPreferences(context, null, Context.MODE_PRIVATE).edit().putString(key, mode).apply();
    }

    public String getQuestionType(Context context) {
        return getMode(context, KEY_QUESTION_TYPE);
    }

    public void saveQuestionType(Context context, String type) {
        saveMode(context, KEY_QUESTION_TYPE, type);
    }

    public void setQuestionType(Context context, String type) {
        // Same effect as saveQuestionType; both names write one key.
        saveQuestionType(context, type);
    }

    /** The mode of the special practice (module 31). */
    public String getSpecialQuestionType(Context context) {
        // getSpecialQuestionType and getAnalysisMode read the same stored value, so saving the
        // special mode also changes the general analysis mode.
        return records.getAnalysisMode(context);
    }

    public void saveSpecialQuestionType(Context context, String type) {
        records.setAnalysisMode(context, type);
    }

    public String getAnalysisMode(Context context) {
        return records.getAnalysisMode(context);
    }

    /** Mode of the wrong-question papers, kept apart from the collected ones. */
    public String getWrongAnalysisMode(Context context) {
        return getMode(context, KEY_WRONG_MODE);
    }

    public void saveWrongAnalysisMode(Context context, String mode) {
        saveMode(context, KEY_WRONG_MODE, mode);
    }

    public String getCollectAnalysisMode(Context context) {
        return getMode(context, KEY_COLLECT_MODE);
    }

    public void saveCollectAnalysisMode(Context context, String mode) {
        saveMode(context, KEY_COLLECT_MODE, mode);
    }

    // ---- last practice, collections, chapter videos ----

    /** [courseId, unitId, module, title, knowPointId]; "" where nothing was saved. */
    public String[] getLastPractice(Context context, String courseId) {
        return records.getLastPractice(context, courseId);
    }

    public void saveLastPractice(Context context, String courseId, String unitId, String module, String title,
                                 String knowPointId) {
        // Arguments keep their order into saveStudyRecord; getLastPractice later returns them as
        // one array.
        records.saveStudyRecord(context, courseId, unitId, module, title, knowPointId);
    }

    public void onCommodityCollected(Context context, String commodityId, String module) {
        // Pairs with getModule, which returns the module stored here for that commodity.
        records.onCollected(context, commodityId, module);
    }

    /** The module saved when the commodity was collected, else defaultModule. */
    public String getModule(Context context, String commodityId, String defaultModule) {
        return records.getCollectedModule(context, commodityId, defaultModule);
    }

    public void recordChapterVideo(Context context, String title, String courseId, String videoId) {
        // Argument order changes here: title comes first, then courseId and videoId.
        records.addStudyRecord(context, title, courseId, videoId);
    }

    // ---- settings ----

    public String getVideoDefinition(Context context) {
        return records.getDefinition(context);
    }

    public void saveVideoDefinition(Context context, String definition) {
        records.saveDefinition(context, definition);
    }

    public void saveUnionId(Context context, String unionId) {
        records.saveUnionId(context, unionId);
    }

    public void markNoticeClosed(Context context) {
        records.markNoticeClosed(context);
    }

    // ---- pending push jump ----

    public boolean hasPendingJump(Context context) {
        return records.hasPendingJump(context);
    }

    public JumpParam getPendingJump(Context context) {
        return records.getPendingJump(context);
    }

    public void setPendingJump(Context context, boolean pending) {
        records.setPendingJump(context, pending);
    }

    // ---- reload after a purchase ----

    /** A purchase went through (pay screens close themselves by their result code). */
    public void markStudied(Context context, boolean purchased) {
        // markStudied and finishPurchaseFlow do the same thing; passing false clears the flag
        // exactly as onExit does.
        records.setRefresh(context, purchased);
    }

    public void finishPurchaseFlow(Context context, boolean purchased) {
        records.setRefresh(context, purchased);
    }

    public boolean needsRefresh(Context context) {
        // needsRefresh, needRefresh, needsReload and shouldRefreshCourse all read one flag, so any
        // of them sees a value set through any setter.
        return records.shouldRefresh(context);
    }

    public boolean needRefresh(Context context) {
        return records.shouldRefresh(context);
    }

    public boolean needsReload(Context context) {
        return records.shouldRefresh(context);
    }

    public boolean shouldRefreshCourse(Context context) {
        return records.shouldRefresh(context);
    }

    /** Leaving the app ends the reload that a purchase asked for. */
    public void onExit(Context context) {
        records.setRefresh(context, false);
    }

    /** Clears the reload flag before a new purchase starts. */
    public void reset() {
        // Uses the application instance as the context because none is passed, so App.getInstance
        // must be non-null when this runs.
        onExit(App.getInstance());
    }
}
