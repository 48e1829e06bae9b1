/*
 * Shared base of the app's screens. onCreate registers the screen with App and runs the status bar
 * and window hooks in order. onDestroy closes the loading dialog, drops pending uiHandler messages
 * and unregisters the screen. Every request overload ends in requestApiFullWithTag, which turns
 * the params into a string form, posts it through HttpRequestUtil and passes the reply to
 * onRequestEnd. A parseable reply flows down handleResponse, onSuccess2, onJsonSuccess,
 * onJsonResponse and onRequestSuccess, so a subclass overrides the level it needs. Failures reach
 * onRequestFailed through onError2 or sendMessage. The static WeChat fields are shared by every
 * screen.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ProgressDialog;
import com.prisavan.view.TextDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities: loading and message dialogs, a main-thread handler that hands
 * messages to {@link #onHandlerMessage(Message)}, and backend requests whose replies come back
 * through the onSuccess2 / onJsonSuccess / onRequestFailed hooks with the request code.
 */
public class BaseActivity extends AppCompatActivity {
    // WeChat SDK handle and keys, set by App.initWeChat
    public static IWXAPI wxApi;
    public static String appKey;
    public static String appSecret;
    public static String appId;
    // true while a WeChat login is waiting for its auth code; WXEntryActivity hands the reply back
    public static boolean isWxAuthing = false;
    /**
     * Holds the code of the last successful WeChat login. onWxAuthResponse sets it to empty after
     * any other reply.
     */
    public static String wxAuthCode = "";
    /**
     * Static, so it is one flag shared by all screens.
     */
    public static boolean isVideoPlaying = false;

    /**
     * The same object as this, assigned in onCreate. Subclasses pass it to App.loadAccount,
     * dialogs and intents.
     */
    public Context activityContext;
    /**
     * The subclass's simple class name. It tags log lines and is handed to HttpRequestUtil with
     * each request.
     */
    public String logTag;
    /**
     * Created on first use and then reused for every later loading call on this screen.
     */
    private ProgressDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandlerMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the hooks below, so an overriding setupStatusBar or initStatusBar can
        // already use activityContext and logTag.
        activityContext = this;
        logTag = getClass().getSimpleName();
        App.addActivity(this);
        setupStatusBar();
        initStatusBar();
        initWindowStyle();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        // A null token removes every pending message and callback, so none reaches a destroyed
        // screen.
        uiHandler.removeCallbacksAndMessages(null);
        App.removeActivity(this);
        super.onDestroy();
    }

    /** Status bar look of the screen; subclasses change it. */
    public void setupStatusBar() {
        LoginUtils.setLightStatusBar(this, true);
    }

    /** Further status bar set-up of a screen, after setupStatusBar. */
    public void initStatusBar() {
    }

    /** Window look of a screen (dialog-like screens), after initStatusBar. */
    public void initWindowStyle() {
    }

    /** Wires a screen's own back button once its layout is in place. */
    public void bindBackButton() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, including its setContentView, so the
        // views a back button needs exist by now.
        bindBackButton();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Messages sent to uiHandler arrive here, on the main thread. */
    protected void onHandlerMessage(Message msg) {
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public void showLoading(boolean cancelable) {
        showLoadingDialog("", cancelable);
    }

    public void showProgress(String message) {
        showLoadingDialog(message, true);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        // Nothing is shown once the screen is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.create(this);
        }
        // An empty message keeps the text the reused dialog already has. For example,
        // showProgress("上传中") followed by showLoading still shows "上传中".
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(cancelable);
        // Repeated calls while the dialog is visible only update it, so dialogs never stack.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showMessageDialog(String message) {
        showConfirmDialog(message, null);
    }

    public void showMessageResource(int resId) {
        showMessageDialog(getString(resId));
    }

    public void showConfirmDialog(String message, ButtonDialog.ButtonClickCallback callback) {
        // There is no title and a single "确定" button. With a null callback, as from
        // showMessageDialog, the button just closes the dialog.
        showDialogWithOptions(null, message, "确定", callback, null, null, true);
    }

    public void showDialog(String title, String message, String button, ButtonDialog.ButtonClickCallback callback) {
        showDialogWithOptions(title, message, button, callback, null, null, true);
    }

    public void showTwoButtonDialog(String title, String message, String confirm, ButtonDialog.ButtonClickCallback confirmCallback,
                                   String cancel, ButtonDialog.ButtonClickCallback cancelCallback) {
        showDialogWithOptions(title, message, confirm, confirmCallback, cancel, cancelCallback, true);
    }

    public void showButtonDialog(String title, String message, String confirm, ButtonDialog.ButtonClickCallback confirmCallback,
                                 String cancel, ButtonDialog.ButtonClickCallback cancelCallback) {
        showDialogWithOptions(title, message, confirm, confirmCallback, cancel, cancelCallback, true);
    }

    /** A text dialog with a confirm button and, when cancel is given, a cancel button. */
    public void showDialogWithOptions(String title, String message, String confirm, ButtonDialog.ButtonClickCallback confirmCallback,
                                      String cancel, ButtonDialog.ButtonClickCallback cancelCallback, boolean cancelable) {
        if (TextUtils.isEmpty(message) || isFinishing()) {
            return;
        }
        TextDialog dialog = TextDialog.create(this);
        dialog.setTitleAndMessage(title, message, 17);
        dialog.setConfirmButton(confirm, confirmCallback);
        // When cancel is null, only the confirm button is shown.
        if (cancel != null) {
            dialog.setCancelButton(cancel, cancelCallback);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void toastResource(int resId) {
        ToastUtils.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToastResource(int resId) {
        toastResource(resId);
    }

    public void toast(int resId) {
        toastResource(resId);
    }

    public void showNetworkError() {
        toastResource(R.string.network_error);
    }

    /**
     * Static for callers that have a Context but no BaseActivity. A null context does nothing.
     */
    public static void showNetworkErrorToast(Context context) {
        if (context != null) {
            ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /** Called by WXEntryActivity with the reply to a WeChat login request. */
    public void onWxAuthResponse(BaseResp resp) {
        // The flag is cleared for every reply. The code is kept only for ERR_OK on a
        // SendAuth.Resp.
        isWxAuthing = false;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            wxAuthCode = ((SendAuth.Resp) resp).code;
        } else {
            wxAuthCode = "";
        }
    }

    // ---------------------------------------------------------------- requests

    public void requestApi(String url, String name, Map<String, ?> params) {
        // The overloads without a code send code 0. All of them show the loading dialog and close
        // it at the end.
        requestApiFull(url, name, params, 0, true, true);
    }

    public void requestApi(String url, String name, Map<String, ?> params, int code) {
        requestApiFull(url, name, params, code, true, true);
    }

    public void requestApi(String url, String name, Map<String, ?> params, int code, boolean dismissOnEnd, boolean showLoading) {
        requestApiFull(url, name, params, code, dismissOnEnd, showLoading);
    }

    public void requestApiWithCode(String url, String name, Map<String, ?> params, int code) {
        requestApiFull(url, name, params, code, true, true);
    }

    public void requestApiWithTag(String url, String name, Map<String, ?> params, int code, Object extra) {
        requestApiFullWithTag(url, name, params, code, true, true, extra);
    }

    public void sendRequestWithCode(String url, String name, Map<String, ?> params, int code, boolean dismissOnEnd, boolean showLoading) {
        requestApiFull(url, name, params, code, dismissOnEnd, showLoading);
    }

    public void requestJson(String url, String name, Map<String, ?> params, int code, boolean dismissOnEnd, boolean showLoading) {
        requestApiFull(url, name, params, code, dismissOnEnd, showLoading);
    }

    public void requestApiFull(String url, String name, Map<String, ?> params, int code, boolean dismissOnEnd, boolean showLoading) {
        requestApiFullWithTag(url, name, params, code, dismissOnEnd, showLoading, null);
    }

    /**
     * Posts params to url. dismissOnEnd: the loading dialog is closed and a network error is
     * toasted when the request ends; showLoading: the loading dialog is shown at the start.
     * A reply with errcode 0 goes to handleResponse; another errcode goes to sendMessage
     * (message dialog and onRequestFailed) and then to handleResponse as well; a failed request
     * goes to onError2. extra is handed back to handleResponse.
     */
    public void requestApiFullWithTag(String url, String name, Map<String, ?> params, final int code,
                                      final boolean dismissOnEnd, boolean showLoading, final Object extra) {
        if (showLoading) {
            showLoading(true);
        }
        HashMap<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null values become "" and others go through String.valueOf. For example, an
                // Integer 3 is sent as "3".
                form.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        HttpRequestUtil.sendRequest(this, logTag, url, name, form, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // With dismissOnEnd false, the dialog stays open after the reply and the caller
                // must close it.
                if (dismissOnEnd) {
                    dismissLoadingDialog();
                }
                onRequestEnd(response, code, extra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logWarn(logTag, String.valueOf(error.getMessage()));
                // The network-error toast appears only with dismissOnEnd, but onError2 runs in
                // every case.
                if (dismissOnEnd) {
                    dismissLoadingDialog();
                    showNetworkError();
                }
                onError2(code);
            }
        });
    }

    private void onRequestEnd(String response, int code, Object extra) {
        // Replies come URL-encoded, as BaseFragmentNew reads them: every handler gets the decoded text.
        try {
            // URLDecoder turns %XX escapes back into characters and "+" into a space. For example,
            // %7B%22errcode%22%3A0%7D becomes {"errcode":0}. Text that fails to decode is used as
            // it came.
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            AppLogger.logDebug(logTag, "not url-encoded");
        }
        JSONObject json;
        try {
            // An unparseable reply shows a message and goes to onError2. No success hook runs for
            // it.
            json = new JSONObject(response);
        } catch (JSONException e) {
            AppLogger.logWarn(logTag, "not json: " + response);
            showMessageResource(R.string.unknown_json);
            onError2(code);
            return;
        }
        // optInt gives 0 when errcode is missing, so such a reply counts as success.
        int errcode = json.optInt("errcode");
        if (errcode != 0) {
            // handleResponse still runs after a nonzero errcode, so every success handler must
            // check errcode itself, as the screens here do.
            sendMessage(code, errcode, json.optString("errmsg"));
        }
        try {
            // Any exception from a subclass handler, including a JSON error in onSuccess2, is
            // logged here instead of reaching the network callback.
            handleResponse(response, code, extra);
        } catch (Exception e) {
            AppLogger.logWarn(logTag, String.valueOf(e.getMessage()));
        }
    }

    /** A reply whose errcode is not 0: shows errmsg (session errors lead to the login screen). */
    protected void sendMessage(int code, int errcode, String errmsg) {
        // For these two codes, confirming the dialog opens the password login screen by class name
        // and finishes every activity App tracks. Only 40006 gets ",请重新登录" appended.
        if (errcode == 40006 || errcode == 40052) {
            showConfirmDialog(errcode == 40006 ? errmsg + ",请重新登录" : errmsg, (which, view) -> {
                startActivity(new Intent().setClassName(activityContext, "com.prisavan.loginandregister.PassWordLoginActivity"));
                App.finishAllActivities();
            });
        } else if (!TextUtils.isEmpty(errmsg)) {
            showMessageDialog(errmsg);
        }
        onRequestError(errcode, code);
    }

    /**
     * extra from requestApiWithTag reaches only this level. Override handleResponse to read it.
     */
    protected void handleResponse(String response, int code, Object extra) throws Exception {
        onSuccess2(response, code);
    }

    protected void onSuccess2(String response, int code) throws Exception {
        // The text is parsed again here. A JSONException it throws is caught in onRequestEnd.
        onJsonSuccess(new JSONObject(response), code);
    }

    protected void onJsonSuccess(JSONObject json, int code) {
        onJsonResponse(json, code);
    }

    protected void onJsonResponse(JSONObject json, int code) {
        onRequestSuccess(json, code);
    }

    protected void onRequestSuccess(JSONObject json, int code) {
    }

    /** The request itself failed (network, not JSON). */
    protected void onError2(int code) {
        // Transport and parse failures go on to onRequestFailed, the same hook that nonzero
        // errcodes reach through sendMessage.
        onRequestError(code);
    }

    protected void onRequestError(int code) {
        onRequestFailed(code);
    }

    protected void onRequestError(int errcode, int code) {
        onRequestFailed(code);
    }

    protected void onRequestFailed(int code) {
    }
}
