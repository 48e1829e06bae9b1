package studyrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.prisavan.activities.ExamUtils;
import com.prisavan.bean.JumpParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the study screens rest on: records per course, the pending push jump, the purchase reload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudyRecordManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StudyRecordManager records = StudyRecordManager.getInstance();

    @Test
    public void lastPaperIsKeptPerCourseInSevenSlots() {
        assertArrayEquals(new String[]{"", "", "", "", "", "", ""}, records.getLastStudyRecord(context, "c1"));
        records.startRecord(context, "c1", "u9", "17", "智能特训", "kp3", "2", null);
        assertArrayEquals(new String[]{"c1", "u9", "17", "智能特训", "kp3", "2", ""}, records.getLastStudyRecord(context, "c1"));
        assertEquals("", records.getLastStudyRecord(context, "c2")[0]);
    }

    @Test
    public void lastPracticeIsSharedWithExamUtils() {
        ExamUtils.getInstance().saveLastPractice(context, "c1", "u1", "17", "第一章", "");
        records.saveStudyRecord(context, "c2", "u2", "0", "考点", "kp");
        assertArrayEquals(new String[]{"c1", "u1", "17", "第一章", ""}, ExamUtils.getInstance().getLastPractice(context, "c1"));
        assertArrayEquals(new String[]{"c2", "u2", "0", "考点", "kp"}, ExamUtils.getInstance().getLastPractice(context, "c2"));
    }

    @Test
    public void pushJumpWaitsUntilMadeOnce() {
        assertFalse(records.hasRecord(context));
        assertNull(records.getRecord(context));
        JumpParam param = new JumpParam();
        param.setPageId("1");
        param.setModuleId("17");
        records.setFromPush(context, true);
        records.handleJump(context, param);

        assertTrue(ExamUtils.getInstance().hasPendingJump(context));
        assertEquals("17", ExamUtils.getInstance().getPendingJump(context).getModuleId());
        ExamUtils.getInstance().setPendingJump(context, false);
        assertFalse(records.hasRecord(context));

        records.setFromPush(context, true);
        records.clear(context);
        assertFalse(records.hasRecord(context));
        assertEquals("1", records.getRecord(context).getPageId());
    }

    @Test
    public void purchaseMakesScreensReloadUntilTheAppIsLeft() {
        assertFalse(records.shouldRefresh(context));
        ExamUtils.get().markStudied(context, true);
        assertTrue(records.shouldRefresh(context));
        assertTrue(ExamUtils.getInstance().needsReload(context));
        assertTrue(records.shouldRefresh(context));
        ExamUtils.getInstance().onExit(context);
        assertFalse(ExamUtils.getInstance().needRefresh(context));
    }

    @Test
    public void modesAndDefinitionHaveDefaults() {
        assertEquals("2", ExamUtils.getInstance().getQuestionType(context));
        assertEquals("2", ExamUtils.getInstance().getSpecialQuestionType(context));
        assertEquals("ld", ExamUtils.getInstance().getVideoDefinition(context));
        ExamUtils.getInstance().saveSpecialQuestionType(context, "3");
        assertEquals("3", records.getAnalysisMode(context));
        assertEquals("2", ExamUtils.getInstance().getQuestionType(context));
        ExamUtils.getInstance().saveVideoDefinition(context, "hd");
        assertEquals("hd", records.getDefinition(context));
        assertEquals("1", ExamUtils.getInstance().getModule(context, "p1", "1"));
        records.onCollected(context, "p1", "5");
        assertEquals("5", ExamUtils.getInstance().getModule(context, "p1", "1"));
    }

    @Test
    public void noticeReminderReturnsOnlyADayAfterItWasClosed() {
        assertEquals(0, records.getStudyStatus(context));
        ExamUtils.getInstance().markNoticeClosed(context);
        assertEquals(StudyRecordManager.NOTICE_CLOSED, records.getSyncMode(context));
        assertFalse(records.isStudyRecordReady(context, 1));
        assertTrue(records.isSyncEnabled(context, 0));
    }
}
