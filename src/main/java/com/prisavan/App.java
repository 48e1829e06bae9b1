/*
 * Holds process-wide state for the app: server hosts, a shared Volley queue and bitmap cache, the
 * signed-in account, and a list of open activities. onCreate sets the hosts, the channel, the
 * encrypted preferences and the request queue. The SDK set-up in initApp runs later, through
 * initAfterAgreement, and only once. The account is cached in memory and also stored in encrypted
 * preferences with a save time, and loadAccount accepts the stored copy for three hours. The
 * log-upload and session-refresh jobs each keep one Future in a field, so a stop call cancels what
 * the last start call scheduled.
 */
package com.prisavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baijiayun.BJYPlayerSDK;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.TencentUpgradeActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.utils.CheckOnlineTask;
import com.prisavan.utils.ActivityStack;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.LogUploader;
import com.prisavan.utils.PeriodicTask;
import com.google.gson.Gson;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import base.BaseApplication;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import gateway.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

@SuppressLint({"NewApi"})
public class App extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    public static String H5_HOST;
    public static JSONArray JSON_CONTENT_ALL;
    public static String KEY;
    public static int LOGIN_VERSION = 0;
    public static String PUSH_APP_KEY;
    // LruCache's default sizeOf counts each entry as 1, so this holds up to 100 bitmaps by count,
    // not by byte size, and evicts the least recently used one after that.
    public static final LruCache<String, Bitmap> bitmapsCache = new LruCache<>(100);
    public static boolean isAutoLogin = true;
    public static String pendingNotice;
    private static App sInstance;
    public static String userToken;
    private static Account currentAccount;
    public static CipherSharedPreferences prefs;
    public static String channelName = "a-yyb-ytku";
    public static boolean isSoundOn = true;
    public static boolean isDebugMode = false;
    public static boolean isUpdating = false;
    public static String lastError = "";
    public static boolean isPaused = false;
    public static boolean isSplashShown = true;
    public static boolean isLoggedIn = false;
    public static int lastTabIndex = -1;
    public static int lastCourseIndex = -1;
    public static int pageSize = 1;
    public static boolean isPolling = true;
    public static HashMap<String, Boolean> permissionMap = new HashMap<>();
    public ADMData adData;
    public Activity currentActivity;
    public BuyedCategory.ListBean currentBuyedCategory;
    public HomeSelectCourse.CourseListBean currentCourse;
    public HomeSelectCourse homeCourses;
    public HomeSelectCourse.CourseListBean selectedCourse;
    public TestPaperNew testPaper;
    public int logIntervalSeconds = 30;
    // Backed by the static bitmapsCache, so every ImageLoader built with this cache reads and
    // fills the same 100-entry store.
    public ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
        @Override
        public Bitmap getBitmap(String url) {
            return App.bitmapsCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            App.bitmapsCache.put(url, bitmap);
        }
    };
    public boolean isFirstStart = false;
    private boolean isBJYInited = false;
    private Future mAutoStatisticsSubscription = null;
    public static boolean isInitialized;
    public static String pendingMessage;
    public static String subjectId;
    public static BuyedCategory.ListBean currentCategory;
    public static String lastTitle = "";
    public static String lastSubtitle = "";
    public static boolean isLoading;
    public static HomeSelectCourse.CourseListBean firstCourse;
    public static RequestQueue mQueue;
    public static ImageLoader mImageLoader;
    public static String apiHost;
    public static String peHost;
    /** WeChat's sign-in service (code -> access token -> user info), a host setting like apiHost. */
    public static String wxApiHost;
    public static String deviceId = "";
    // Filled only through addActivity and emptied only through removeActivity. The finish helpers
    // below read this list and do not change it.
    private static List<Activity> destroyActivities = new ArrayList<>();
    public static boolean isLoadUrl;
    public static boolean isFirstInitApp = true;
    public static boolean isRefreshToken = false;
    public static boolean isScrollRumor = false;
    public static boolean isOpenWXSDK = false;
    public static int sUnReadCount = 0;
    public static int totalUnReadCount;
    public static boolean isRelogin = false;
    private Future scheduledThreadPool = null;
    private CheckOnlineTask mCheckOnlineTask = null;

    // Matches by exact class name, so subclasses of cls are not finished. The loop only calls
    // finish(), and the list itself is left as it is.
    public static void finishActivitiesByClass(Class cls) {
        for (Activity activity : destroyActivities) {
            if (cls.getName().equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    // Finishes every listed activity whose class name differs from cls, so all instances of cls
    // stay open.
    public static void finishOtherActivities(Class cls) {
        for (Activity activity : destroyActivities) {
            if (!activity.getClass().getName().equals(cls.getName())) {
                activity.finish();
            }
        }
    }

    // Returns true as soon as one listed activity has exactly the class cls, even if that activity
    // is already finishing.
    public static boolean isActivityOpen(Class cls) {
        for (Activity activity : destroyActivities) {
            if (cls.getName().equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    public static void finishAllActivities() {
        for (Activity activity : destroyActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        // The lifecycle callbacks are registered right after super, so activities created after
        // this point report their destruction and saved state here.
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        try {
            // Without GET_META_DATA metaData is null. The default "ytk" applies only when the key
            // is absent, replacing the field's initial value.
            channelName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BANGKAO_CHANNEL", "ytk");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The hosts are set before the alias fields below so that baseUrl, serverUrl, apiBaseUrl
        // and manageApiBaseUrl copy these values rather than null.
        apiHost = "https://api.example";
        peHost = "http://manageapi.example:8084";
        wxApiHost = "https://api.weixin.qq.com";
        baseUrl = apiHost;
        serverUrl = apiHost;
        apiBaseUrl = apiHost;
        manageApiBaseUrl = peHost;
        market = channelName;
        marketChannel = channelName;
        // prefs is created before sInstance is published, because getInstance reads prefs the
        // first time it is called.
        prefs = new CipherSharedPreferences(getApplicationContext(), null, 0);
        // The queue must exist before the ImageLoader, which takes it as its transport.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mQueue, this.imageCache);
        requestQueue = mQueue;
        imageLoader = mImageLoader;
        // getInstance dereferences sInstance, so it may only be called after this line has run in
        // onCreate.
        sInstance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        stopLogUpload();
        // Logs out of the IM SDK with no callback, so the result of the logout is not observed.
        TIMManager.getInstance().logout(null);
    }

    public static App getInstance() {
        // Restores homeCourses lazily from the "App_category" JSON. While nothing usable is
        // stored, each call parses the preferences again.
        if (EmptyChecker.isEmpty2(sInstance.homeCourses)) {
            String categoryJson = prefs.getString("App_category", null);
            if (!EmptyChecker.isEmpty2(categoryJson)) {
                sInstance.homeCourses = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                HomeSelectCourse homeSelectCourse = sInstance.homeCourses;
                // currentCourse is set to the first course only when the list has at least one
                // entry. An empty list leaves currentCourse unchanged.
                if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && sInstance.homeCourses.getCourseList().size() > 0) {
                    sInstance.currentCourse = sInstance.homeCourses.getCourseList().get(0);
                }
            }
        }
        return sInstance;
    }

    private void initHttpClient() {
        HttpClientBuilderParams httpClientBuilderParams = new HttpClientBuilderParams();
        // The app key and secret come from string resources and are passed to the gateway
        // ApiClient together with the TLS settings built below.
        httpClientBuilderParams.setAppKey(getApplicationContext().getResources().getString(com.prisavan_health.R.string.AliAPIAppKey));
        httpClientBuilderParams.setAppSecret(getApplicationContext().getResources().getString(com.prisavan_health.R.string.AliAPIAppSecret));
        try {
            // Platform default trust store and hostname check
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Takes the first trust manager that the default factory returns and uses it as the
            // X509 manager for both the SSLContext and the client.
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            httpClientBuilderParams.setSslSocketFactory(sSLContext.getSocketFactory());
            httpClientBuilderParams.setX509TrustManager(x509TrustManager);
            httpClientBuilderParams.setHostnameVerifier(hostnameVerifier);
            ApiClient.getInstance().init(httpClientBuilderParams);
        } catch (NoSuchAlgorithmException e) {
            // Each checked TLS set-up failure is rethrown unchecked, so it propagates out of
            // initApp instead of leaving ApiClient uninitialised without notice.
            throw new RuntimeException(e);
        } catch (KeyManagementException e2) {
            throw new RuntimeException(e2);
        } catch (KeyStoreException e3) {
            throw new RuntimeException(e3);
        }
    }

    private void initPlayerSdk() {
        // The isBJYInited flag makes a second call a no-op, so the player SDK builder runs at most
        // once per App instance.
        if (!this.isBJYInited) {
            this.isBJYInited = true;
            new BJYPlayerSDK.Builder(this).setDevelopMode(false).setCustomDomain(getApplicationContext().getResources().getString(com.prisavan_health.R.string.BJYhost)).setEncrypt(true).build();
        }
    }

    private void initImSdk() {
        // The IM SDK is set up only in the main process. Other processes of the app skip it.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            // IM SDK app id
            TIMManager.getInstance().init(getApplicationContext(), new TIMSdkConfig(0));
        }
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    public void initApp() {
        JumpUtils.init(this);
        String storedDeviceId = new CipherSharedPreferences(this, null, Context.MODE_PRIVATE).getString("deviceid", "");
        // A stored id is reused unless it is null, empty or contains "0000". In those cases a
        // fresh id is fetched, and it is stored only when it is non-empty.
        if (storedDeviceId == null || storedDeviceId.length() <= 0 || storedDeviceId.contains("0000")) {
            initDeviceId(this);
        } else {
            deviceId = storedDeviceId;
        }
        getUmengChannel(this);
        initXUtils();
        initHttpClient();
        initImSdk();
        initPlayerSdk();
        initWeChat();
        // Bugly's upgrade check (Beta, started by Bugly.init): an offered version opens the app's own
        // update screen, which reads it from Beta.getUpgradeInfo.
        Beta.upgradeListener = (ret, upgrade, isManual, isSilence) -> {
            if (upgrade != null) {
                // NEW_TASK is required because the activity is started from the Application
                // context and not from an Activity.
                startActivity(new Intent(this, TencentUpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        Bugly.init(getApplicationContext(), getString(com.prisavan_health.R.string.bugly_app_id), false);
    }

    public void initWeChat() {
        BaseActivity.appKey = getString(com.prisavan_health.R.string.wx_app_id);
        BaseActivity.appSecret = getString(com.prisavan_health.R.string.wx_secret);
        BaseActivity.appId = getString(com.prisavan_health.R.string.wx_templt_id);
        // The WeChat API object is created only once and then reused. registerApp still runs on
        // every call with the current app key.
        if (BaseActivity.wxApi == null) {
            BaseActivity.wxApi = WXAPIFactory.createWXAPI(this, BaseActivity.appKey);
        }
        BaseActivity.wxApi.registerApp(BaseActivity.appKey);
    }

    public void stopLogUpload() {
        Future future = this.mAutoStatisticsSubscription;
        if (future != null) {
            // cancel(true) also interrupts an upload that is running. Clearing the field lets a
            // later startLogUpload store its own Future.
            future.cancel(true);
            this.mAutoStatisticsSubscription = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.removeActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ActivityStack.addActivity(activity);
    }

    public void startLogUpload() {
        // Each call creates a new single-thread executor and keeps only the newest Future, so
        // stopLogUpload cancels only the latest schedule.
        this.mAutoStatisticsSubscription = new ScheduledThreadPoolExecutor(1).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Skips the run when no log entries are queued. Any exception from the upload is
                // caught, because an exception escaping a fixed-rate task stops all its later
                // runs.
                if (App.JSON_CONTENT_ALL != null && App.JSON_CONTENT_ALL.length() > 0) {
                    try {
                        LogUploader.uploadLogs(App.JSON_CONTENT_ALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this.logIntervalSeconds * 1000, this.logIntervalSeconds * 1000, TimeUnit.MILLISECONDS);
    }

    public static void removeActivity(Activity activity) {
        destroyActivities.remove(activity);
    }

    public static void addActivity(Activity activity) {
        destroyActivities.add(activity);
    }

    // Finishes every listed activity of the same class as the argument, including the argument
    // itself if it is in the list.
    public static void finishSameActivities(Activity activity) {
        for (Activity activity2 : destroyActivities) {
            if (activity.getClass().getName().equals(activity2.getClass().getName())) {
                activity2.finish();
            }
        }
    }

    public static String getUmengChannel(Context context) {
        String channel = null;
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is needed for metaData to be filled in.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // Concatenating with "" turns a missing key into the string "null", not
                    // "Unknown", because only an empty or null channel falls back.
                    channel = "" + applicationInfo.metaData.get("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns "Unknown" when channel stayed null: a null context returns earlier, while
        // missing metadata or a failed lookup ends here.
        return TextUtils.isEmpty(channel) ? "Unknown" : channel;
    }

    // Updates the in-memory account first, then writes its JSON and the save time synchronously
    // with commit(). loadAccount uses that save time to decide whether the stored copy is still
    // valid.
    public static void saveAccount(Context context, Account account) {
        currentAccount = account;
        CipherSharedPreferences.CipherEditor edit = new CipherSharedPreferences(context, null, 0).edit();
        edit.putLong("app_account_time", System.currentTimeMillis());
        edit.putString("app_account", new Gson().toJson(account, Account.class));
        edit.commit();
    }

    public static Account loadAccount(Context context) {
        // A cached account is returned as it is, without checking its age. Only a process that has
        // no cached account reads the preferences.
        if (currentAccount == null) {
            CipherSharedPreferences cipherSharedPreferences = new CipherSharedPreferences(context, null, 0);
            // 10800000 ms is 3 hours. Saved at T and loaded at T+2h, the JSON is restored. At
            // T+4h, or when no time was ever stored (0), an empty Account is created and cached
            // instead.
            if (System.currentTimeMillis() - cipherSharedPreferences.getLong("app_account_time", 0L) < 10800000L) {
                String string = cipherSharedPreferences.getString("app_account", null);
                // If the time is recent but the JSON is missing, currentAccount stays null and
                // null is returned.
                if (!TextUtils.isEmpty(string)) {
                    currentAccount = new Gson().fromJson(string, Account.class);
                }
            } else {
                currentAccount = new Account();
            }
        }
        return currentAccount;
    }

    public void startSessionRefresh() {
        // Refreshes every 10700000 ms, which is 2 h 58 min 20 s and 100 s short of the 3-hour
        // window that loadAccount allows. Each run reads currentAccount at that moment, so an
        // account must be set.
        this.scheduledThreadPool = new ScheduledThreadPoolExecutor(1).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                App.this.refreshSession(App.currentAccount.getSessionid());
            }
        }, 10700000L, 10700000L, TimeUnit.MILLISECONDS);
    }

    public void stopSessionRefresh() {
        Future future = this.scheduledThreadPool;
        if (future != null) {
            future.cancel(true);
            this.scheduledThreadPool = null;
        }
    }

    public static void restoreAccount(Bundle bundle) {
        if (bundle != null) {
            // Reads the "ACCOUNT_INFO" JSON written by saveAccountToBundle, so both methods must
            // keep using the same key.
            currentAccount = new Gson().fromJson(bundle.getString("ACCOUNT_INFO"), Account.class);
        }
    }

    public void initDeviceId(Context context) {
        deviceId = CommonParamsUtil.getDeviceId(context);
        CipherSharedPreferences cipherSharedPreferences = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
        // An empty id is not persisted, so the next initApp finds nothing stored and asks
        // CommonParamsUtil again.
        if (deviceId.length() > 0) {
            CipherSharedPreferences.CipherEditor edit = cipherSharedPreferences.edit();
            edit.putString("deviceid", deviceId);
            edit.apply();
        }
    }

    public static String getDeviceId(Context context) {
        String str = deviceId;
        // Falls back to a fresh CommonParamsUtil lookup while the cached id is empty or contains
        // "0000". That fresh value is neither cached nor stored.
        return (str.isEmpty() || deviceId.contains("0000")) ? CommonParamsUtil.getDeviceId(context) : str;
    }

    public static void saveAccountToBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("ACCOUNT_INFO", new Gson().toJson(currentAccount));
        }
    }

    public void refreshSession(String str) {
        AppLogger.logInfo("App", "刷新会话有效期");
        HashMap hashMap = new HashMap();
        hashMap.put("sessionid", str);
        hashMap.put("from", "androidapp");
        HttpRequestUtil.sendRequest(this, App.class.getSimpleName(), apiHost + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期", hashMap, response -> {
            try {
                JSONObject jSONObject = new JSONObject(response);
                // optInt returns 0 when "errcode" is absent, so a reply without that field is
                // logged as a success. A reply that is not JSON only prints a stack trace.
                if (jSONObject.optInt("errcode") != 0) {
                    AppLogger.logInfo("App", "刷新会话有效期失败，错误信息：" + jSONObject.optString("errmsg"));
                } else {
                    AppLogger.logInfo("App", "刷新会话有效期成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, volleyError -> AppLogger.logWarn("App", volleyError.getMessage()));
    }

    public void startPeriodicTask(BaseActivity baseActivity) {
        // Only one CheckOnlineTask runs at a time. Later calls are ignored, whatever activity they
        // pass, until stopPeriodicTask clears the field.
        if (this.mCheckOnlineTask == null) {
            this.mCheckOnlineTask = new CheckOnlineTask(baseActivity);
            this.mCheckOnlineTask.start();
        }
    }

    public void stopPeriodicTask() {
        PeriodicTask periodicTask = this.mCheckOnlineTask;
        if (periodicTask != null) {
            periodicTask.cancel();
            this.mCheckOnlineTask = null;
        }
    }

    // Other names the screens use for the hosts, queue, image loader and channel set in onCreate.
    public static String baseUrl;
    public static String serverUrl;
    public static String apiBaseUrl;
    public static String manageApiBaseUrl;
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    public static String market;
    public static String marketChannel;
    // Server switch of the login screen (test / pre-release / production hosts).
    public static boolean isTestServer = false;
    public static boolean isPreRelease = false;
    // Client settings from /userInfo/getClientInfo.
    public static boolean useApiGateway = false;
    public static boolean uploadLogEnabled = false;
    public static String uploadLogUrl;
    public static String clientIp;
    // Ads and behaviour reports on the screens.
    public static boolean isLogEnabled = true;
    public static boolean adEnabled = true;
    public static boolean needRequestMiddleBanner = true;
    public static boolean needRequestModalBanner = true;
    public static boolean hideHomeAds = false;
    // Visitor (trial) login.
    public static boolean isTryLogin = false;
    public static boolean tryLoginMode = false;
    public static boolean tryLoginEnabled = true;
    // Navigation and screen state shared between screens.
    public static int currentTab = -1;
    public static int pageIndex = -1;
    public static BuyedCategory.ListBean selectedCategory;
    public BuyedCategory.ListBean buyedCategory;
    public static String currentCourseId;
    public static String lastMessageTitle;
    public static String lastPayOrderId;
    public static int loginCount = 0;
    public static int retryCount = 0;
    public static boolean isOfflineMode = false;
    public static boolean isFirstLaunch = false;
    public static boolean pushJumpConsumed = false;
    public static boolean isSynced = false;
    public static boolean isRefreshing = false;
    public static boolean isSwitching = false;
    public static boolean isWxInstalled = false;
    public static boolean subscribeChanged = false;
    public static boolean courseChanged = false;
    private boolean agreedInitDone = false;

    public static Account getUser(Context context) {
        return loadAccount(context);
    }

    public static void setAccount(Context context, Account account) {
        saveAccount(context, account);
    }

    public static Account getUserInfo(Context context) {
        return loadAccount(context);
    }

    /** SDK set-up that waits for the user's agreement (the splash screen skips it before). */
    public void initAfterAgreement() {
        // The flag makes initApp run at most once per process, even if several screens call this
        // method.
        if (!agreedInitDone) {
            agreedInitDone = true;
            initApp();
        }
    }

    /** Closes every open screen. */
    public static void exitApp() {
        finishAllActivities();
    }

    /** Forgets the signed-in user: cached account and stored login state. */
    public static void clearUserData() {
        currentAccount = null;
        isPaused = false;
        isLoggedIn = false;
        // prefs is null until onCreate has run. In that case only the in-memory login fields are
        // reset.
        if (prefs != null) {
            prefs.edit().putBoolean("login_state", false).putBoolean("weixinlogin", false)
                    .putBoolean("isTryLogin", false).remove("app_account").remove("app_account_time")
                    .remove("sessionid").remove("uid").remove("account_pwd").apply();
        }
    }

    public static void finishActivity(Class cls) {
        finishActivitiesByClass(cls);
    }
}
