package com.prisavan.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J05: the exam picker lists the backend's exams and saves the one the user taps. */
@RunWith(RobolectricTestRunner.class)
public class SelectExaminTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savesTheChosenExam() throws Exception {
        SelectExaminActivity screen = Backend.show(SelectExaminActivity.class, new Intent());
        Backend.waitFor(() -> find(screen.getWindow().getDecorView(), "护士") != null);
        find(screen.getWindow().getDecorView(), "护士").performClick();

        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1500, new Gson().fromJson(main.getStringExtra("homeSelectCourse"), HomeSelectCourse.class).getCategoryId());
        assertEquals("1500", new CipherSharedPreferences(screen, null, 0).getString("categoryId", null));
        assertEquals(1500, App.getInstance().homeCourses.getCategoryId());
        assertTrue(screen.isFinishing());
    }
}
