// Stand-in for the Aliyun one-click login SDK's PhoneNumberAuthHelper. One-click login needs the
// carrier's gateway, which cannot be reached here: the environment check fails and every token
// request reports failure to its listener on the main thread, so the app falls back to its other
// login ways.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    /** The carrier configuration could not be fetched. */
    static final String CODE_NO_CARRIER = "600004";
    /** No token could be fetched. */
    static final String CODE_NO_TOKEN = "600011";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; a later call only replaces its listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The info is only stored and never read in this stub, whereas the SDK uses it to authenticate
     * the app with its service.
     */
    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        registerViews.put(viewId, config);
    }

    public void removeAuthRegisterViewConfig() {
        registerViews.clear();
    }

    /** No views are ever inflated from XML here, so there is nothing to remove. */
    public void removeAuthRegisterXmlConfig() {
    }

    /** Returns false: the device cannot reach the carrier gateway (the answer is the return value only). */
    public boolean checkEnvAvailable() {
        return false;
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preListener) {
        final String ret = failure(CODE_NO_CARRIER, "carrier gateway unreachable");
        mainHandler.post(() -> preListener.onTokenFailed(null, ret));
    }

    public void getLoginToken(Context context, int timeout) {
        reportFailure(listener, CODE_NO_TOKEN, "no token: carrier gateway unreachable");
    }

    /** The authorisation page is never shown, so there is no loading state or page to close. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void reportFailure(final TokenResultListener target, String code, String msg) {
        if (target == null) {
            return;
        }
        final String ret = failure(code, msg);
        mainHandler.post(() -> target.onTokenFailed(ret));
    }

    private static String failure(String code, String msg) {
        TokenRet tokenRet = new TokenRet();
        tokenRet.setCode(code);
        tokenRet.setMsg(msg);
        return JSON.toJSONString(tokenRet);
    }

    /** The SDK's log switch. */
    public static class Reporter {
        private boolean loggerEnable;

        /**
         * The flag is only stored and nothing here logs, whereas the SDK's switch turns its own
         * log output on or off.
         */
        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }
    }
}
