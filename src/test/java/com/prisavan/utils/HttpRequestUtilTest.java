package com.prisavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;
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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Form posts reach the server and the reply comes back on the main thread; failures go to the error listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestUtilTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String form = read(exchange.getRequestBody());
            String name = URLDecoder.decode(form.replaceAll(".*name=([^&]*).*", "$1"), "UTF-8");
            byte[] body = ("{\"errcode\":0,\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken", exchange -> {
            byte[] body = "server error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFormAndDeliversTheUtf8Reply() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> failure = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "张三");
        HttpRequestUtil.sendRequest(RuntimeEnvironment.getApplication(), "test", base + "/echo", "echo", params,
                reply::set, failure::set);
        waitFor(() -> reply.get() != null || failure.get() != null);
        assertNull(failure.get());
        assertEquals("{\"errcode\":0,\"name\":\"张三\"}", reply.get());
    }

    @Test
    public void anErrorStatusGoesToTheErrorListener() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> failure = new AtomicReference<>();
        HttpRequestUtil.sendRequest(RuntimeEnvironment.getApplication(), "test", base + "/broken", "broken", new HashMap<>(),
                reply::set, failure::set);
        waitFor(() -> reply.get() != null || failure.get() != null);
        assertNull(reply.get());
        assertNotNull(failure.get());
        assertEquals(500, failure.get().networkResponse.statusCode);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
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
