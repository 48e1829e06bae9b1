/*
 * Rescales the display metrics of the application and of one activity so that the screen width
 * always spans 375 density-independent units, keeping the ratio between font scaling and density.
 * The first call stores the original density and scaled density and registers a callback that
 * refreshes the stored scaled density after a configuration change with a font scale. Every call
 * then overwrites density, scaledDensity and densityDpi on both sets of metrics.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenAdapter {

    private static float sDefaultDensity;
    private static float sDefaultScaledDensity;

    public static void adaptScreen(Activity activity, Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Zero means the originals are not yet stored, so they are recorded and the callback
        // registered once.
        if (sDefaultDensity == 0) {
            sDefaultDensity = displayMetrics.density;
            sDefaultScaledDensity = displayMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sDefaultScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        Log.e("tag","sNoncompatScaleDensity:"+sDefaultScaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        //计算缩放比例
        float targetDensity = displayMetrics.widthPixels / 375f;
        // Example: 1080 px wide gives targetDensity 2.88; with original density 3.0 and scaled
        // density 3.3 the ratio 1.1 gives 3.168, and densityDpi becomes 460 because 460.8 is
        // truncated.
        float targetScaledDensity = sDefaultScaledDensity / sDefaultDensity * targetDensity;
        int targetDensityDpi = (int) (160f * targetDensity);

        //修改系统的density
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        //给Activity的density进行赋值
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        // The activity's resources hold their own metrics, so they are set separately.
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}
