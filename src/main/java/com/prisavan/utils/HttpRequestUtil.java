/*
 * Sends every request through one shared Volley queue, built lazily from the application context.
 * Each public call logs the request and wraps the caller's error listener so that failures are
 * logged first. It then hands the request to add, which sets a 15 s timeout with no retries, turns
 * caching off and tags the request with the success listener's hash code. Passing that same
 * Integer to cancelRequests drops the requests made for that listener.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend requests through Volley. Form posts carry the params as the body; replies are
 * delivered on the main thread to the listener, failures (no connection, timeout, HTTP error
 * status) to the error listener. Each request is tagged with its listener's hash code, which
 * cancelRequests takes.
 */
public class HttpRequestUtil {
    private static final int TIMEOUT_MS = 15000;
    /**
     * Shared by all callers. It is only read or created inside the synchronized queue and
     * cancelRequests methods.
     */
    private static RequestQueue queue;

    /**
     * Lets a caller write onSuccess alone. The default onResponse forwards Volley's callback to
     * it, so an instance fits wherever a Response.Listener<String> is taken.
     */
    public interface SuccessCallbacks extends Response.Listener<String> {
        void onSuccess(String response);

        @Override
        default void onResponse(String response) {
            onSuccess(response);
        }
    }

    /**
     * Same pattern for failures: the default onErrorResponse forwards to onFail.
     */
    public interface FailCallbacks extends Response.ErrorListener {
        void onFail(VolleyError error);

        @Override
        default void onErrorResponse(VolleyError error) {
            onFail(error);
        }
    }

    public interface OnResponseStrLisener extends Response.Listener<String> {
    }

    public interface OnErrorListener extends Response.ErrorListener {
    }

    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            // Built from the application context, so the long-lived queue never holds an activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** POSTs params as a form to url; name describes the call in the log. */
    public static void sendRequest(Context context, String tag, String url, String name, final Map<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        AppLogger.logDebug(tag, name + " " + url + " " + params);
        StringRequest request = new Utf8StringRequest(Request.Method.POST, url, listener, errorListener(tag, name, errorListener)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map when it encodes the form body; a null params is posted as
                // an empty form.
                return params == null ? new HashMap<>() : params;
            }
        };
        add(context, request, listener);
    }

    public static void request(Context context, String tag, String url, String name, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        sendRequest(context, tag, url, name, params, listener, errorListener);
    }

    public static void postRequest(Context context, String tag, String url, String name, Map<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        sendRequest(context, tag, url, name, params, listener, errorListener);
    }

    /** GETs url (third-party APIs such as the WeChat OAuth ones). */
    public static void getString(Context context, String tag, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        AppLogger.logDebug(tag, "GET " + url);
        add(context, new Utf8StringRequest(Request.Method.GET, url, listener, errorListener(tag, url, errorListener)), listener);
    }

    /** POSTs body as JSON to url and hands back the JSON reply. */
    public static void requestJson(Context context, String tag, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        AppLogger.logDebug(tag, "POST " + url + " " + body);
        add(context, new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener(tag, url, errorListener)), listener);
    }

    /**
     * Pass Integer.valueOf(hashCode()) of the listener given to the request call. Requests added
     * with a null listener carry no tag, so they are not matched here.
     */
    public static synchronized void cancelRequests(Object tag) {
        if (queue != null) {
            queue.cancelAll(request -> tag.equals(request.getTag())); // tags are boxed hash codes: equal, not identical
        }
    }

    /**
     * On failure, name (or url) and the error are logged, then passed to listener. With a null
     * listener, failures are only logged.
     */
    private static Response.ErrorListener errorListener(final String tag, final String name, final Response.ErrorListener listener) {
        return error -> {
            AppLogger.logWarn(tag, name + " failed: " + error);
            if (listener != null) {
                listener.onErrorResponse(error);
            }
        };
    }

    private static void add(Context context, Request<?> request, Object listener) {
        // DefaultRetryPolicy(15000, 0, 1f) means one attempt of up to 15 s and no retries, so
        // Volley never sends a form post twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        // The tag is the listener's hash code, so requests from one listener share it, and two
        // listeners with equal hash codes are cancelled together.
        request.setTag(listener == null ? null : Integer.valueOf(listener.hashCode()));
        queue(context).add(request);
    }

    /** Reads a reply without a charset as UTF-8 (Volley's default is ISO-8859-1). */
    private static class Utf8StringRequest extends StringRequest {
        Utf8StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // parseCharset gives the charset named in Content-Type, else UTF-8. For example,
            // "text/html; charset=GBK" is decoded as GBK.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            return Response.success(new String(response.data, Charset.forName(charset)),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
