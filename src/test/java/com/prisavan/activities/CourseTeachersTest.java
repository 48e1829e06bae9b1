/*
 * Opens CourseCatalogueActivity for goods 5001 against a local BackendServer and finds the
 * teachers list inside its IntroductionTeachersFragment. It checks that the one teacher row
 * carries the expected name. It also checks that clicking the row starts TeacherDetailsActivity
 * with the teacher's id in the teacher_ID extra.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prisavan.Backend;
import com.prisavan.bean.CommodityData;
import com.prisavan.fragments.IntroductionTeachersFragment;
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
import static org.robolectric.Shadows.shadowOf;

/** The goods catalogue's teachers tab lists the goods' teachers; a row opens the teacher's page. */
@RunWith(RobolectricTestRunner.class)
public class CourseTeachersTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
     */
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

    /**
     * Returns null until the teachers fragment exists and has a view, so callers poll it rather
     * than read it once.
     */
    private ListView teachers(CourseCatalogueActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A fragment that has not yet created its view returns null from getView; such a
            // fragment is passed over.
            if (f instanceof IntroductionTeachersFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    @Test
    public void teachersOfTheGoods() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCatalogueActivity.class)
                .putExtra("commodityId", "5001");
        CourseCatalogueActivity screen = Robolectric.buildActivity(CourseCatalogueActivity.class, intent).setup().get();
        // Waits for both the list and its single row, since the adapter fills only after the
        // server answers.
        Backend.waitFor(() -> teachers(screen) != null && teachers(screen).getAdapter().getCount() == 1);
        ListView list = teachers(screen);
        assertEquals("王老师", ((CommodityData.TeacherBean) list.getAdapter().getItem(0)).getTeacherName());
        // The adapter builds the row view passed to the click, so the click does not depend on the
        // list having laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The clicked row passes its teacher's id to the teacher's page.
        assertEquals("7001", next.getStringExtra("teacher_ID"));
    }
}
