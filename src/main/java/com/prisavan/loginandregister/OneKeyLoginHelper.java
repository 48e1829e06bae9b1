/*
 * Drives one-tap login by the device's phone number through the gateway auth SDK, then signs the
 * user in against the app server. The constructor initialises the SDK, preloads its authorization
 * page and builds the page's look. startOneKeyLogin asks the SDK for a token, and tokenListener
 * passes the result to handleTokenResult. handleTokenResult keeps the token in a field and first
 * tries loginByUuid. If the server answers errcode 30001, or returns an account without uid or
 * sessionid, loginByAccessToken retries with that token. A successful path closes the auth page
 * and goes through saveAccountAndEnter; failures end in showLoginFallback.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.xiaomi.R;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a live BaseActivity: it is used as the Context, for loading dialogs and toasts, and for
 * UI-thread hops. Creating an instance already starts SDK setup and page preloading.
 */
public class OneKeyLoginHelper {
    private Context context;
    private BaseActivity activity;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Set by the accelerateLoginPage callbacks: true after a successful preload, false after a
     * failed one.
     */
    private boolean preLoginSucceeded;
    /**
     * Written by handleTokenResult from the SDK result, and read later by loginByUuid's fallback
     * path when it calls loginByAccessToken.
     */
    private String token;
    /**
     * Static, so it is shared by every instance; while true, onTokenFailed returns right after
     * dismissing the loading dialog and skips all error handling.
     */
    public static boolean loginBusy;

    public OneKeyLoginHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.context = baseActivity;
        initAuthHelper();
    }

    /**
     * Kept as a field so startOneKeyLogin can attach the same listener again before each
     * getLoginToken call.
     */
    private TokenResultListener tokenListener;

    /**
     * @param accessToken 验证令牌
     */
    private void loginByAccessToken(String accessToken) {
        // The form carries the SDK token together with device, network and app descriptors that
        // the server receives alongside the login.
        HashMap<String, String> map = new HashMap<>();
        map.put("AccessToken", accessToken);
        map.put("platform", "android");
        map.put("from", "androidapp");
        map.put("market", App.channelName);
        map.put("projecttype", "3");
        //设备信息
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("uuid", App.getDeviceId(context));
        // Produces "Android " followed by the OS release string; mobiletype is brand and model
        // joined by a space.
        String systemVersion = String.format("Android %s", android.os.Build.VERSION.RELEASE);
        map.put("mobiletype", String.format("%s %s", Build.BRAND, android.os.Build.MODEL));
        map.put("mobileos", systemVersion);
        map.put("resolution", CommonParamsUtil.getResolution(context));
        map.put("networkmode", CommonParamsUtil.getNetworkMode(context));
        map.put("app_name", context.getString(R.string.app_name));
        PackageManager packageManager = context.getPackageManager();
        // Fallback used when the package lookup throws; the exception is only printed.
        String versionName = "1.0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("app_version", versionName);
        // The build value is the text after the last dot, e.g. "2.5.17" gives "17"; with no dot,
        // lastIndexOf returns -1 and the whole name is sent.
        map.put("app_build", versionName.substring(versionName.lastIndexOf(".") + 1));

        // 登录请求
        activity.showLoading(true);
        HttpRequestUtil.sendRequest(context, this.getClass().getSimpleName(),
                (App.apiHost + "/userInfo/getLocalMobileAndRegister"), "【登录_注册】本机号码一键登录或注册", map, response -> {
                    activity.dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.getInt("errcode");
                        // errcode 0 means success: the whole response is parsed as an Account and
                        // stored, then read back through App.loadAccount.
                        if (errcode == 0) {
                            Account acc = new Gson().fromJson(json.toString(), Account.class);
                            App.saveAccount(context, acc);
                            Account account = App.loadAccount(context);
                            if ("1".equals(account.getIsNewRegister())) {

                            }
                            int isBindWx = json.optInt("isBindWx");
                            //关闭一键登录页面
                            quitAuthPage();
                            saveAccountAndEnter(json.toString(), activity.uiHandler, context);
                        } else {
                            // A server error shows the server's message, then showLoginFallback
                            // shows its own generic toast as well.
                            String errmsg = json.optString("errmsg");
                            ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                            showLoginFallback();
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON, or has no errcode, is only printed;
                        // no toast appears, and the dialog was already dismissed at the top of the
                        // callback.
                        e.printStackTrace();
                    }
                }, error -> {
                    // Network failure: generic network-error toast followed by the fallback
                    // prompt.
                    activity.dismissLoadingDialog();
                    activity.toastResource(com.prisavan_health.R.string.network_error);
                    showLoginFallback();
                });
    }

    /**
     * 初始化验证组件实例
     */
    private void initAuthHelper() {
        // Without an activity nothing is set up, so authHelper and tokenListener stay null, and
        // startOneKeyLogin's null check sends callers to the fallback.
        if (activity == null) {
            AppLogger.logError("VolleyHttpUtil", "baseActivity is null，一键登录参数错误---------");
            return;
        }
        //step1：初始化SDK
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenFailed(String ret) {
                // Failure path: parse the SDK result, hide the SDK's loading state and pass the
                // code and message to the onLoginError hook.
                AppLogger.logInfo("VolleyHttpUtil", "onTokenFailed 一键登录失败返回结果 ret:" + ret);
                activity.dismissLoadingDialog();
                if (loginBusy == true) {
                    return;
                }
                TokenRet tokenRet = null;
                try {
                    // If parsing throws, tokenRet stays null and onLoginError is not called.
                    tokenRet = JSON.parseObject(ret, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authHelper.hideLoginLoading();
                if (tokenRet != null) {
                    onLoginError(tokenRet.getCode(), tokenRet.getMsg());
                }
            }

            @Override
            public void onTokenSuccess(String ret) {
                // token 获取成功或预拉起中
                AppLogger.logInfo("VolleyHttpUtil", "onTokenSuccess");
                // All success results, including ones that carry no token yet, go to
                // handleTokenResult, which decides what to do with them.
                handleTokenResult(ret);
            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener);
        //step2 初始化SDK密钥
        authHelper.setAuthSDKInfo(context.getString(com.prisavan_health.R.string.ali_pass_word));
        //step3 初始化日志设置
        authHelper.getReporter().setLoggerEnable(true);
        //step4 加速拉起授权页
        authHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            @Override
            public void onTokenFailed(String vendor, String ret) {
                // 状态预获取
                AppLogger.logInfo("VolleyHttpUtil", "accelerateLoginPage--onTokenFailed:" + vendor + ",ret：" + ret);
                preLoginSucceeded = false;
                // 可根据业务情况定制逻辑
                onPreLoginFailed(vendor, ret);
            }

            @Override
            public void onTokenSuccess(String vendor) {
                // 状态预获取
                AppLogger.logInfo("VolleyHttpUtil", "accelerateLoginPage--onTokenSuccess:" + vendor);
                preLoginSucceeded = true;
                // 可根据业务情况定制逻辑
                onPreLoginSucceeded(vendor);
            }
        });
        // step5 自定义页面元素
        configureAuthUi();
    }

    /**
     * 点击一键登录
     */
    public void startOneKeyLogin() {
        // Checks that the SDK reports a usable environment; if it does not, or if init was
        // skipped, the user is told to log in another way.
        if (authHelper != null && authHelper.checkEnvAvailable()) {
            // 重新设置监听
            authHelper.setAuthListener(tokenListener);
            // The result arrives asynchronously through tokenListener's onTokenSuccess or
            // onTokenFailed.
            authHelper.getLoginToken(context, 3000);
        } else {
            showLoginFallback();
        }
    }

    /**
     * 获取失败时，提示用户使用其他方式登录
     */
    public void showLoginFallback() {
        // Also dismisses the loading dialog, so callers on error paths do not have to do it
        // themselves.
        ToastUtils.makeText(context, "获取营业商信息失败，请尝试其他方式登录！", Toast.LENGTH_SHORT).show();
        activity.dismissLoadingDialog();
    }

    /**
     * 根据获取到的 token 判断，登录流程
     *
     * @param ret 获取 token 的返回结果
     */
    public void handleTokenResult(String ret) {
        // Parses the SDK result; a parse failure leaves tokenRet null.
        activity.dismissLoadingDialog();
        TokenRet tokenRet = null;
        try {
            tokenRet = JSON.parseObject(ret, TokenRet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result that could not be parsed, or whose code is "600001", is ignored here: no token
        // is stored and the auth page stays open.
        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
            token = tokenRet.getToken();
            // 关闭loading
            authHelper.hideLoginLoading();
            // A result with no token ends in the fallback prompt; otherwise the token stays in the
            // field for a possible loginByAccessToken later.
            if (TextUtils.isEmpty(token)) {
                showLoginFallback();
            } else {
                // Posted to the UI thread because loginByUuid shows a loading dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginByUuid();
                    }
                });
            }
        }
    }

    /**
     * uuid一键登录
     */
    public void loginByUuid() {
        // Sends no token, only the fixed project values plus the common device parameters; the
        // server identifies the user from these.
        HashMap<String, String> map = new HashMap<>();
        map.put("projecttype", "3");
        map.put("from", "androidapp");

        // 自带通用固定参数
        map.putAll(CommonParamsUtil.getCommonParams(context));

        activity.showLoading(true);
        HttpRequestUtil.sendRequest(context, this.getClass().getSimpleName(),
                (App.apiHost + "/userInfo/getLocalMobileAndRegisterByUuid"), "【登录_注册】根据uuid一键登录或注册", map, response -> {
                    activity.dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.getInt("errcode");
                        // errcode 0 and a complete account: sign in directly. If uid or sessionid
                        // is missing, fall back to the token login; the partial account has
                        // already been saved by then.
                        if (errcode == 0) {
                            Account acc = new Gson().fromJson(json.toString(), Account.class);
                            App.saveAccount(context, acc);
                            if (acc == null || acc.getUid() == null || acc.getSessionid() == null) {
                                // 一键登录
                                loginByAccessToken(token);
                                return;
                            }
                            int isBindWx = json.optInt("isBindWx");
                            //关闭一键登录页面
                            quitAuthPage();
                            // Same finishing steps as loginByAccessToken: close the SDK page, then
                            // store the account and continue.
                            saveAccountAndEnter(json.toString(), activity.uiHandler, context);
                        } else if (errcode == 30001) {
                            // 一键登录
                            loginByAccessToken(token);
                        } else {
                            // Any other errcode shows the server message and the fallback prompt.
                            String errmsg = json.optString("errmsg");
                            ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                            showLoginFallback();
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed; no retry and no toast follow.
                        e.printStackTrace();
                    }
                }, error -> {
                    activity.dismissLoadingDialog();
                    activity.toastResource(com.prisavan_health.R.string.network_error);
                    showLoginFallback();
                });
    }

    //关闭一键登录页
    public void quitAuthPage() {
        // The SDK page is closed on the UI thread, because this is called from network callbacks.
        activity.runOnUiThread(() -> authHelper.quitLoginPage());
    }

    /**
     * Parses the raw response again, stores the account in App and writes the login state and
     * credentials to CipherSharedPreferences. The raw response is kept under "app_account". It
     * then opens subject selection through ShortMessageLoginActivity.
     */
    private void saveAccountAndEnter(String responseString, Handler uiHandler, Context context) {
        Account account = new Gson().fromJson(responseString, Account.class);
        CipherSharedPreferences preferences = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
        CipherSharedPreferences.CipherEditor editor = preferences.edit();
        editor.putBoolean("login_state", true);
        App.saveAccount(context, account);
        // App.isPaused is reset first, so "isTryLogin" is always written as false.
        App.isPaused = false;
        editor.putBoolean("isTryLogin", App.isPaused);
        editor.putString("app_account", responseString);
        editor.putString("account_user", account.getUsername());
        editor.putString("account_pwd", account.getPwd());
        editor.putString("sessionid", account.getSessionid());
        editor.putString("isNewRegister", account.getIsNewRegister()); // 1是新注册
        // The null check comes first because getIsNewRegister can be null; only the exact string
        // "1" sets "userSaleInfo".
        if (account.getIsNewRegister() != null && account.getIsNewRegister().equals("1")) {
            editor.putBoolean("userSaleInfo", true);
        }
        editor.apply();
        // Navigation starts after apply() has queued the writes.
        ShortMessageLoginActivity.openSubjectSelection(context, uiHandler);
    }

    /**
     * 当accelerateLoginPage 的 onTokenFailed时
     */
    public void onPreLoginFailed(String vendor, String ret) {

    }

    /**
     * 当accelerateLoginPage 的 onTokenSuccess时
     */
    public void onPreLoginSucceeded(String vendor) {

    }

    /**
     * Empty hook that onTokenFailed calls with the parsed code and message; the class is not
     * final, so a subclass can override it.
     */
    public void onLoginError(String code, String msg) {

    }

    /**
     * 设置授权页配置
     */
    private void configureAuthUi() {
        // Clears earlier custom XML and view registrations before the ones below are added.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        //自定义授权页面样式
        int orientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Both agreement URLs get a type number picked by the first package check that matches, in
        // this order: 2, 3, 4, 5, and 1 when none matches. For example, when only isHealthPackageU
        // is true, the URL ends "/getRegisterAgreement?type=4".
        StringBuilder agreementUrl = new StringBuilder(App.apiHost);
        StringBuilder privacyUrl = new StringBuilder(App.apiHost);
        agreementUrl.append("/userInfo/getRegisterAgreement?type=");
        privacyUrl.append("/userInfo/getPrivacyAgreement?type=");
        if (MainActivity.isSupportedPackage()) {
            agreementUrl.append("2");
            privacyUrl.append("2");
        } else if (MainActivity.isHealthPackageS()) {
            agreementUrl.append("3");
            privacyUrl.append("3");
        } else if (MainActivity.isHealthPackageU()) {
            agreementUrl.append("4");
            privacyUrl.append("4");
        } else if (MainActivity.isHealthPackageT()) {
            agreementUrl.append("5");
            privacyUrl.append("5");
        } else {
            agreementUrl.append("1");
            privacyUrl.append("1");
        }
        // Only the privacy URL gets the app name, URL-encoded twice: a space becomes "+" and then
        // "%2B". If encoding throws, the error is logged and the URL ends in a bare "&appname=".
        try {
            privacyUrl.append("&appname=");
            privacyUrl.append(URLEncoder.encode(URLEncoder.encode(context.getResources().getString(R.string.app_name), "UTF-8"), "UTF-8"));
        } catch (Exception e) {
            AppLogger.logError("LoginAuthUtil", e.getMessage());
        }
        // First page style, with 「」 brackets and the switch-account link hidden.
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                //设置导航栏返回键的icon路径，icon文件放在 drawable 目录下
                .setNavReturnImgPath("toback")
                //设置一键登录的图片路径，icon文件放在 drawable 目录下
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                //设置一键登陆按钮的边距
                .setLogBtnMarginLeftAndRight(68)

                .setNumFieldOffsetY(160)
                .setSloganOffsetY(236)
                .setSloganTextSize(14)
                .setLogBtnHeight(45)
                .setLogBtnWidth(220)

                .setNumberColor(ContextCompat.getColor(context, com.prisavan_health.R.color.g222222))
                .setLogBtnTextSize(17)
                .setNumberSize(24)
                .setStatusBarColor(Color.TRANSPARENT)
                .setNavColor(ContextCompat.getColor(context, com.prisavan_health.R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                //设置协议相关的
                .setCheckboxHidden(false)
                //设置隐私页选择框选中时图标路径
                .setCheckedImgPath("login_xieyi_high")
                //设置隐私页选择框未选中时图标路径
                .setUncheckedImgPath("login_xieyi_normal")
                .setPrivacyMargin(68)
                //设置CheckBox文字之前的文字
                .setPrivacyBefore("登录即代表同意")
                .setPrivacyOffsetY(342)
                .setVendorPrivacyPrefix("『")
                .setVendorPrivacySuffix("』")
                .setAppPrivacyOne("「用户协议」",agreementUrl.toString())

                .setAppPrivacyTwo("「隐私政策」", privacyUrl.toString())
                .setAppPrivacyColor(ContextCompat.getColor(context, com.prisavan_health.R.color.g222222), ContextCompat.getColor(context, com.prisavan_health.R.color.theme_bar_title))
                .setLogoImgPath("applog")
                .setScreenOrientation(orientation)
                .setSwitchAccHidden(true)
                .create();
        // Registers a custom body view under the id "switchch_acc_tv"; a click on it closes the
        // SDK login page.
        authHelper.addAuthRegistViewConfig("switchch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        authHelper.quitLoginPage();
                    }
                })
                .build()
        );
        // The configuration passed to setAuthUIConfig below: 《》 brackets, a visible "其他方式登录"
        // switch-account text, and the same agreement URLs.
        uiConfig = new AuthUIConfig.Builder()

                .setAppPrivacyOne("《用户协议》", agreementUrl.toString())
                .setAppPrivacyTwo("《隐私政策》", privacyUrl.toString())
                .setAppPrivacyColor(ContextCompat.getColor(context, com.prisavan_health.R.color.g222222), ContextCompat.getColor(context, com.prisavan_health.R.color.theme_bar_title))
                .setCheckboxHidden(false)
                .setCheckedImgPath("login_xieyi_high")
                .setUncheckedImgPath("login_xieyi_normal")

                .setNavReturnImgPath("toback")
                .setPrivacyMargin(68)
                .setPrivacyBefore("登录即代表同意")
                //设置一键登录的图片路径，icon文件放在 drawable 目录下
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                //设置一键登陆按钮的边距
                .setLogBtnMarginLeftAndRight(68)
                .setPrivacyOffsetY_B(32)
                .setLogBtnHeight(60)
                //设置slogan 字符串
                .setSloganText("")
                .setNumFieldOffsetY(160)
                .setSloganOffsetY(250)
                .setSloganTextSize(14)
                //自定义切换登录方式
                .setSwitchAccTextColor(Color.parseColor("#bbbbbb"))
                .setSwitchAccText("其他方式登录")
                .setLogBtnHeight(45)
                .setLogBtnWidth(220)
                .setSwitchAccTextSize(13)
                .setSwitchAccTextColor(ContextCompat.getColor(context, com.prisavan_health.R.color.g222222))
                .setNumberColor(ContextCompat.getColor(context, com.prisavan_health.R.color.g222222))
                .setLogBtnTextSize(17)
                .setNumberSize(24)
                .setStatusBarColor(Color.TRANSPARENT)
                .setNavColor(ContextCompat.getColor(context, com.prisavan_health.R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("applog")
                .setScreenOrientation(orientation)
                .create();
        // Applies the page style to the SDK; it takes effect on the authorization page that
        // getLoginToken opens.
        authHelper.setAuthUIConfig(uiConfig);
    }
}
