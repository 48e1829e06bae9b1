package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** BaijiaYun recorded video in the backend stand-in: the player parameters and the video service's token gate. */
public class BjyVideoTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(server.url() + path).openConnection();
    }

    private JsonObject json(String path) throws Exception {
        try (InputStream in = get(path).getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void videoServiceServesALessonOnlyToItsToken() throws Exception {
        String sid = json("/userInfo/applogin?user=13800000001&pwd=e10adc3949ba59abbe56e057f20f883e").get("sessionid").getAsString();
        JsonObject list = json("/video/getvideolist?sessionid=" + sid + "&courseid=201&type=13");
        assertEquals("8101", list.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("onelist")
                .get(0).getAsJsonObject().get("vid").getAsString());
        assertEquals(1, list.get("isShowFreeCard").getAsInt());

        String token = json("/video/getvideocode?sessionid=" + sid + "&vid=8101").getAsJsonObject("parameters")
                .get("token").getAsString();
        assertEquals(200, get("/vod/video/8101?token=" + token).getResponseCode());
        assertEquals(404, get("/vod/video/8101?token=x").getResponseCode());
        assertEquals(404, get("/vod/video/8102?token=" + token).getResponseCode());
    }
}
