package com.prisavan.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Sensor degrees to the four orientations; the player hears only changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrientationHelperTest {

    @Test
    public void degreesMapToOrientations() {
        assertEquals(OrientationHelper.Orientation.PORTRAIT, OrientationHelper.fromDegrees(10));
        assertEquals(OrientationHelper.Orientation.PORTRAIT, OrientationHelper.fromDegrees(350));
        assertEquals(OrientationHelper.Orientation.REVERSE_LANDSCAPE, OrientationHelper.fromDegrees(90));
        assertEquals(OrientationHelper.Orientation.REVERSE_PORTRAIT, OrientationHelper.fromDegrees(180));
        assertEquals(OrientationHelper.Orientation.LANDSCAPE, OrientationHelper.fromDegrees(270));
        assertNull(OrientationHelper.fromDegrees(OrientationHelper.ORIENTATION_UNKNOWN));
    }

    @Test
    public void onlyChangesAreReported() {
        List<Integer> requested = new ArrayList<>();
        OrientationHelper helper = new OrientationHelper(RuntimeEnvironment.getApplication(),
                (screenOrientation, orientation) -> requested.add(screenOrientation));
        helper.onOrientationChanged(0);
        helper.onOrientationChanged(20);
        helper.onOrientationChanged(265);
        helper.onOrientationChanged(OrientationHelper.ORIENTATION_UNKNOWN);
        helper.onOrientationChanged(280);
        assertEquals(2, requested.size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, (int) requested.get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, (int) requested.get(1));
    }
}
