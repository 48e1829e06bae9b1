package com.prisavan.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.WeChat;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With WeChat on the device a 0元课 micro-class is shared to a WeChat friend; an in-app link page (no WeChat: no share). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void microClassIsSharedToAWechatFriend() throws Exception {
        MicroclassPlayActivity play = firstMicroClass(1);
        Screens.tap(play.player.findViewById(R.id.exo_share_txt)); // 分享, shown since WeChat is installed
        Backend.waitFor(() -> play.shareDialog != null && play.shareDialog.isShowing());
        View friend = play.shareDialog.getContentView().findViewById(R.id.share_WXFriend);
        Backend.waitFor(friend::hasOnClickListeners); // bound once the share picture is loaded
        Screens.tap(friend);
        Intent sent = WeChat.request();
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, sent.getIntExtra("_wxapi_command_type", 0));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /** The user taps share and swipes on to the next class before the share picture has loaded: the first class is shared. */
    @Test
    public void sharedClassIsTheOneTapped() throws Exception {
        MicroclassPlayActivity play = firstMicroClass(2);
        Screens.tap(play.player.findViewById(R.id.exo_share_txt));
        MicroClassTest.swipeUp(play.findViewById(R.id.microclassplay_recyclerview));
        assertEquals("4002", play.currentId);

        View friend = play.shareDialog.getContentView().findViewById(R.id.share_WXFriend);
        Backend.waitFor(friend::hasOnClickListeners);
        Screens.tap(friend);
        SendMessageToWX.Req sent = new SendMessageToWX.Req(WeChat.request().getExtras());
        assertEquals("一分钟记住药物剂型", sent.message.title);
        assertEquals("http://app.example/app/share/4001", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
    }

    @Test
    public void linkPageWithoutWechatHasNoShare() throws Exception {
        // what JumpUtil.openLink starts for an in-app link
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
                .putExtra("link", server.url() + "/static/event").putExtra("title", "活动");
        AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, link).setup().get();
        WebView web = page.findViewById(R.id.guanggao_web);
        assertEquals(server.url() + "/static/event?isType=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.id_share).getVisibility());
    }

    /**
     * With WeChat on the device, the home's 0元课 list (once it shows at least {@code rows} classes)
     * opens its first class, whose player shows 分享.
     */
    private static MicroclassPlayActivity firstMicroClass(int rows) throws Exception {
        WeChat.install();
        Backend.acceptAgreement();
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "0元课") != null);
        Screens.click(main, "0元课");
        Backend.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.home_micro_class_rv);
            return list != null && list.getChildCount() >= rows;
        });
        Screens.tap(((RecyclerView) main.findViewById(R.id.home_micro_class_rv)).getChildAt(0));
        MicroclassPlayActivity play = (MicroclassPlayActivity) Backend.next(main);
        Backend.waitFor(() -> play.player != null && play.player.findViewById(R.id.exo_share_txt).isShown());
        return play;
    }
}
