package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My courses and recorded video in the backend stand-in: purchase and trial gates, lesson media. */
public class RecordedVideoTest {
    private BackendServer server;
    private String sid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        sid = post("/userInfo/applogin", "user", "13800000001", "pwd", "e10adc3949ba59abbe56e057f20f883e", "type", "1")
                .get("sessionid").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] fetch(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
        }
        return bo.toByteArray();
    }

    private JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return JsonParser.parseString(new String(fetch(path, body.toString()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject videoCode(String vid) throws Exception {
        return post("/video/getvideocode", "sessionid", sid, "vid", vid, "courseid", "201");
    }

    @Test
    public void freeLessonPlaysAndItsMediaIsServed() throws Exception {
        JsonObject o = videoCode("8001");
        assertEquals(0, o.get("errcode").getAsInt());
        String url = o.get("videocode").getAsString();
        assertTrue(url.startsWith(server.url() + "/media/"));
        byte[] wav = fetch(url.substring(server.url().length()), "");
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(44 + 10 * 16000, wav.length);
    }

    @Test
    public void paidLessonPlaysOnlyWhileTheTrialLastsUntilBought() throws Exception {
        JsonObject d = post("/ytkVideo/findVideoGoodsDetail", "sessionid", sid, "id", "9001");
        assertEquals(0, d.get("isBuy").getAsInt());
        assertEquals(1, d.get("isShowFreeCard").getAsInt());
        assertEquals(600, d.get("restWatchTimeLength").getAsInt());

        assertEquals(0, videoCode("8002").get("errcode").getAsInt()); // starts the trial
        server.advanceClock(601_000);
        assertEquals(10004, videoCode("8002").get("errcode").getAsInt());
        d = post("/ytkVideo/findVideoGoodsDetail", "sessionid", sid, "id", "9001");
        assertEquals(0, d.get("restWatchTimeLength").getAsInt());
        assertEquals(0, d.get("isShowFreeCard").getAsInt());
        assertEquals(0, post("/myStudyCenter/findMyCourseDetailNew", "sessionid", sid, "courseId", "201")
                .getAsJsonArray("jsonVodArray").size());

        // buying the subject's goods (an order the test marks paid) opens the lesson and lists it
        String order = post("/order/buycourse", "sessionid", sid, "commodityid", "5001").get("orderid").getAsString();
        assertTrue(server.markOrderPaid(order));
        assertEquals(0, videoCode("8002").get("errcode").getAsInt());
        assertEquals(1, post("/ytkVideo/findVideoGoodsDetail", "sessionid", sid, "id", "9001").get("isBuy").getAsInt());
        assertEquals("9001", post("/myStudyCenter/findMyCourseDetailNew", "sessionid", sid, "courseId", "201")
                .getAsJsonArray("jsonVodArray").get(0).getAsJsonObject().get("memberSystemId").getAsString());
    }
}
