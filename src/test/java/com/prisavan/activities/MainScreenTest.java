/*
 * Checks the main screen right after login: it waits for the home page's chapter data, then checks
 * the stored exam's tab bar and its home fragment. Finally it taps the title and expects the
 * subject list.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** After sign-in the main screen shows the stored exam's template bar and its home page with the backend's data; its title opens the subject choice. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    @Test
    public void showsTemplateBarAndHomeData() throws Exception {
        // Exam 1414 uses template 1: 练习 / 0元课 / 我的, and the practice home page.
        MainActivity screen = Backend.show(MainActivity.class, new Intent());
        // The chapter title comes from the backend, so once it shows, the home data is loaded and
        // the tab labels can be read.
        Backend.waitFor(() -> Screens.texts(screen).contains("第一章 药物与药学专业知识"));
        String shown = Screens.texts(screen);
        // The trailing newline keeps a label from matching the start of a longer text; the full
        // dump is the failure message.
        assertTrue(shown, shown.contains("练习\n") && shown.contains("0元课\n") && shown.contains("我的\n"));
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ModuleHomeFragment1));
        Screens.tap(screen.findViewById(R.id.title_tv));
        Activity subjects = Backend.next(screen);
        // Both subjects must be listed, next to each other and in this order.
        Backend.waitFor(() -> Screens.texts(subjects).contains("药学专业知识（一）\n药事管理与法规"));
    }
}
