package com.prisavan.activities;

import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.utils.CourseOpener;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens a lesson's room the way the lesson lists do, through CourseOpener. */
public final class LiveRooms {
    private LiveRooms() {
    }

    /** The intent CourseOpener starts for lesson channel of course 201. */
    public static Intent open(String channel) throws Exception {
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new CourseOpener(page, channel, "5", "201", "药学专业知识（一）").open();
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }
}
