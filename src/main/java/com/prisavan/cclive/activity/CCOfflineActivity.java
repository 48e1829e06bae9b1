/*
 * Opens a downloaded replay and plays it with its chat. onCreate looks up the download record by
 * the id in the intent and finishes if there is none. It then hands the CC player, the document
 * view and the record's save path to the shared LocalReplayManager and starts playback. Chat
 * batches arrive through onChatMessage. The lifecycle methods pause and resume playback and
 * destroy the manager with the screen.
 */
package com.prisavan.cclive.activity;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan_health.R;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.TreeSet;

import app.chat.ReplayChatAdapter;
import callback.ReplayChatListener;
import livecontrol.LocalReplayManager;

/**
 * Plays a downloaded CC replay: the download record (extra "ccdowninfoID") names the folder, which
 * LocalReplayManager hands to the CC local replay; its chat is listed under the video.
 */
public class CCOfflineActivity extends BaseActivity implements ReplayChatListener {
    private LocalReplayManager replayManager;
    private DWReplayPlayer replayPlayer;
    private ReplayChatAdapter chatAdapter;
    /**
     * Set in onPause to whether the player was playing at that moment. onResume resumes only when
     * it is true, so a replay the user had paused stays paused after coming back.
     */
    private boolean pausedInBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_offline);
        // Any exception in the database lookup leaves info null, which leads to the toast and
        // finish below. A missing extra looks up id -1.
        DownloadInfo info = null;
        try {
            DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("ytkdownload").setDbVersion(1));
            info = db.findById(DownloadInfo.class, getIntent().getLongExtra("ccdowninfoID", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return is needed because finish() does not stop onCreate. Without it the null info
        // would be dereferenced. On this path the fields stay null, which is why onPause and
        // onDestroy check them.
        if (info == null) {
            Toast.makeText(this, "缓存文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(info.getDownloadtitle());
        chatAdapter = new ReplayChatAdapter(this);
        ((ListView) findViewById(R.id.id_chat_container)).setAdapter(chatAdapter);

        // Kept in a local variable so the anonymous surface listener can capture it.
        DWReplayPlayer player = new DWReplayPlayer(this);
        replayPlayer = player;
        DocView docView = new DocView(this);
        ((FrameLayout) findViewById(R.id.pptframelayout)).addView(docView);
        ((TextureView) findViewById(R.id.playerview)).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player gets a surface only once the TextureView has one, so no video is
                // drawn before this callback.
                player.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // The manager is a shared instance, so the player, document view, id and chat listener are
        // all set before replay() and start() run.
        replayManager = LocalReplayManager.getInstance();
        replayManager.setReplayPlayer(player);
        replayManager.setDocView(docView);
        // The record's save path serves as the replay id, so the local replay reads from that
        // folder.
        replayManager.setReplayId(info.getFilesavepath());
        replayManager.setReplayChatListener(this);
        replayManager.replay();
        replayManager.start();
    }

    @Override
    public void onChatMessage(TreeSet<ReplayChatMsg> messages) {
        // The set is copied into a list before posting. runOnUiThread moves the adapter change
        // onto the UI thread whichever thread delivers the batch.
        ArrayList<ReplayChatMsg> list = new ArrayList<>(messages);
        runOnUiThread(() -> chatAdapter.addMessages(list));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (replayPlayer != null && pausedInBackground) {
            pausedInBackground = false;
            replayPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (replayManager != null) {
            // replayPlayer is set whenever replayManager is, so checking the manager covers both.
            pausedInBackground = replayPlayer.isPlaying();
            replayManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (replayManager != null) {
            // Only reached when onCreate got past the missing-record check.
            replayManager.destroy();
        }
        super.onDestroy();
    }
}
