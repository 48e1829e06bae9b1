/*
 * Picks the screen for a numeric module id and starts it from the given BaseActivity, passing the
 * module, title, course, category and caller as extras. Course and category come first from the
 * setters, then from setCourseData, and last from the App's home course. Each source fills only a
 * value that is still null, so set them before calling navigate or startTargetActivity. Some
 * modules open screens with their own extras, or load a paper through PaperLoader, instead of
 * taking the shared path.
 */
package com.prisavan.utils;

import android.content.Intent;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.HomeVideoModuleActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

/** Opens the screen of a study module (question-bank and home icons) by its server module id. */
public class ModuleNavigator {
    private final int module;
    private final String title;
    private final BaseActivity activity;
    private String courseId;
    private String categoryId;
    private String fromClass;

    public ModuleNavigator(int module, String title, BaseActivity activity) {
        this.module = module;
        this.title = title;
        this.activity = activity;
    }

    /** Module ids that are not numbers open nothing. */
    public ModuleNavigator(String module, String title, BaseActivity activity) {
        // parse turns the text into the id. For example, " 30 " becomes 30, while "abc" or null
        // become -1, which falls to the default case and only logs a warning.
        this(parse(module), title, activity);
    }

    private static int parse(String module) {
        try {
            return Integer.parseInt(module.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

    /** info is "categoryId,examTitle,module" of the course the module belongs to. */
    public void setCourseData(List<HomeSelectCourse.CourseListBean> courses, String info, int showUnit) {
        // Only the part before the first comma is used, so "12,Exam,5" gives categoryId "12". An
        // info string without a comma is used whole. A category already set is not replaced.
        if (categoryId == null && info != null) {
            categoryId = info.split(",")[0];
        }
        // The first course in the list becomes the course. An empty or null list leaves courseId
        // unchanged.
        if (courseId == null && courses != null && !courses.isEmpty()) {
            courseId = courses.get(0).getId();
        }
    }

    public void navigate() {
        startTargetActivity();
    }

    /** Without a course and exam set by the caller, the module opens for the home screen's course and exam. */
    public void startTargetActivity() {
        // Fills only values that are still null, so a caller's values win. Without a first course
        // or home courses, either value can stay null and is sent as a null extra.
        if (courseId == null && App.getInstance().firstCourse != null) {
            courseId = App.getInstance().firstCourse.getId();
        }
        if (categoryId == null && App.getInstance().homeCourses != null) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        Class<?> target;
        switch (module) {
            case 5:  // 模拟试题
            case 11: // 历年真题
                target = TopicOfThePastYearsActivity.class;
                break;
            case 17: // 考点精解
            case 31: // 刷题
                target = ExaminationPointExercisesActivity.class;
                break;
            case 6:   // 考前押题
            case 293:
                target = PreexamQuestionsActivity.class;
                break;
            case 46: // 月度考试
                target = SelectUnitActivity.class;
                break;
            case 20: // 高频题库
            case 21: // 高频易错
                target = HighFrequencyQuestionBankActivity.class;
                break;
            case 133: // 每日一练
                target = DailyPracticeActivity.class;
                break;
            case 4353: // 视频课程
                target = HomeVideoModuleActivity.class;
                break;
            case 7:  // 错题
            case 12: // 收藏
                // Modules 7 and 12 open the same screen; isWrong is true only for 7.
                activity.startActivity(new Intent(activity, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", module == 7)
                        .putExtra("fromClass", fromClass));
                return;
            case 13: // 笔记
                activity.startActivity(new Intent(activity, MyNotesActivity.class));
                return;
            case 30: // 针对性练习
                // For module 30 no screen is started here. Instead the last paper is loaded with
                // the course and the caller.
                new PaperLoader(activity, 30, title, courseId).setFrom(fromClass).loadLastPaper("-5");
                return;
            default:
                AppLogger.logWarn("ModuleNavigator", "no screen for module " + module);
                return;
        }
        activity.startActivity(new Intent(activity, target)
                .putExtra("type", String.valueOf(module))
                .putExtra("typeTitle", title)
                .putExtra("courseId", courseId)
                .putExtra("categoryId", categoryId)
                .putExtra("fromClass", fromClass));
    }
}
