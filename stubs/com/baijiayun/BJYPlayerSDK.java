// Stand-in for the BaijiaYun video player / playback SDK (not served; needs native code and a remote service):
// only what this app calls. Videos come from the video service at the custom domain the app sets; the
// stand-in only calls it when the domain is an http(s) address (e.g. a local backend stand-in). A playback
// room's video is found by asking the service's playback record, which names the media to play.
package com.baijiayun;

import android.content.Context;
import android.net.Uri;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.PBRoom;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public final class BJYPlayerSDK {
    private static String customDomain;

    private BJYPlayerSDK() {
    }

    public static PBRoom newPlaybackRoom(Context context, long roomId, long sessionId, String token) {
        return new PBRoom(roomId, sessionId, token);
    }

    /** A playback room that plays a downloaded playback; the signal model carries no file in this stand-in. */
    public static PBRoom newPlaybackRoom(Context context, DownloadModel videoModel, DownloadModel signalModel) {
        return new PBRoom(videoModel);
    }

    /**
     * The address of a file on the video service, e.g. {@code <domain>/vod/video/12?token=t&definition=SD},
     * or null when no http(s) service domain is set.
     */
    public static String serviceUrl(String path, String token, VideoDefinition definition) {
        if (customDomain == null || !customDomain.matches("(?i)https?://.*")) {
            return null;
        }
        Uri.Builder url = Uri.parse(customDomain.replaceAll("/+$", "") + path).buildUpon()
                .appendQueryParameter("token", token);
        if (definition != null) {
            url.appendQueryParameter("definition", definition.name());
        }
        return url.build().toString();
    }

    /**
     * The media address of a playback room's video, from the service's record
     * {@code <domain>/vod/playback?token=..&room_id=..&session_id=..}; null without a service, when the
     * service refuses the token or can't be reached. It blocks: call it off the main thread.
     */
    public static String playbackUrl(long roomId, long sessionId, String token, VideoDefinition definition) {
        String record = serviceUrl("/vod/playback", token, definition);
        if (record == null) {
            return null;
        }
        record = Uri.parse(record).buildUpon().appendQueryParameter("room_id", String.valueOf(roomId))
                .appendQueryParameter("session_id", String.valueOf(sessionId)).build().toString();
        try (InputStream in = new URL(record).openStream(); Scanner text = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(text.useDelimiter("\\A").next());
            return reply.optInt("errcode", -1) == 0 ? reply.optString("url", null) : null;
        } catch (IOException | JSONException | java.util.NoSuchElementException e) {
            return null;
        }
    }

    public static class Builder {
        private String domain;

        public Builder(Context context) {
        }

        /** The stand-in has no separate development environment. */
        public Builder setDevelopMode(boolean developMode) {
            return this;
        }

        public Builder setCustomDomain(String customDomain) {
            this.domain = customDomain;
            return this;
        }

        /** Downloads are kept as they come from the service in this stand-in. */
        public Builder setEncrypt(boolean encrypt) {
            return this;
        }

        public void build() {
            customDomain = domain;
        }
    }
}
