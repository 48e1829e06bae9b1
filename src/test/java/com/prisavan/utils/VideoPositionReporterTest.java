package com.prisavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Positions are saved only while reporting is on and only when they moved; class time is sent
 * once a full minute has passed while counting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPositionReporterTest {
    private HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + "?"
                    + URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            byte[] body = "{\"errcode\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        App.apiHost = "http://127.0.0.1:" + server.getAddress().getPort();
        App.saveAccount(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"uid\":\"u1\",\"sessionid\":\"s1\"}", Account.class));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void reportsOnlyWhenEnabledAndMoved() {
        VideoPositionReporter reporter = new VideoPositionReporter(RuntimeEnvironment.getApplication());
        Map<String, String> first = reporter.buildParams("v1", "125", "11", "第一节", "c1");
        assertEquals("125", first.get("lastposition"));
        assertEquals("v1", first.get("code"));
        assertEquals("11", first.get("type"));
        assertNull(reporter.buildParams("v1", "125", "11", "第一节", "c1"));
        assertNull(reporter.buildParams("", "130", "11", "第一节", "c1"));
        reporter.setReportEnabled(false);
        assertNull(reporter.buildParams("v1", "135", "11", "第一节", "c1"));
        reporter.setReportEnabled(true);
        assertEquals("135", reporter.buildParams("v1", "135", "11", "第一节", "").get("lastposition"));
    }

    @Test
    public void liveReplayPositionReachesTheBackend() throws Exception {
        VideoPositionReporter reporter = new VideoPositionReporter(RuntimeEnvironment.getApplication());
        reporter.reportLivePosition("ch7", "300", "26", "2", "回放", "c9");
        waitFor(1);
        String request = received.get(0);
        assertTrue(request, request.startsWith("/live/addplayposition?"));
        assertTrue(request, request.contains("code=ch7") && request.contains("lastposition=300")
                && request.contains("livetype=2") && request.contains("courseid=c9") && request.contains("uid=u1"));
    }

    @Test
    public void classTimeIsSentPerFullMinuteWhileCounting() throws Exception {
        StudyTimeDeductTask task = new StudyTimeDeductTask(RuntimeEnvironment.getApplication(), "26", "c3");
        task.start();
        task.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(1);
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("/myStudyCenter/deductStudyTime?")
                && received.get(0).contains("duration=60") && received.get(0).contains("courseid=c3"));
        task.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(300);
        assertEquals(1, received.size());
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 250 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
