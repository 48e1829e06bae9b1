// Stand-in helper for the CC live SDK's replay requests: one GET to the replay service, whose answer
// ({"errcode":0,"data":...}) is read into the result type and handed to the listener on the main
// thread. The service is reached at ReplayRequest.host, which tests point at the backend stand-in.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class ReplayRequest<T> {
    /** Base address of the replay service. */
    public static String host = "";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    /** Sends a GET to url (absolute, or a path under host) and reads its data as type. */
    public ReplayRequest(final String url, final Type type, final RequestListener<T> listener) {
        new Thread(() -> {
            int code;
            String msg;
            T result = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : host + url).openConnection();
                try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    JsonObject o = JsonParser.parseString(sc.hasNext() ? sc.next() : "{}").getAsJsonObject();
                    code = o.has("errcode") ? o.get("errcode").getAsInt() : ErrorCode.NETWORK_ERROR.getCode();
                    msg = o.has("errmsg") ? o.get("errmsg").getAsString() : "";
                    if (code == 0) {
                        result = new Gson().fromJson(o.get("data"), type);
                    }
                }
            } catch (Exception e) {
                code = ErrorCode.NETWORK_ERROR.getCode();
                msg = String.valueOf(e.getMessage());
            }
            final int c = code;
            final String m = msg;
            final T r = result;
            MAIN.post(() -> {
                if (cancelled) {
                    return;
                }
                if (c == 0) {
                    listener.onSuccess(r);
                } else {
                    listener.onFailure(c, m);
                }
            });
        }).start();
    }

    /** Query parameters, each value URL-encoded: query("a", "1", "b", "2") gives "?a=1&b=2". */
    static String query(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append(i == 0 ? '?' : '&').append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], StandardCharsets.UTF_8.name()));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The listener is not told of a result that arrives after this. */
    public void cancleRequest() {
        cancelled = true;
    }
}
