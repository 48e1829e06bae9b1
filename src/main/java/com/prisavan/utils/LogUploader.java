/*
 * Builds one JSON entry per event and posts a shared JSONArray of entries to the log URL. Each
 * entry is stamped with the user id (empty when no account is loaded), device id, channel and
 * current time. uploadLogs takes the array's length and text under its lock, then sends without
 * holding it, so screens can keep appending. Only after a 2xx reply does it remove that many
 * entries from the front; entries added meanwhile wait for the next upload.
 */
package com.prisavan.utils;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Behaviour log: entries are built on the screens, collected in App.JSON_CONTENT_ALL and posted
 * as a JSON array to App.uploadLogUrl when the server enabled log upload (client info).
 */
public class LogUploader {

    public static JSONObject buildLogEntry(Context context, String eventType, String behaviorType, String page, String stayTime,
                                           String behaviorId, String subBehavior, String behaviorValue, String subBehaviorName,
                                           String remark1, String remark2, String examId, String strategyId, String playTime,
                                           String courseId) {
        JSONObject entry = new JSONObject();
        try {
            Account account = App.loadAccount(context);
            entry.put("uid", account == null ? "" : account.getUid());
            entry.put("uuid", App.getDeviceId(context));
            entry.put("market", App.channelName);
            entry.put("time", System.currentTimeMillis());
            // A null argument leaves its key out, since JSONObject.put with a null value removes
            // that name.
            entry.put("eventType", eventType);
            entry.put("behaviorType", behaviorType);
            entry.put("page", page);
            entry.put("stayTime", stayTime);
            entry.put("behaviorId", behaviorId);
            entry.put("subBehavior", subBehavior);
            entry.put("behaviorValue", behaviorValue);
            entry.put("subBehaviorName", subBehaviorName);
            entry.put("remark1", remark1);
            entry.put("remark2", remark2);
            entry.put("examId", examId);
            entry.put("strategyId", strategyId);
            entry.put("playTime", playTime);
            entry.put("courseId", courseId);
        } catch (JSONException e) {
            // A failed put leaves the fields set so far, and the partial entry is still returned.
            AppLogger.logWarn("LogUploader", e.getMessage());
        }
        return entry;
    }

    /** Posts the entries (blocking; called off the main thread) and removes the ones sent. */
    public static void uploadLogs(JSONArray logs) throws IOException {
        // Upload off, or no URL: nothing is sent and the entries stay in the array.
        if (!App.uploadLogEnabled || App.uploadLogUrl == null || App.uploadLogUrl.isEmpty()) {
            return;
        }
        int count;
        byte[] body;
        // Length and text are read together under the array's lock, so count matches exactly the
        // entries in body.
        synchronized (logs) {
            count = logs.length();
            body = logs.toString().getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(App.uploadLogUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // Any status outside 200–299, for example 500, throws. The finally block still
            // disconnects, and the entries are kept for a later try.
            if (status / 100 != 2) {
                throw new IOException("log upload answered " + status);
            }
        } finally {
            conn.disconnect();
        }
        synchronized (logs) {
            // Removes at most count entries from index 0, which are the ones sent. The length
            // check stops early if the array was emptied in the meantime.
            for (int i = 0; i < count && logs.length() > 0; i++) {
                logs.remove(0);
            }
        }
    }
}
