package com.prisavan.activities;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.App;
import com.prisavan.Backend;
import com.google.gson.Gson;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the discover tab's micro-classes open the player, which takes a like and its undo. */
@RunWith(RobolectricTestRunner.class)
public class MicroClassTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        // The exam the class tab selected.
        App.selectedCategory = new BuyedCategory.ListBean();
        App.selectedCategory.setCategoryId("1414");
    }

    @After
    public void tearDown() {
        server.stop();
        App.selectedCategory = null;
        MainActivity.homeSelectCourse = null;
    }

    private String microClass() throws Exception {
        return Backend.post(server, "/index/getMicroClassroomList", "categoryId", "1414",
                "sessionid", App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid());
    }

    @Test
    public void microClassPlaysAndIsLiked() throws Exception {
        // Exam 1500 uses template 4, whose bar has the discover tab (发现).
        String exam = Backend.post(server, "/exam/findCourceByExamId", "examId", "1500");
        App.getInstance().homeCourses = new Gson().fromJson(exam, HomeSelectCourse.class);
        // What choosing the exam stores.
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit().putString("App_category", exam).apply();
        MainActivity host = Backend.show(MainActivity.class, new Intent().putExtra("homeSelectCourse", exam));
        RecyclerView bar = host.findViewById(R.id.mainbar_rv);
        Backend.waitFor(() -> bar.getChildCount() == 5);
        bar.getChildAt(3).performClick();
        Backend.waitFor(() -> host.findViewById(R.id.cus_tablayout) != null);
        ((TabLayout) host.findViewById(R.id.cus_tablayout)).getTabAt(1).select();
        Backend.waitFor(() -> {
            RecyclerView list = host.findViewById(R.id.microclassrecyclerview);
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView list = host.findViewById(R.id.microclassrecyclerview);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MicroclassPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4001", open.getStringExtra("ID"));

        MicroclassPlayActivity play = Robolectric.buildActivity(MicroclassPlayActivity.class, open).setup().get();
        Backend.waitFor(() -> play.findViewById(R.id.exo_like_txt) != null);
        TextView like = play.findViewById(R.id.exo_like_txt);
        like.performClick();
        Backend.waitFor(() -> like.getText().toString().trim().equals("21"));
        assertTrue(microClass().contains("\"isLike\":1"));
        like.performClick();
        Backend.waitFor(() -> like.getText().toString().trim().equals("20"));
    }
}
