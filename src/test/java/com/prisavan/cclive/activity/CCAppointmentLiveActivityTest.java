/*
 * Drives a CC free live room and the live feedback screen under Robolectric against a local
 * backend server. Each test starts that server and logs in itself, and tearDown stops it, so every
 * test must assign the field before anything can fail. A test opens its screen, built from an
 * intent that LiveScreens returns or through Backend.show, taps views through Screens, and waits
 * with Backend.waitFor for work that finishes asynchronously. Results are checked on visible
 * views, toasts, dialogs and replies the server gives to later posts.
 */
package com.prisavan.cclive.activity;

import com.prisavan.Screens;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.activities.LiveFeedbackActivity;
import com.prisavan.activities.LiveScreens;
import com.prisavan.bean.Chatlog;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A CC free live opened from its page joins its room through the CC stand-in and chats. */
@RunWith(RobolectricTestRunner.class)
public class CCAppointmentLiveActivityTest {
    /**
     * Set inside each test rather than in a setup method, since some tests stop the server partway
     * through.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void joinsRoomAndShowsSentChatMessage() throws Exception {
        server = Backend.start();
        String session = Backend.login(server).getSessionid();
        Intent started = LiveScreens.freeLive(server, "CC直播公开课");
        assertEquals(CCAppointmentLiveActivity.class.getName(), started.getComponent().getClassName());

        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, started).setup().get();
        // The connection state label is found as child 1 of the video controller group, so
        // reordering that layout breaks this lookup.
        TextView state = (TextView) ((ViewGroup) room.findViewById(R.id.videocontroller)).getChildAt(1);
        ListView chat = room.findViewById(R.id.id_chat_container);
        // Joining is asynchronous; waiting for both the 直播中 state and the chat adapter ensures the
        // adapter exists before its count is read below.
        Backend.waitFor(() -> "直播中".contentEquals(state.getText()) && chat.getAdapter() != null);
        // the feedback panel is closed on entering; 咨询 opens it
        View report = room.findViewById(R.id.id_rl_report);
        assertFalse(report.isShown());
        Screens.tap(room.findViewById(R.id.id_ll_to_advise));
        assertTrue(report.isShown());

        // The user types in the chat screen, which hands the text back, then taps send.
        Screens.tap(room.findViewById(R.id.tvChat));
        // Tapping the chat field starts a separate screen for a result rather than typing in
        // place; its request code must be 11.
        ShadowActivity.IntentForResult typing = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(11, typing.requestCode);
        // That screen's reply is stood in for here by a result carrying the text under the "msg"
        // extra.
        shadowOf(room).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("msg", "老师好"));
        Screens.tap(room.findViewById(R.id.tv_send));

        // The sent line must become the list's single entry, so a duplicate or echoed message
        // would fail this.
        Backend.waitFor(() -> chat.getAdapter().getCount() == 1);
        assertEquals("老师好", ((Chatlog) chat.getAdapter().getItem(0)).getChatcontent());
        // The room URL-encodes the text it saves to the chat log.
        assertTrue(Backend.post(server, "/live/getchatlog", "sessionid", session, "channelnumber", "9703")
                .contains(URLEncoder.encode("老师好", "utf-8")));
    }

    /** The room's feedback (反馈) with a chosen picture that does not decode: the upload says so, the app goes on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a device
    public void feedbackPictureThatDoesNotDecodeIsReported() throws Exception {
        server = Backend.start();
        Backend.login(server);
        Screens.camera();
        LiveFeedbackActivity feedback = Backend.show(LiveFeedbackActivity.class, new Intent());
        Screens.tap(feedback.findViewById(R.id.id_check_one));
        ((EditText) feedback.findViewById(R.id.id_advise_content)).setText("画面卡顿");
        ((EditText) feedback.findViewById(R.id.id_user_phone)).setText("13800000001");
        GridView pictures = feedback.findViewById(R.id.pic_view_mgv);
        // Clicking grid position 0 opens the picture picker for a result, which the test answers
        // further down.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        File broken = new File(feedback.getCacheDir(), "broken.jpg");
        // The file holds plain text bytes under a .jpg name, so decoding it as a picture fails.
        Files.write(broken.toPath(), "not a picture".getBytes());
        // The picker answers with a list of file paths under the "select_result" extra.
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(broken.getPath()))));
        Screens.tap(feedback.findViewById(R.id.id_tv_commit));
        // The expected toast is the index of the picture that failed, here 0.
        Backend.waitFor(() -> "0".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))); // uploadImage's note on picture 0
    }

    /** The network drops as the feedback's picture goes up: the upload says it failed and the loading closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a device
    public void feedbackPictureUploadFailingClosesTheLoading() throws Exception {
        server = Backend.start();
        Backend.login(server);
        Screens.camera();
        LiveFeedbackActivity feedback = Backend.show(LiveFeedbackActivity.class, new Intent());
        Screens.tap(feedback.findViewById(R.id.id_check_one));
        ((EditText) feedback.findViewById(R.id.id_advise_content)).setText("画面卡顿");
        ((EditText) feedback.findViewById(R.id.id_user_phone)).setText("13800000001");
        GridView pictures = feedback.findViewById(R.id.pic_view_mgv);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        File photo = new File(feedback.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A real 40 by 40 JPEG is written so that decoding succeeds and the only failure left
            // is the network.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The server goes down after the picture is picked but before commit, so the upload
        // request cannot connect.
        server.stop();
        Screens.tap(feedback.findViewById(R.id.id_tv_commit));
        Backend.waitFor(() -> "图片上传失败~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The last dialog shown must be the loading dialog, and it must no longer be showing after
        // the failure.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.prisavan.view.ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The network drops as the user opens the live: back asks before leaving, and the room says it could not start. */
    @Test
    public void withoutNetworkBackAsksToLeaveAndTheRoomSaysItFailed() throws Exception {
        server = Backend.start();
        Backend.login(server);
        Intent started = LiveScreens.freeLive(server, "CC直播公开课");
        // The intent is obtained while the server is up, then the server stops before the room is
        // built, so the room's chat setup cannot reach it.
        server.stop();

        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, started).setup().get();
        // Back is pressed before the failure message arrives; the room shows a leave confirmation
        // instead of finishing.
        room.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否退出直播？"));
        // Choosing 取消 keeps the room open.
        Screens.clickDialog("取消");
        assertFalse(room.isFinishing());

        Backend.waitFor(() -> Screens.dialog().contains("聊天室初始化失败"));
        // Confirming the initialisation failure dialog with 确定 finishes the room.
        Screens.clickDialogHolding("聊天室初始化失败", "确定");
        assertTrue(room.isFinishing());
    }
}
