/*
 * Keeps one MediaPlayer per stream id in a map. playAV replaces any earlier player for the id and
 * prepares the new one asynchronously on the given view. report posts each start or failure as a
 * form to the URL given through setReportParams. playAVClose and dispose release players and drop
 * them from the map. getInstance hands out one shared engine.
 */
package com.baijiayun.blive.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.baijiayun.blive.utils.BLiveLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays mixed streams, one player per stream id, and reports each start or failure to the
 * collection URL with the room's report parameters.
 */
public class BLiveRtmpEngine {
    private static BLiveRtmpEngine instance;

    /**
     * A player stays here from playAV until playAVClose or dispose, including one whose
     * setDataSource failed.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    private String appId;
    private String roomId;
    private String userId;
    private String userNumber;
    private String reportUrl;

    public static synchronized BLiveRtmpEngine getInstance(Context context) {
        if (instance == null) {
            instance = new BLiveRtmpEngine();
        }
        return instance;
    }

    public void setReportParams(String appId, String roomId, String userId, String userNumber, String reportUrl) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.userNumber = userNumber;
        this.reportUrl = reportUrl;
    }

    /** Starts playing url as streamId on view; a stream already playing is replaced. */
    public void playAV(String streamId, String url, boolean audio, boolean video, BLiveView view, int flag) {
        // Releasing first means two calls with the same id never leave two players on one view.
        playAVClose(streamId, flag);
        MediaPlayer player = new MediaPlayer();
        // Stored before setDataSource, so even a failed player is released by a later close or
        // dispose.
        players.put(streamId, player);
        try {
            player.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            BLiveLogger.d("play " + streamId + " failed: " + e.getMessage());
            report(streamId, url, "play_failure");
            return;
        }
        if (video && view != null) {
            player.setDisplay(view.getHolder());
        }
        // Audio off mutes the player instead of dropping the track, by setting the volume to 0 on
        // both channels.
        float volume = audio ? 1f : 0f;
        player.setVolume(volume, volume);
        // Starts playback as soon as async preparation finishes. The start report goes out at that
        // point, not when playAV returns.
        player.setOnPreparedListener(mp -> {
            mp.start();
            report(streamId, url, "play_start");
        });
        player.setOnErrorListener((mp, what, extra) -> {
            report(streamId, url, "play_failure");
            // Returning true marks the error handled, so MediaPlayer does not also call a
            // completion listener.
            return true;
        });
        player.prepareAsync();
    }

    public void playAVClose(String streamId, int flag) {
        MediaPlayer player = players.remove(streamId);
        if (player != null) {
            player.release();
        }
    }

    public void dispose() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }

    private void report(String streamId, String url, String event) {
        // No report is sent before setReportParams has supplied a URL.
        if (reportUrl == null) {
            return;
        }
        // String.valueOf sends unset fields as the text "null" instead of passing null to add.
        FormBody body = new FormBody.Builder()
                .add("app_id", String.valueOf(appId)).add("room_id", String.valueOf(roomId))
                .add("user_id", String.valueOf(userId)).add("user_number", String.valueOf(userNumber))
                .add("stream_id", streamId).add("url", url).add("event", event)
                .build();
        client.newCall(new Request.Builder().url(reportUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BLiveLogger.d("report failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases the connection; its body is not read.
                response.close();
            }
        });
    }
}
