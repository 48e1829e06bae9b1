/*
 * Shows a visitor a confirm dialog whose confirm button opens ChooseLoginModeActivity, and offers
 * many entry names that all do just this. showLoginDialog builds and shows the dialog. openLogin
 * starts the sign-in screen directly, and the confirm button calls it. Nothing is stored between
 * calls.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.TextDialog;

/**
 * What a visitor (not signed in: uuid login, App.isPaused) gets when they use
 * something that needs an account: a dialog that leads to the sign-in screen.
 */
public class LoginGuard {

    public static void showLoginDialog(final Context context) {
        // Nothing is shown for a null context or for an Activity that is finishing, since the
        // dialog needs a live screen to attach to.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        TextDialog dialog = TextDialog.create(context);
        dialog.setTitleAndMessage("提示", "您当前为游客身份，请登录后再使用该功能", 17);
        // The lambda captures the same context, so the sign-in screen starts from the screen that
        // showed the dialog.
        dialog.setConfirmButton("去登录", (which, view) -> openLogin(context));
        dialog.setCancelButton("取消", null);
        dialog.show();
    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        // Android refuses to start an Activity from a non-Activity context, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This method and every one below it only call showLoginDialog. None of them opens the sign-in
     * screen without the dialog first.
     */
    public static void requireLogin(Context context) {
        showLoginDialog(context);
    }

    public static void showLogin(Context context) {
        showLoginDialog(context);
    }

    public static void checkLogin(Context context) {
        showLoginDialog(context);
    }

    public static void check(Context context) {
        showLoginDialog(context);
    }

    public static void ensureLogin(Context context) {
        showLoginDialog(context);
    }

    public static void promptLogin(Context context) {
        showLoginDialog(context);
    }

    public static void toLogin(Context context) {
        showLoginDialog(context);
    }

    public static void handle(Context context) {
        showLoginDialog(context);
    }

    public static void prompt(Context context) {
        showLoginDialog(context);
    }

    public static void guard(Context context) {
        showLoginDialog(context);
    }

    public static void intercept(Context context) {
        showLoginDialog(context);
    }

    public static void showTryLoginDialog(Context context) {
        showLoginDialog(context);
    }

    public static void showPausedNotice(Context context) {
        showLoginDialog(context);
    }
}
