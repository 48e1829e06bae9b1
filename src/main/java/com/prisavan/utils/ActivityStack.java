package com.prisavan.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that have saved their state and are not destroyed yet (kept by App's lifecycle
 * callbacks).
 */
public class ActivityStack {
    /**
     * Touched only inside the class-locked methods.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // No duplicates, so a single removeActivity call takes the activity out.
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
