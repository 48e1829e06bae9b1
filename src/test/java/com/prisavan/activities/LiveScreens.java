package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;


import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the lists a user opens a live room from, reached by taps; each returns the room's intent. */
public final class LiveScreens {
    private LiveScreens() {
    }

    /** The main screen of the exam chosen by its short title, on the bar tab named tab, tapped. */
    public static MainActivity tab(String exam, String tab) throws Exception {
        MainActivity main = Backend.chooseExam(exam);
        // The bar's labels come from the exam's template, so the tab is clicked only once its text
        // is found.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), tab) != null);
        Screens.click(main, tab);
        return main;
    }

    /**
     * Course 201's lesson titled title (goods 5001 bought, the payment confirmed by the provider): tapped in
     * the class tab's timetable, or else in its 直播学习 list.
     */
    public static Intent lesson(BackendServer server, String title) throws Exception {
        // Buying goods 5001 first is what puts course 201's lessons on the class tab.
        Backend.buyPaid(server, "5001");
        Activity main = tab("中药", "班级");
        // This title shows that the timetable has loaded, so the absence of title below is
        // meaningful.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "药学直播第1讲") != null);
        if (Screens.find(main.getWindow().getDecorView(), title) != null) {
            return room(main, title);
        }
        // Fallback when the timetable lacks the lesson: the 直播学习 list opens as the next activity,
        // and the room is read from there.
        Screens.tap(main.findViewById(R.id.class_study_live));
        return room(Backend.next(main), title);
    }

    /** The running free live titled title, tapped on exam 1500's 上课 tab: its page opens the room. */
    public static Intent freeLive(BackendServer server, String title) throws Exception {
        MainActivity main = tab("护士", "上课");
        Activity page = Backend.next(with(main, title));
        assertTrue(page instanceof LiveDetailsActivity);
        // The details page starts the room itself and finishes, so the intent is taken from the
        // page, not from main.
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    private static Activity with(Activity list, String title) throws Exception {
        Backend.waitFor(() -> Screens.find(list.getWindow().getDecorView(), title) != null);
        Screens.click(list, title);
        // Returns the list so the caller can take the activity it started.
        return list;
    }

    private static Intent room(Activity list, String title) throws Exception {
        with(list, title);
        // The peek waits without taking the intent; getNextStartedActivity then takes it.
        Backend.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }
}
