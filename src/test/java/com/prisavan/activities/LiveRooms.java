package com.prisavan.activities;

import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.utils.CourseOpener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** Whether a dialog now showing has the text. */
    public static boolean dialogShows(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of a view tree, one a line. */
    public static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
