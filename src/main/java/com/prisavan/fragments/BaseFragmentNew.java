/*
 * Base fragment that sends HTTP requests, routes each reply to overridable hooks, and shows
 * dialogs, toasts and a shared loading dialog. requestApi creates a RequestCallback, keeps it in
 * requestCallback, and sends the request either through the gateway ApiClient (debug mode with an
 * apiHost path) or through HttpRequestUtil. The callback reads errcode and errmsg from the reply.
 * Code 0 goes through handleResponse, parseResponse and handleJsonResponse to onJsonSuccess; 40051
 * goes to shouldIntercept; other codes become what=1000 messages that the handler turns into
 * dialogs. context is set in onAttach and is needed by every dialog, and onDestroy records a page
 * view and cancels pending work.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LogUploader;
import com.prisavan.utils.Logger;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ProgressDialog;
import com.prisavan.view.TextDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import gateway.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Fragment基类
 */
public class BaseFragmentNew extends Fragment {
    /**
     * Set from the Activity in onAttach; every dialog, toast and preference read uses it, so these
     * calls need the fragment to be attached first.
     */
    public Context context;
    private ProgressDialog loadingDialog;
    /**
     * Simple class name set in onAttach; used as the request tag on both request paths and as the
     * page name in trackEvent.
     */
    public String tag;
    /**
     * Attach time in milliseconds; with endTime it gives the page stay duration in trackEvent.
     */
    public long startTime;

    public long endTime;


    /**
     * Messages with what 1000 carry a server error code in arg1 and the error text in obj; every
     * other message goes to onMessage.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                switch (msg.arg1) {
                    // Codes 40006 and 40052 both open a one-button dialog whose confirm starts
                    // PassWordLoginActivity and finishes all activities; only 40006 appends the
                    // re-login suffix to the text.
                    case 40006:
                        showConfirmDialog(msg.obj + ",请重新登录", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int tag, View v) {
                                context.startActivity(new Intent(context, PassWordLoginActivity.class));
                                App.finishAllActivities();
                            }
                        });
                        break;
                    case 40052:
                        showConfirmDialog(String.valueOf(msg.obj),new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int tag, View v) {
                                context.startActivity(new Intent(context, PassWordLoginActivity.class));
                                App.finishAllActivities();
                            }
                        });
                        break;
                    default:
                        // Messages containing the server text are only logged; any other text is
                        // shown in an error dialog, and showErrorDialog drops empty text.
                        if (String.valueOf(msg.obj).contains("服务器")) {
                            Logger.logError(tag, String.valueOf(msg.obj));
                        } else
                            showErrorDialog(String.valueOf(msg.obj));
                        break;
                }

            } else {
                onMessage(msg);
            }
        }

    };
    private String apiName;

    /**
     * 显示错误信息弹出框
     *
     * @param id int类型资源id
     */
    protected void showErrorRes(int id) {
        // getString needs an attached fragment, so nothing is shown once it is detached.
        if (isAdded()) showErrorDialog(getString(id));
    }

    /**
     * 显示错误信息弹出框
     */
    public void showErrorDialog(String error) {
        // Null or empty text shows nothing; the dialog has no title and a text size of 17.
        if (!TextUtils.isEmpty(error)) {
            TextDialog dialog=TextDialog.create(context);
            dialog.setTitleAndMessage(null, error,17);
            dialog.setConfirmButton("确定", null);
            dialog.show();
        }
    }


    /**
     * If context is still null, this call only fills it from getContext and shows no toast; a
     * later call shows it.
     */
    public void showToast(int id) {
        if(context==null){
            context=getContext();
        }else {
            String error = context.getString(id);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) context = activity;
        tag = getClass().getSimpleName();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        endTime = System.currentTimeMillis();
        // The page-view event is recorded only when "isFirstOpen" reads false; a missing key
        // defaults to true, so no event is recorded.
        if (!new CipherSharedPreferences(context, null,Context.MODE_PRIVATE).getBoolean("isFirstOpen", true)) {
            trackEvent("INFO", "PageView", "", "",
                    "", "", "", "", "", "", "");
        }
        // Cleanup comes after endTime is set so the logged duration covers the whole life of the
        // fragment.
        dismissLoading();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // Only the callback from the most recent requestApi call is used as the cancel key,
        // through its hashCode.
        if (requestCallback != null)
            HttpRequestUtil.cancelRequests(Integer.valueOf(requestCallback.hashCode()));
    }

    /**
     * Appends one log entry to the shared App.JSON_CONTENT_ALL array, creating it on first use.
     * The duration uses endTime and startTime as they stand at the call, so it is meaningful only
     * after onDestroy has set endTime.
     */
    public void trackEvent(String eventType, String behaviorType, String behaviorId,
                           String subBehavior, String behaviorVatue, String subBehaviorName, String remark1, String remark2, String examId, String strategyId, String playTime) {
        if (App.JSON_CONTENT_ALL == null) {
            App.JSON_CONTENT_ALL = new JSONArray();
        }
        // Integer division truncates the result; for example, 12500 ms gives 12 seconds.
        long time = (endTime - startTime) / 1000L;//页面停留时长 单位： 秒
        JSONObject jsonObject = LogUploader.buildLogEntry(
                context, eventType, behaviorType, tag,
                String.valueOf(time), behaviorId, subBehavior, behaviorVatue, subBehaviorName,
                remark1, remark2, examId, strategyId, playTime, ""
        );
        App.JSON_CONTENT_ALL.put(jsonObject);
    }

    public void showNetworkError() {
        if (isAdded())
            ToastUtils.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    // 由子类重写，处理非请求错误的消息
    protected void onMessage(Message msg) {

    }

    /**
     * Called for code-0 replies through handleJsonResponse, and also for non-zero gateway replies
     * through handleDecodedResponse, so overrides should check errcode.
     */
    protected void onJsonSuccess(JSONObject json, int requestCode) throws Exception {

    }

    /**
     * Reached only when parseResponse gets a non-null extra; handleResponse always passes null.
     */
    protected void onJsonSuccessExtra(JSONObject json, int requestCode, Object extra) throws Exception {

    }

    /**
     * Called with the stored session id on code 40051; neither callback uses the return value.
     */
    public boolean shouldIntercept(String sessionId) {
        return false;
    }

    /**
     * Invoked after a Volley error and before handleDecodedResponse for non-zero gateway codes,
     * not when a request is sent.
     */
    protected void onRequestStart(int requestCode) {

    }

    /**
     * handle Response
     *
     * @param response
     * @param requestCode
     * @throws Exception
     */
    protected void handleResponse(String response, int requestCode) throws Exception {
        // A null extra sends the parsed JSON through handleJsonResponse rather than
        // onJsonSuccessExtra.
        parseResponse(response, requestCode, null);
    }

    protected void handleJsonResponse(JSONObject json, int requestCode) throws Exception {
        onJsonSuccess(json, requestCode);
    }

    /**
     * 如果服务器出现异常返回错误码，会调用到该方法
     *
     * @param requestCode 请求源
     */
    protected void onRequestFailed(int requestCode) {

    }

    public void showLoading(boolean cancel) {
        showLoadingDialog("", cancel);
    }

     /**
     * 显示loading dialog
     */
    protected void showLoadingWithMessage(String message) {
        showLoadingDialog(message, true);
    }

    /**
     * One dialog is created lazily and reused. The message is replaced only when the new one is
     * non-empty, so an earlier message stays. The dialog is shown only while the fragment is
     * attached to an activity.
     */
    public void showLoadingDialog(String message, boolean canCancel) {
        if (loadingDialog == null) {
            loadingDialog=ProgressDialog.create(context);
        }
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        if (loadingDialog == null) {
            return;
        }
        if (isAdded()&&getActivity()!=null) {
            loadingDialog.show();
        }
        loadingDialog.setCancelable(true);
    }

    /**
     * 隐藏loading dialog
     */
    public void dismissLoading() {
        // Can be called any number of times; many success, failure and destroy paths call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示两个按钮的提示弹出框
     */
    public void showTwoButtonDialog(String title, String message, String firstTag,
                                    ButtonDialog.ButtonClickCallback callback1, String secondTag,
                                    ButtonDialog.ButtonClickCallback callback2) {
        TextDialog dialog=TextDialog.create(context);
        dialog.setTitleAndMessage(title, message,17);
        dialog.setConfirmButton(firstTag, callback1);
        dialog.setCancelButton(secondTag, callback2);
        dialog.show();
    }

    public void showConfirmDialog(String message,ButtonDialog.ButtonClickCallback callback1){
        if (!TextUtils.isEmpty(message)){
            TextDialog dialog=TextDialog.create(context);
            dialog.setTitleAndMessage(null, message,17);
            dialog.setConfirmButton("确定", callback1);
            dialog.show();
        }
    }

    /**
     * @param path        链接
     * @param requestCode 请求码
     */
    public void requestApi(String path, String loadingTip, Map<String, String> params, int requestCode) {
        // needVipCheck and isShowLoading both default to true.
        requestApi(path, loadingTip, params, requestCode, true);
    }

    /**
     * needVipCheck defaults to true. RequestCallback stores it as showProgress, which decides
     * whether failure toasts happen.
     */
    public void requestApi(String path, String loadingTip, Map<String, String> params, int requestCode, boolean needVipCheck) {
        requestApi(path, loadingTip, params, requestCode, needVipCheck, true);
    }

    /**
     * 当前请求的回调
     */
    RequestCallback requestCallback;

    /**
     * 发送http请求
     */
    public void requestApi(String path, String loadingTip, Map<String, String> params, int requestCode, boolean needVipCheck, boolean isShowLoading) {
        // isShowLoading controls both this dialog and the network-error toast in the Volley error
        // listener.
        if(isShowLoading) showLoading(true);
        // onResponse for gateway replies decodes the body only when apiName matches this value.
        apiName = "ytkapi";
        // Each call replaces the stored callback, so onDestroy can cancel only the latest one.
        requestCallback = new RequestCallback(requestCode, needVipCheck);
        // The gateway path is taken only in debug mode for paths on App.apiHost; everything else
        // goes through HttpRequestUtil with its own error listener.
        if (App.isDebugMode && path.contains(App.apiHost)) {
            if (TextUtils.equals("ytkapi", "ytkapi"))
                ApiClient.getInstance().sendRequest(tag, buildApiRequest(params, path), requestCallback);
        } else {
            HttpRequestUtil.sendRequest(context, tag, path,
                    loadingTip, params, requestCallback, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a Volley error the listener logs the error, hides loading, calls
                            // onRequestStart, and shows a toast only if loading was requested.
                            Logger.logWarn(null, error.getMessage());
                            dismissLoading();
                            onRequestStart(requestCode);
                            if (isShowLoading) showToast(R.string.network_error);
                        }
                    });
        }
    }

    private ApiRequest buildApiRequest(Map<String, String> params, String path) {
        // Strips the host to leave a relative path; for example, apiHost +
        // "/myStudyCenter/findCollectList" becomes "/myStudyCenter/findCollectList". Every
        // parameter goes into the form body.
        String request = path.replace(App.apiHost, "");
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, request);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            apiRequest.addParam(entry.getKey(), entry.getValue(), ParamPosition.BODY, false);
        }
        return apiRequest;
    }

    /**
     * Queues the what=1000 error message for the handler, then calls onRequestFailed at once, so
     * the hook runs before the dialog appears.
     */
    protected void sendMessage(int requestCode, int arg1, String obj) {
        Message msg = handler.obtainMessage(1000, obj);
        msg.arg1 = arg1;
        msg.sendToTarget();
        onRequestFailed(requestCode);
    }

    protected void parseResponse(String data, int requestCode, Object extra) throws Exception {
        // The whole body is URL-decoded before JSON parsing, so '+' becomes a space, and a
        // malformed % sequence throws to the caller.
        String temp = URLDecoder.decode(data, "utf-8");
        Logger.logInfo(null, "response URLDecoder.decode:" + temp);
        if (extra == null)
            handleJsonResponse(new JSONObject(temp), requestCode);
        else
            onJsonSuccessExtra(new JSONObject(temp), requestCode, extra);
    }

    /**
     * 回调处理
     */


    class RequestCallback implements Response.Listener<String>, ApiCallback {
        /**
         * Request code passed back to every hook for this request.
         */
        private int requestCode;
        private boolean showProgress;

        public RequestCallback(int requestCode,  boolean showProgress) {
            this.requestCode = requestCode;
            this.showProgress = showProgress;
        }

        @Override
        public void onFailure(ApiRequest request, Exception e) {
            dismissLoading();
            if (showProgress) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.network_error,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            onRequestFailed(requestCode);
        }

        @Override
        public void onResponse(ApiRequest request, final ApiResponse response) {
            try {
                dismissLoading();
                String body = null;
                if (TextUtils.equals("ytkapi", apiName)) {
                    body = ApiClient.decodeResponse(tag, response, request);
                }
                JSONObject jsonObject = new JSONObject(body);
                final int code = jsonObject.optInt("errcode");
                final  String msg = jsonObject.optString("errmsg");
                final String finalBody = body;
                // All result handling is posted to the handler. Code 0 goes to handleResponse and
                // 40051 to shouldIntercept. Any other code queues an error message, then calls
                // onRequestStart and handleDecodedResponse with the error body.
                handler.post(new Runnable() {
                    public void run() {
                        if (0 == code) {
                            try {
                                handleResponse(finalBody, requestCode);
                            } catch (Exception e) {
                                Logger.logWarn(tag, e.getMessage());
                            }
                        } else if (40051 == code) {
                            shouldIntercept(App.loadAccount(context).getSessionid());
                        } else {
                            Message m = handler.obtainMessage(1000, msg);
                            m.arg1 = code;
                            m.sendToTarget();
                            try {
                                onRequestStart(requestCode);
                                handleDecodedResponse(finalBody, requestCode);
                            } catch (Exception e) {
                                Logger.logWarn(tag, e.getMessage());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A body that cannot be decoded or parsed is logged, and the toast and
                // onRequestError are posted to the handler.
                Logger.logWarn(tag, e.getMessage());
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        onRequestError(request, response, requestCode);
                    }
                });
            }
            // Loading was already dismissed at the start; this repeats it only when showProgress
            // is set.
            if (showProgress) {
                dismissLoading();
            }
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                int errorCode = obj.optInt("errcode");
                String errorMessage = obj.optString("errmsg");
                if (errorCode == 0) {
                    handleResponse(response, requestCode);
                } else if (40051 == errorCode) {
                    shouldIntercept(App.loadAccount(context).getSessionid());
                } else {
                    sendMessage(requestCode, errorCode, errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON shows the unknown-JSON error dialog.
                showErrorRes(R.string.unknown_json);
            } catch (Exception e) {
                Logger.logDebug(tag, e.getMessage());
            }
            // Runs after both success and exceptions, so loading is always hidden.
            dismissLoading();
        }
    }

    /**
     * The default only hides loading; subclasses can override it to react to undecodable gateway
     * replies.
     */
    protected void onRequestError(ApiRequest request, ApiResponse response, int requestCode) {
        dismissLoading();
    }

    /**
     * A decoding failure is ignored and the raw string is parsed instead; onJsonSuccess then
     * receives the error JSON with its non-zero errcode.
     */
    protected void handleDecodedResponse(String response, int requestCode) throws Exception {
        dismissLoading();
        try {
            response = URLDecoder.decode(response, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        onJsonSuccess(new JSONObject(response), requestCode);
    }
}
