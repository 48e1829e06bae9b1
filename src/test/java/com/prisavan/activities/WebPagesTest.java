package com.prisavan.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.prisavan.Backend;
import com.prisavan_health.R;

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

/** In-app web pages: a link page (WeChat absent, so no share button) and a mini-program article. */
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
    public void linkPageAndMiniProgramArticle() throws Exception {
        // what JumpUtil.openLink starts for an in-app link
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
                .putExtra("link", server.url() + "/static/event").putExtra("title", "活动");
        AdvertisementActivity page = Robolectric.buildActivity(AdvertisementActivity.class, link).setup().get();
        WebView web = page.findViewById(R.id.guanggao_web);
        assertEquals(server.url() + "/static/event?isType=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.id_share).getVisibility());

        Intent applet = new Intent(RuntimeEnvironment.getApplication(), AppletActivity.class)
                .putExtra("path", "group_share/pages/wxPublic/wxPublic?id=9001");
        AppletActivity article = Robolectric.buildActivity(AppletActivity.class, applet).setup().get();
        WebView articleWeb = article.findViewById(R.id.webview);
        Backend.waitFor(() -> shadowOf(articleWeb).getLastLoadedUrl() != null);
        assertEquals(server.url() + "/article/9001.html", shadowOf(articleWeb).getLastLoadedUrl());
    }
}
