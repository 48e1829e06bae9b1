package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.utils.CipherSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J05: the exam picker (opened as the main screen opens it) switches a 执业药师 user to 护士 and its own home. */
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

    @Test
    public void nursesExamOpensItsOwnHome() throws Exception {
        SelectExaminActivity screen = Backend.show(SelectExaminActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(screen.getWindow().getDecorView(), "护士") != null);
        Screens.click(screen, "护士");

        Activity main = Backend.next(screen);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("1500", new CipherSharedPreferences(screen, null, 0).getString("categoryId", null));
        Backend.waitFor(() -> Screens.texts(main).contains("上课\n"));
        String shown = Screens.texts(main);
        assertTrue(shown, shown.contains("首页\n") && shown.contains("题库\n") && shown.contains("发现\n") && shown.contains("我的\n"));
        assertTrue(((MainActivity) main).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragmentTwo));
    }
}
