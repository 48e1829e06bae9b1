/*
 * Plays the WeChat app on the Robolectric device so the app's WeChat sign-in and mini program
 * calls have something to talk to. install() registers a package with a signing certificate and an
 * open SDK version in its metadata, and answers queries on the mini program launch URI by
 * recording the requested page. request() takes the app's last outgoing intent; signIn() answers
 * it with a SendAuth response carrying a code from the backend server, then shows the entry screen
 * it starts. miniProgram() waits for the recorded page and posts a code to it. Call install()
 * before the app acts, and signIn() only once the app has sent its request.
 */
package com.prisavan;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.prisavan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper playing the WeChat app, the device's part: installed (with its signing certificate,
 * which the WeChat SDK checks), it takes the app's requests and answers a sign-in as WeChat does,
 * with a code from WeChat's service (the backend stand-in).
 */
public final class WeChat {
    /**
     * Both request() and the sender context in signIn() use this package name, so the app sees its
     * reply come from the package it sent to.
     */
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * Hex-encoded certificate bytes handed as they stand to the installed package's Signature.
     */
    private static final String SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The mini program page the app opened in WeChat last, or null. */
    private static String miniPage;

    private WeChat() {
    }

    /**
     * The page field is static and shared across tests, so it is cleared here; otherwise a page
     * left from an earlier test would end miniProgram's wait at once.
     */
    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(SIGNATURE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        miniPage = null;
        // Any query the app makes on this URI is answered by this cursor, which only notes the
        // query's arguments.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                        // Takes the third selection argument, the path in the order listed, so the
                        // query must pass at least three.
                        miniPage = args[2]; // appId, userName, path, type, extData
                    }

                    @Override
                    public void close() {
                    }
                });
    }

    /** WeChat's user (by nickname) goes through the mini program page the app opened: the page calls its service with the user's wx.login code. */
    public static void miniProgram(BackendServer server, String nickname) throws Exception {
        Screens.waitTimed(() -> miniPage != null);
        Backend.post(server, miniPage.substring(server.url().length()), "code", server.wxAuthCode(nickname));
    }

    /** The request the app sent to WeChat last. */
    public static Intent request() {
        // Robolectric's next started activity is taken off its queue, so a second call returns the
        // following intent, not this one again.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was sent to WeChat", sent);
        assertEquals(PACKAGE, sent.getComponent().getPackageName());
        return sent;
    }

    /** WeChat's user (by nickname) confirms the app's sign-in request; returns the app's WeChat entry screen. */
    public static Activity signIn(BackendServer server, String nickname) {
        Intent sent = request();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = server.wxAuthCode(nickname);
        // The state is read back out of the request's extras and echoed, so the app can match the
        // reply to the request it sent.
        resp.state = new SendAuth.Req(sent.getExtras()).state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses the reply to the package that asked, with the request's content echoed.
        args.targetPkgName = sent.getStringExtra("_mmessage_appPackage");
        args.content = sent.getStringExtra("_mmessage_content");
        args.bundle = answer;
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper reports WeChat's package name, so the message looks sent by WeChat rather
        // than by the app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        // Sending the reply starts the app's entry activity; that started intent is taken and the
        // screen built from it.
        return Backend.show(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
