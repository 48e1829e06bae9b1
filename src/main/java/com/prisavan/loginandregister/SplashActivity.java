/*
 * Runs the launch screen: it loads saved login state, may fetch client settings and an opening
 * banner, then picks a login path and opens the ad page, the main screen or the login-mode
 * chooser. On a repeat launch onCreate first calls /userInfo/getClientInfo and races it against a
 * 3-second timeout message; on a first launch it goes straight to initAndRoute. initAndRoute loads
 * the encrypted preferences into fields that later steps read, then requests ads when a course
 * category is saved, or else goes to the network check. With a network, a one-second delay posts
 * message 0 to handleViewIntent, which logs in by password, refreshes a saved session, or sends
 * message 2 to open the ad page in "login" mode. Navigation ends in openAdvertisement, whose
 * adShown flag lets only the first request start the next screen.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.SelectionHolder;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.gtpush.NotificationReceiver;
import com.prisavan.model.Md5Utils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import studyrecord.StudyRecordManager;

//启动页

public class SplashActivity extends BaseActivity {
    /**
     * Unnamed encrypted preference store for login state, saved account and category JSON;
     * assigned in onCreate and again in initAndRoute, and read later by handleViewIntent and
     * handleLoginResponse.
     */
    private CipherSharedPreferences prefs;
    /**
     * Saved account JSON from "app_account", loaded in initAndRoute; null when none was stored,
     * and the session and offline paths parse it back into an Account.
     */
    private String accountJson;
    /**
     * Saved HomeSelectCourse JSON from "App_category"; in initAndRoute its presence decides
     * whether ads are requested before the network check.
     */
    private String categoryJson;
    // 首次打开app
    private boolean firstOpen = false;
    /**
     * Course data parsed from categoryJson; when no default course is saved, loadAdList and
     * fetchUserInfo use the id of its first course.
     */
    private HomeSelectCourse homeCourse;
    /**
     * Copied from "isTryLogin"; when true initAndRoute turns App.tryLoginMode on, and this class
     * only ever sets that flag to true.
     */
    boolean tryLogin;
    /**
     * Account built from a successful password login reply; handleUserInfo adds profile fields and
     * saves it, and fetchUserInfo sends its session id and uid.
     */
    private Account account = new Account();
    /**
     * Value of "login_state" when initAndRoute ran; both offline dialogs use it to choose between
     * the main screen and the login-mode chooser.
     */
    private boolean loggedIn;
    /**
     * Set by whichever of the client-info reply, its error or the 1001 timeout comes first, so
     * initAndRoute runs once for that race.
     */
    private boolean loginDone = false;

    /**
     * Banner data from a successful ad request; stays null when the request failed, returned a
     * non-zero errcode or was not made, and is passed to the ad page as JSON in every case.
     */
    private com.prisavan.bean.ADMData adData;

    /**
     * Dispatches launch steps on the thread that created the activity: 0 follows the one-second
     * delay, 1 and 3 open the ad page in "main" mode and start course selection, 2 opens the ad
     * page in "login" mode, and 1001 is the client-info timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleViewIntent();
                    break;
                case 1:
                    openAdvertisement("main", null);
                    break;
                case 2:
                    openAdvertisement("login", null);
                    break;
                case 3:
                    openSubjectSelect();
                    break;
                //如果登录完成，就不需要再执行
                case 1001:
                    // The timeout message is sent even when the request has already answered; the
                    // flag turns it into a no-op then, and makes a later reply a no-op if the
                    // timeout wins. Its fallback matches the request error path: log upload and
                    // API gateway off.
                    if (!loginDone) {
                        loginDone = true;
                        // dialog消失
                        dismissLoadingDialog();
                        App.uploadLogEnabled = false;
                        App.useApiGateway = false;
                        initAndRoute();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startSplashDelay() {
        // Waits one second off the main thread, then posts message 0 so handleViewIntent runs on
        // the handler's thread; an interrupt only shortens the wait.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }).start();
    }


    /**
     * Shown when the session refresh request fails. Confirm with a saved login restores the
     * account and courses from the JSON loaded in initAndRoute and opens MainActivity, without the
     * offlineTag extra that checkNetworkAndProceed adds; without a login it opens
     * ChooseLoginModeActivity. Cancel calls App.finishAllActivities and exits the process.
     */
    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTwoButtonDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, view) -> {
                    if (loggedIn) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        Account account = new Gson().fromJson(accountJson, Account.class);
                        homeCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                        App.saveAccount(activityContext, account);
                        App.getInstance().homeCourses = homeCourse;
                        // Checks for an empty list as well, so firstCourse is set only when at
                        // least one course exists.
                        if (homeCourse != null && homeCourse.getCourseList() != null && homeCourse.getCourseList().size() > 0) {
                            App.getInstance().firstCourse = homeCourse.getCourseList().get(0);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        // 进入引导页
                        Intent intent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, getString(R.string.app_cancel), (dialog, view) -> {
                    // 取消按钮
                    App.finishAllActivities(); // 关闭所有已打开的界面
                    ProcessKiller.exitApp();
                });
            }
        });
    }

    private void openSubjectSelect() {
        // Requests the course list for exam id "1414", passing uiHandler so results can come back
        // as messages; onHandlerMessage handles 0x720, which carries a HomeSelectCourse.
        SelectSubjectActivity.fetchCoursesByExamId(activityContext, uiHandler, "1414");
    }

    /**
     * Check before the login decision. Without a network it offers offline mode at once; with one
     * it starts the one-second delay that leads to handleViewIntent. Reads loggedIn, accountJson
     * and categoryJson, so initAndRoute must have run first.
     */
    private void checkNetworkAndProceed() {
        //判断无网登录部分
        if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
            showTwoButtonDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), (dialog, view) -> {
                if (loggedIn) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Marks the main screen as opened offline; the dialog in showOfflineDialog
                    // does not add this extra.
                    intent.putExtra("offlineTag", true);
                    Account account = new Gson().fromJson(accountJson, Account.class);
                    homeCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                    App.saveAccount(activityContext, account);
                    if (homeCourse != null) {
                        // Covers a null or empty course list: get(0) throws, the exception is
                        // dropped, homeCourses keeps the value just set and firstCourse keeps its
                        // earlier value.
                        try {
                            App.getInstance().homeCourses = homeCourse;
                            App.getInstance().firstCourse = homeCourse.getCourseList().get(0);
                        } catch (Exception ex) {
                        }
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, ChooseLoginModeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, getString(R.string.app_cancel), (dialog, view) -> {
                // 取消按钮
                App.finishAllActivities(); // 关闭所有已打开的界面
                ProcessKiller.exitApp();
            });
        } else {
            startSplashDelay();
        }
    }

    /**
     * Loads launch state from the encrypted preferences and chooses the next step. firstOpen still
     * holds the value read in onCreate here, so App.initApp runs for a logged-in user or a repeat
     * launch before the fields are re-read. Push extras are parsed before any navigation, so a
     * pending push jump is registered before the next screen opens.
     */
    private void initAndRoute() {
        // 显示logo
        boolean withId = MainActivity.isSupportedPackage();
        // The logo keeps the layout's default visibility unless MainActivity.isSupportedPackage
        // returns true.
        if (withId) {
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("login_state", false);
        if (loggedIn || !firstOpen) {
            App.getInstance().initApp();
        }
        //解析推送跳转参数
        Intent mintent = getIntent();
        parseIntentParams(mintent);
        CipherSharedPreferences.CipherEditor edit = prefs.edit();
        edit.putBoolean("float_btn_chapter_close", true);
        edit.apply();
        accountJson = prefs.getString("app_account", null);
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        categoryJson = prefs.getString("App_category", null);
        tryLogin = prefs.getBoolean("isTryLogin", false);
        CipherSharedPreferences.CipherEditor edit1 = prefs.edit();
        edit1.putBoolean("isOpenApp", true);
        edit1.apply();
        if (tryLogin) {
            App.tryLoginMode = true;
        }
        // Gson returns null for a null JSON string, so with no saved category the flow skips the
        // ad request and goes straight to the network check.
        homeCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
        if (homeCourse != null) {
            // 只有在有课程信息的情况下才获取广告
            loadAdList("" + homeCourse.getCategoryId(), "1");
        } else {
            // 没有课程信息则检查网络后继续
            checkNetworkAndProceed();
        }
    }

    /**
     * Fetches client IP and the log-upload and API-gateway switches before routing on a repeat
     * launch. Reply, error and the 1001 timeout all end in initAndRoute, but loginDone lets only
     * the first through. Example: a reply arriving at 5 s is dropped because the timeout already
     * routed at 3 s with both switches off.
     */
    private void fetchClientInfo() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("market", App.market);
        // loading dialog
        showLoading(false);
        // 添加超时机制，3秒后如果没有响应就继续流程
        handler.sendEmptyMessageDelayed(1001, 3000);
        HttpRequestUtil.sendRequest(activityContext, "SplashActivity", App.baseUrl + "/userInfo/getClientInfo", "获取请求ip信息", paramsMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loginDone) {
                            return;
                        }
                        loginDone = true;
                        // dialog消失
                        dismissLoadingDialog();
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Every key is optional: a missing isuploadlog or useapigateway turns
                            // that switch off, while a missing clientip, interval or upload URL
                            // leaves the previous App value in place.
                            if (jo.has("clientip")) {
                                App.clientIp = jo.optString("clientip");
                            }
                            if (jo.has("isuploadlog")) {
                                App.uploadLogEnabled = jo.optBoolean("isuploadlog");
                            } else {
                                App.uploadLogEnabled = false;
                            }
                            // 获取日志上传间隔时间配置（秒）
                            if (jo.has("uploadlog_timespan_second")) {
                                App.getInstance().logIntervalSeconds = jo.optInt("uploadlog_timespan_second");
                            }
                            // 读取是否使用API网关的开关
                            if (jo.has("useapigateway")) {
                                App.useApiGateway = jo.optBoolean("useapigateway");
                            } else {
                                App.useApiGateway = false;
                            }
                            // 远程日志上传地址
                            if (jo.has("uploadlogurl")) {
                                App.uploadLogUrl = jo.optString("uploadlogurl");
                            }
                            initAndRoute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that does not parse falls back to the same defaults as a
                            // request error.
                            App.uploadLogEnabled = false;
                            App.useApiGateway = false;
                            initAndRoute();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loginDone) {
                            return;
                        }
                        loginDone = true;
                        // dialog消失
                        dismissLoadingDialog();
                        // 出现异常，关闭日志上传及API网关开关
                        App.uploadLogEnabled = false;
                        App.useApiGateway = false;
                        initAndRoute();
                    }
                });
    }

    /**
     * Sets the selected tab index before the base onCreate, then branches on "isFirstOpen", which
     * reads true when never written: a first launch routes at once with no loading dialog, later
     * launches fetch client info first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启动欢迎界面初始化选中的Tab
        SelectionHolder.getInstance().setSelectedIndex(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        if (firstOpen) {
            initAndRoute();
        } else {
            // loading dialog
            fetchClientInfo();
        }
    }

    /**
     * Handles the /userInfo/applogin reply. With errcode 0 the whole reply becomes the Account,
     * login state, auto-login flag and session id are saved, the profile request starts and course
     * selection follows without waiting for it. Any other errcode shows errmsg and opens the ad
     * page in "login" mode.
     */
    private void handleLoginResponse(String response) {
        dismissLoadingDialog();
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.getInt("errcode") == 0) {
                account = new Gson().fromJson(jo.toString(), Account.class);
                CipherSharedPreferences.CipherEditor edit = prefs.edit();
                edit.putBoolean("login_state", true);
                // Can start before apply below because the request takes the session id and uid
                // from the account field, not from the editor.
                fetchUserInfo(); // 获取个人资料
                edit.putString("autologin", "1");
                edit.putString("sessionid", account.getSessionid());
                edit.apply();
                openSubjectSelect();
            } else {
                String msg = jo.optString("errmsg");
                ToastUtils.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 请求成功的结果
    private void handleUserInfo(final String response) {
        // Applies a /userInfo/findUserInfo reply to the account field on the UI thread and saves
        // it; a non-zero errcode leaves the saved account as it was.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(response);
                    int errCode = jo.optInt("errcode");
                    if (errCode == 0) {
                        JSONObject jo2 = jo.optJSONObject("userInfo");
                        String nickName = jo2.optString("nickName");
                        String sex = jo2.optString("sex");
                        String icon = jo2.optString("icon");
                        String level = jo2.optString("level", "");
                        String validay = jo2.optString("validay", "");
                        String address = jo2.optString("address", "");
                        String newAddress = jo2.optString("newAddress", "");
                        // An empty nickname becomes "考友" plus the last six characters of the saved
                        // uid, or the whole uid when it has six or fewer. Example: uid
                        // "1234567890" gives "考友567890"; uid "4321" gives "考友4321".
                        if (TextUtils.isEmpty(nickName)) {
                            if (App.loadAccount(activityContext).getUid().length() > 6) {
                                nickName = "考友" + App.loadAccount(activityContext).getUid().substring(App.loadAccount(activityContext).getUid().length() - 6);
                            } else {
                                nickName = "考友" + App.loadAccount(activityContext).getUid();
                            }
                        }
                        account.setNickname(nickName);
                        account.setSex(sex);
                        account.setIcon(icon);
                        account.setLevel(level);
                        account.setValiday(validay);
                        account.setAddress(address);
                        account.setNewAddress(newAddress);
                        String cardType = jo2.optString("cardType", "");
                        account.setCardType(cardType);
                        App.saveAccount(activityContext, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * errcode 0 means the session was extended, so course selection starts; any other code opens
     * the ad page in "login" mode.
     */
    private void handleSessionRefresh(String response) {
        try {
            // 如果延长会话有效期成功，应该打开界面
            JSONObject jo = new JSONObject(response);
            int errCode = jo.optInt("errcode");
            if (errCode == 0) {
                AppLogger.logInfo("启动页", "刷新会话有效期成功");
                openSubjectSelect();
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新会话过期时间
     *
     * @param sessionid 用户会话id
     */
    public void refreshSession(String sessionid) {
        // Posts the session id to /userInfo/refreshSession; a network error offers offline mode
        // through showOfflineDialog rather than going to the login page.
        Map<String, String> paramsMap = new HashMap<>(16);
        paramsMap.put("sessionid", sessionid);
        paramsMap.put("from", "androidapp");
        SplashActivity activity = this;
        HttpRequestUtil.sendRequest(activityContext, "SplashActivity", App.baseUrl + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期", paramsMap, response -> activity.handleSessionRefresh(response), error -> showOfflineDialog());
    }


    /**
     * 处理启动页意图
     */
    protected void handleViewIntent() {
        // Checks saved state in this order: password credentials with no session id, then the
        // "weixinlogin" flag, then a saved session with account JSON; anything else opens the ad
        // page in "login" mode.
        boolean login_state = prefs.getBoolean("login_state", false);
        boolean weixinLogin = prefs.getBoolean("weixinlogin", false);
        String account_user = prefs.getString("account_user", null);
        String account_pwd = prefs.getString("account_pwd", null);
        //会话id
        String sessionid = prefs.getString("sessionid", null);
        // Taken only when no session id is saved; with one, the later branches refresh the session
        // instead of logging in again.
        if (login_state && account_user != null && account_pwd != null && sessionid == null) { // 短信登录、账号密码登录
            // 有登陸痕跡，自動登陸
            try {
                // 此时为自帐号密码登录
                // 修改为自动登录
                CipherSharedPreferences.CipherEditor edit = prefs.edit();
                edit.putString("autologin", "1");
                // commit writes synchronously, so the flag is stored before the login request
                // starts.
                edit.commit();
                // The stored password is decrypted here and hashed with MD5 in loginWithPassword
                // before sending; an exception from decryption is caught and logged.
                loginWithPassword(account_user, CryptoUtils.decrypt(account_pwd, "<PASSWORD_DECRYPT_KEY>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (login_state && weixinLogin) { // 微信登录
            if (sessionid != null) {
                Account account = new Gson().fromJson(accountJson, Account.class);
                App.saveAccount(activityContext, account);
                CipherSharedPreferences.CipherEditor edit = prefs.edit();
                edit.putString("autologin", "1");
                edit.putBoolean("login_state", true);
                edit.apply();
                refreshSession(sessionid);
            } else {
                // Sent from a new thread, but the handler still processes message 2 on its own
                // thread.
                new Thread(() -> handler.sendEmptyMessage(2)).start();
            }
        } else if (login_state && sessionid != null && accountJson != null) {
            Account account = new Gson().fromJson(accountJson, Account.class);
            App.saveAccount(activityContext, account);
            CipherSharedPreferences.CipherEditor edit = prefs.edit();
            edit.putString("autologin", "1");
            edit.putBoolean("login_state", true);
            edit.apply();
            refreshSession(sessionid);
        } else {
            // 进入登录流程
            new Thread(() -> handler.sendEmptyMessage(2)).start();
        }
    }

    /**
     * 读取本地保存的clientId
     *
     */
    public String readClientId() {
        // Reads the whole private file clientId.txt as one string in the platform default charset;
        // any failure, including a missing file, is logged and returns an empty string.
        String s = "";
        try {
            FileInputStream fis = openFileInput("clientId.txt");
            // available() is used as the file size, so the buffer is sized from it and filled by a
            // single read.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            s = new String(buffer);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 用户信息
     */
    public void fetchUserInfo() {
        // Per-user preferences named from the uid of the account saved in App, not from the
        // account field.
        CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE);
        String firstCourseId = "";

        // A saved default course is used first, then the first course of homeCourse; with neither,
        // the courseId parameter is left out.
        String default_course = prefs.getString("default_course", "");
        if (!TextUtils.isEmpty(default_course)) {
            //获取默认考试
            HomeSelectCourse.CourseListBean courseListBean = (new Gson()).fromJson(default_course, HomeSelectCourse.CourseListBean.class);
            firstCourseId = courseListBean.getId();

        } else {
            //更新考试
            if (homeCourse != null) {
                if (homeCourse.getCourseList() != null && homeCourse.getCourseList().size() > 0) {
                    firstCourseId = homeCourse.getCourseList().get(0).getId();
                }
            }
        }
        Map<String, String> paramsMap = new HashMap<>(16);
        paramsMap.put("sessionid", account.getSessionid());
        paramsMap.put("uid", account.getUid());
        paramsMap.put("market", App.market);
        if (!TextUtils.isEmpty(firstCourseId)) {
            paramsMap.put("courseId", firstCourseId);
        }
        //标识主题
        paramsMap.put("appId", appKey);
        SplashActivity activity = this;
        HttpRequestUtil.sendRequest(activityContext, "SplashActivity", App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料", paramsMap, response -> activity.handleUserInfo(response), error -> runOnUiThread(new SplashJumpTask(this)));
    }

    /**
     * app密码登陆
     *
     * @param user
     * @param pwd
     */
    private void loginWithPassword(String user, String pwd) {
        // Sends the password as an MD5 hash with type "1" plus the common parameters; the loading
        // dialog stays up until handleLoginResponse dismisses it. On error a SplashInitTask runs
        // on the UI thread.
        Map<String, String> paramsMap = new HashMap<>(16);
        paramsMap.put("market", App.market);
        paramsMap.put("user", user);
        paramsMap.put("pwd", Md5Utils.md5(pwd));
        paramsMap.put("type", "1"); // 1为账号密码登录
        paramsMap.put("from", "androidapp");
        // 参数
        Map<String, String> asMap = CommonParamsUtil.getCommonParams(this);
        paramsMap.putAll(asMap);
        showLoading(false);
        SplashActivity activity = this;
        HttpRequestUtil.sendRequest(activityContext, "SplashActivity", App.baseUrl + "/userInfo/applogin", "【登录_注册】app密码登录", paramsMap, response -> activity.handleLoginResponse(response), error -> runOnUiThread(new SplashInitTask(this)));
    }

    /**
     * 解析意图参数
     *
     * @param intent 包含参数的Intent对象
     * @return JumpParam 解析后的跳转参数对象
     */
    private JumpParam parseIntentParams(Intent intent) {
        // Turns push and link extras from the launching intent into a JumpParam and, for a usable
        // pageId, hands it to StudyRecordManager as a pending jump. A null intent returns null
        // with no side effects.
        if (null != intent) {
            JumpParam param = new JumpParam();
            // 参数
            String taskid = intent.getStringExtra("gttask");
            String actionid = intent.getStringExtra("gtaction");
            // The feedback key is the MD5 of the task id followed by the push client id; a missing
            // task id adds the text "null" through string concatenation.
            String sign = taskid + PushManager.getInstance().getClientid(activityContext);
            // feedback
            if (actionid != null) {
                String key = Md5Utils.md5(sign);
                // gtaction must be a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise.
                int value = Integer.parseInt(actionid);
                PushManager.getInstance().sendFeedbackMessage(activityContext, taskid, key, value);
            }
            // 栏目id
            String pageId = intent.getStringExtra("pageId");
            // 链接url
            String link = intent.getStringExtra("link");
            // 模板id
            param.setModuleId(intent.getStringExtra("moduleId"));
            // 栏目id
            param.setPageId(pageId);
            // 链接url
            param.setLink(link);
            //小程序路径
            param.setMinProgramPath(intent.getStringExtra("minProgramPath"));
            // 是否使用外部浏览器
            param.setUseBrowser(intent.getStringExtra("useBrowser"));
            // 公告id
            param.setNoticeId(intent.getStringExtra("noticeId"));
            // 套餐id
            param.setCommodityId(intent.getStringExtra("commodityId"));
            // 视频id
            param.setVideoId(intent.getStringExtra("videoId"));
            // 课程id
            param.setCourseId(intent.getStringExtra("courseId"));
            //科目id
            param.setCategoryId(intent.getStringExtra("categoryId"));
            //渠道号
            param.setChannelNumber(intent.getStringExtra("channelNumber"));
            //小程序appid
            param.setSmallProgramAppId(intent.getStringExtra("smallProgramAppId"));
            // 跳转到任意栏目
            if ("100".equals(param.getPageId())) {
                param.setAnyPage(intent.getStringExtra("anyPage"));
            }
            //个推上报消息
            String transmissionContent = intent.getStringExtra("transmissionContent");
            // A non-empty transmissionContent reports the notification open, using the id from
            // clientId.txt when CLIENT_ID is missing and empty strings for a missing task or
            // message id.
            if (!TextUtils.isEmpty(transmissionContent)) {
                param.setGtPush(transmissionContent);
                String clientId = intent.getStringExtra("CLIENT_ID");
                String msgId = intent.getStringExtra("MSG_ID");
                // 上报个推消息
                NotificationReceiver.reportNotificationOpen(activityContext, clientId == null ? readClientId() : clientId, param.getTaskId() == null ? "" : param.getTaskId(), msgId == null ? "" : msgId);
            }
            String menuId = param.getPageId();
            // An empty or "-1" page id means no jump. Ids "1" to "7" become page "1" with a fixed
            // module id that replaces any moduleId extra; other ids are kept. Example: pageId "3"
            // becomes page "1" with moduleId "11"; pageId "100" stays "100".
            if (!TextUtils.isEmpty(menuId) && !menuId.equals("-1")) {
                switch (menuId) {
                    case "1":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(17));
                        break;
                    case "2":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(133));
                        break;
                    case "3":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(11));
                        break;
                    case "4":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(20));
                        break;
                    case "5":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(293));
                        break;
                    case "6":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(31));
                        break;
                    case "7":
                        param.setPageId("1");
                        param.setModuleId(String.valueOf(5));
                        break;
                    default:
                        param.setPageId(menuId);
                        break;
                }
                App.pushJumpConsumed = false;
                StudyRecordManager.getInstance().setPendingJump(activityContext, true);
                StudyRecordManager.getInstance().handleJump(activityContext, param);
            }
            return param;
        } else {
            return null;
        }
    }

    // 请求成功的结果
    private void handleAdResponse(final String response) {
        // Always ends in checkNetworkAndProceed; adData is replaced only when the reply parses
        // with errcode 0, and the reply is parsed twice, once for errcode and once into ADMData.
        dismissLoadingDialog();
        try {
            // 如果广告请求成功，保存广告数据
            JSONObject jo = new JSONObject(response);
            int errCode = jo.optInt("errcode");
            if (errCode == 0) {
                adData = new Gson().fromJson(response, com.prisavan.bean.ADMData.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 无论广告请求成功与否，都继续后续流程
        checkNetworkAndProceed();
    }

    /**
     * Course data from message 0x720 is saved under "App_category", which initAndRoute reads on
     * the next launch, then opens the ad page in "main" mode with that data; a null payload does
     * nothing.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 0x720:
                // 获取课程成功
                HomeSelectCourse homeCourse = (HomeSelectCourse) msg.obj;
                if (msg.obj != null) {
                    // 保存选中的科目分类
                    CipherSharedPreferences.CipherEditor edit = prefs.edit();
                    edit.putString("App_category", new Gson().toJson(homeCourse));
                    edit.apply();
                    // 跳转广告页
                    openAdvertisement("main", homeCourse);
                }
                break;
            default:
                super.onHandlerMessage(msg);
        }
    }

    /**
     * Requests the "openBanner" ad list for the given category, with the default or first course
     * id and the saved uid. Both the reply and an error continue to checkNetworkAndProceed, and
     * both close the loading dialog.
     */
    private void loadAdList(String categoryId, String version) {
        // 获取默认科目
        CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, "user_" + App.loadAccount(activityContext).getUid(), Context.MODE_PRIVATE);
        String firstCourseId = "";

        String default_course = prefs.getString("default_course", "");
        if (!TextUtils.isEmpty(default_course)) {
            //获取默认考试
            HomeSelectCourse.CourseListBean courseListBean = (new Gson()).fromJson(default_course, HomeSelectCourse.CourseListBean.class);
            firstCourseId = courseListBean.getId();
        } else {
            //更新考试
            if (homeCourse != null) {
                if (homeCourse.getCourseList() != null && homeCourse.getCourseList().size() > 0) {
                    firstCourseId = homeCourse.getCourseList().get(0).getId();
                }
            }
        }
        Map<String, String> paramsMap = new HashMap<>(16);
        paramsMap.put("type", "openBanner");
        paramsMap.put("market", App.market);
        paramsMap.put("categoryid", categoryId);
        // Sent as an empty string when no course is known, whereas fetchUserInfo leaves its course
        // key out.
        paramsMap.put("courseid", firstCourseId);
        paramsMap.put("uid", App.loadAccount(this).getUid());
        paramsMap.put("version", version);

        // loading dialog
        showLoading(false);
        SplashActivity activity = this;
        HttpRequestUtil.sendRequest(activityContext, "SplashActivity",
                App.baseUrl + "/userInfo/getAdList",
                "【首页】获取广告列表",
                paramsMap,
                response -> activity.handleAdResponse(response),
                error -> {
                    // 请求失败时也继续后续流程
                    checkNetworkAndProceed();
                    dismissLoadingDialog();
                }
        );
    }

    /**
     * Set by the first openAdvertisement call; later calls from the handler or onHandlerMessage
     * return without starting another activity.
     */
    private boolean adShown = false;

    // After a failed auto-login or profile request: close the loading dialog ...
    void prepareSplash() {
        dismissLoadingDialog();
    }

    // ... and go on to the ad page in "login" mode (ignored once the ad page is open).
    void jumpToNextPage() {
        // Posting to the handler, rather than calling openAdvertisement directly, runs the jump on
        // the handler's thread.
        handler.sendEmptyMessage(2);
    }

    /**
     * 打开广告页
     */
    private void openAdvertisement(String action, HomeSelectCourse courseData) {
        // 防止重复调用
        if (adShown) {
            return; // 如果已经显示过广告，直接返回
        }
        adShown = true; // 标记广告已显示

        // act tells the ad page which mode to use: "main" after course selection, "login" when no
        // login went through.
        Intent intent = new Intent(activityContext, AdvertisementOneActivity.class);
        intent.putExtra("act", action);

        // 传递课程数据（如果有）
        if (courseData != null) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(courseData));
        }

        // 传递广告数据
        intent.putExtra("banner", new Gson().toJson(adData));

        // finish removes the splash from the back stack, so pressing back from the next screen
        // does not return here.
        startActivity(intent);
        finish();
    }

}
