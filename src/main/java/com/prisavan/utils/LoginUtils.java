/*
 * Changes an Activity's window in five ways: status bar icon shade through the decor view's system
 * UI flags, bar colour through window flags, drawing under the bar, fitsSystemWindows on the
 * content root, and hiding the bars. Five methods do the work, and every other method only
 * forwards to one of them, whatever its name says. Each call reads the current flags and changes
 * only its own bits, so calls can be combined. setStatusBarStyle does nothing until setContentView
 * has added a root view.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for the screens: dark or light status bar text, bar colour, translucent
 * (drawn-under) status bar, whether the content view fits the system windows, and showing or
 * hiding the status and navigation bars. Several names are used for each of them.
 */
public class LoginUtils {

    /** Dark status bar text (dark true) or light text; false where the system can't do it. */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). Below that nothing changes
        // and the method returns false, so a caller can tell that the icons stayed light.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The flag asks for dark icons on a light bar, so dark=true sets it and dark=false clears
        // only that bit. For example, flags 0x400 with dark=true become 0x2400, and the other bits
        // are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status bar ignores the bar colour, and the colour is drawn only while the
        // window draws the system bar backgrounds. Both flags are therefore set before
        // setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the content start at the very top, under the bar. LAYOUT_STABLE
        // keeps the insets steady when bars show or hide. Existing flags, such as a light status
        // bar, are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // This clears any translucent flag and makes the bar colour transparent, so the content
        // drawn underneath shows through.
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    /** Whether the root of the content view leaves room for the system bars. */
    public static void setStatusBarStyle(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the first child of android.R.id.content is changed, which is the root of the layout
        // set with setContentView. Before a layout is set, nothing happens.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            // FLAG_FULLSCREEN hides the status bar. It is a window flag, separate from the
            // decor-view flags that the other methods change.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setNavigationBarVisible(Activity activity, boolean visible) {
        View decor = activity.getWindow().getDecorView();
        // Hiding also sets IMMERSIVE_STICKY, so a swipe shows the bars only briefly. Showing
        // clears both bits together.
        int hide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(visible ? flags & ~hide : flags | hide);
    }

    /**
     * From here to setWindowStyle, every method returns setStatusBarDarkTheme(activity, dark) and
     * does nothing else, whatever its name. None of them reads any login or agreement state.
     */
    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkFont(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkText(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setDarkStatusBarText(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean applyDarkStatusBarText(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean applyStatusBarStyle(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean trySetStatusBarMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean checkStatusBarSupport(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isLoggedIn(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isLoginValid(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isAgreementAccepted(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isStatusBarReady(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setWindowStyle(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    /**
     * These three set fitsSystemWindows on the content root through setStatusBarStyle. The boolean
     * is that flag, not a font shade.
     */
    public static void setup(Activity activity, boolean fitSystemWindows) {
        setStatusBarStyle(activity, fitSystemWindows);
    }

    public static void checkSession(Activity activity, boolean fitSystemWindows) {
        setStatusBarStyle(activity, fitSystemWindows);
    }

    public static void setStatusBarFontDark(Activity activity, boolean fitSystemWindows) {
        setStatusBarStyle(activity, fitSystemWindows);
    }

    /**
     * These five only set the status bar colour through setStatusBarColor. None of them opens a
     * screen.
     */
    public static void goLogin(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void goToLogin(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void openLogin(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void openLoginPage(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void showAgreement(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * These eight all call setTransparentStatusBar. None of them locks orientation or hides a bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void apply(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void handleLogin(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void lockLandscape(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyFullScreen(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void enterFullScreen(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setFullScreen(Activity activity) {
        setTransparentStatusBar(activity);
    }

    /**
     * This works the same as setStatusBarVisible: false adds FLAG_FULLSCREEN and true clears it.
     */
    public static void setShowStatusBar(Activity activity, boolean visible) {
        setStatusBarVisible(activity, visible);
    }
}
