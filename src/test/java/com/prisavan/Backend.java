package com.prisavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisavan.bean.Account;
import com.prisavan.utils.CipherSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in with the app's hosts pointed at it, a signed-in user, waits. */
public final class Backend {
    private Backend() {
    }

    /**
     * Call once per test. These statics and FileProvider's cache outlive a test's App.
     */
    public static BackendServer start() {
        // The app's statics outlive a test's App: each test starts with none set.
        com.prisavan.activities.MainActivity.homeSelectCourse = null;
        com.prisavan.activities.MainActivity.myClassFragment = null;
        com.prisavan.activities.MainActivity.defaultCourse = null;
        App.currentCategory = App.selectedCategory = null;
        App.firstCourse = null;
        App.currentTab = -1;
        App.subscribeChanged = false;
        try { // FileProvider keeps the roots it made from the first test's folders; each test has its own
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BackendServer server = BackendServer.start();
        // Every host the app builds URLs from points at this one server.
        App.apiHost = App.peHost = App.baseUrl = App.serverUrl = App.apiBaseUrl = App.manageApiBaseUrl = App.wxApiHost = server.url();
        // Hosts the app names itself (the study-analysis server) reach it through the JVM's proxy setting.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.url().substring(server.url().lastIndexOf(':') + 1));
        return server;
    }

    /** POSTs a form (k1, v1, k2, v2 ...) to the server and returns the reply text. */
    public static String post(BackendServer server, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds key/value pairs: an odd count throws ArrayIndexOutOfBoundsException at kv[i +
        // 1]. Only values are URL-encoded; keys are sent as given.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput(true) makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status. The "\\A" delimiter reads the
        // whole reply as one token, and an empty reply makes next() throw.
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    /** The signed-in user buys the goods, and the payment provider confirms the order (a test's own call). */
    public static void buyPaid(BackendServer server, String goodsId) throws Exception {
        // Needs an account saved earlier, e.g. by login.
        String session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        String order = new org.json.JSONObject(post(server, "/order/buycourse", "sessionid", session, "commodityid", goodsId))
                .getString("orderid");
        assertTrue(server.markOrderPaid(order));
    }

    /** Signs in the seed user 13800000001 / 123456 and stores exam 1414's courses as the login screens do. */
    public static Account login(BackendServer server) throws Exception {
        Account account = new Gson().fromJson(post(server, "/userInfo/applogin", "user", "13800000001",
                "pwd", "e10adc3949ba59abbe56e057f20f883e"), Account.class);
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        // The account is saved first, then the exam's course list is stored as the raw reply text.
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit()
                .putString("App_category", post(server, "/exam/findCourceByExamId", "examId", "1414")).apply();
        return account;
    }

    /** What accepting the agreement on the login choice screen does: stored, then the SDKs start. */
    public static void acceptAgreement() {
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit().putBoolean("isFirstOpen", false).apply();
        App.getInstance().initAfterAgreement();
    }

    /** Opens a screen as Android does: one that finishes in onCreate is never made visible. */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        // Mirrors Android: an activity that finishes in onCreate is never started, resumed or made
        // visible.
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return c.get();
    }

    /** Picks an exam on the exam chooser (SelectExaminActivity) by its short title and opens the main screen it starts. */
    public static com.prisavan.activities.MainActivity chooseExam(String title) throws Exception {
        com.prisavan.activities.SelectExaminActivity exams = show(com.prisavan.activities.SelectExaminActivity.class, new Intent());
        waitFor(() -> Screens.find(exams.getWindow().getDecorView(), title) != null);
        Screens.click(exams, title);
        return (com.prisavan.activities.MainActivity) next(exams);
    }

    /** Lets app time run until from starts another screen, and opens that screen. */
    public static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // Up to 250 rounds of 100 ms app time (25 s), each with 20 ms of real time for network
        // threads.
        for (int i = 0; i < 250 && next[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next[0] = shadowOf(from).getNextStartedActivity();
        }
        assertTrue("no screen was started", next[0] != null);
        return show(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** Idles the main looper until the condition holds (Volley's network thread is real). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // idle() runs due tasks but does not move the clock, so postDelayed work never runs here;
        // Screens.waitTimed covers that. At most 250 × 20 ms ≈ 5 s real time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs callbacks posted by the last reply before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** What a screen holds in its own field name and shows nowhere (what it has learnt from the backend before a tap acts on it). */
    public static Object field(Object screen, String name) {
        try {
            // getDeclaredField sees only the screen's own class; a field declared in a superclass
            // ends in AssertionError.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
