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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the backend stand-in keeps, over HTTP the way the app's form posts reach it. */
public class BackendServerTest {
    private static final String PWD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // the seed user's "123456"
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
        }
        return JsonParser.parseString(bo.toString("UTF-8")).getAsJsonObject();
    }

    private static int code(JsonObject o) {
        return o.get("errcode").getAsInt();
    }

    private JsonObject login() throws Exception {
        JsonObject o = post("/userInfo/applogin", "user", "13800000001", "pwd", PWD_MD5, "type", "1");
        assertEquals(0, code(o));
        return o;
    }

    @Test
    public void passwordLoginRefusesWrongPassword() throws Exception {
        assertNotEquals(0, code(post("/userInfo/applogin", "user", "13800000001", "pwd", "0000", "type", "1")));
        assertNotEquals(0, code(post("/userInfo/applogin", "user", "nobody", "pwd", PWD_MD5, "type", "1")));
        JsonObject acc = login();
        JsonObject info = post("/userInfo/findUserInfo", "sessionid", acc.get("sessionid").getAsString(), "uid", acc.get("uid").getAsString());
        assertEquals("考友0001", info.getAsJsonObject("userInfo").get("nickName").getAsString());
        assertEquals(20004, code(post("/userInfo/findUserInfo", "sessionid", "forged")));
    }

    @Test
    public void smsCodeIsCheckedAndUsedOnce() throws Exception {
        String token = post("/userInfo/getrandom", "ip", "127.0.0.1").get("sendsms_token").getAsString();
        assertEquals(0, code(post("/userInfo/sendsms", "sendsms_token", token, "mobile", "13900000002")));
        assertNotEquals(0, code(post("/userInfo/sendsms", "sendsms_token", token, "mobile", "13900000002")));
        String sms = server.smsCode("13900000002");
        assertNotNull(sms);
        String wrong = sms.equals("000000") ? "111111" : "000000";
        assertEquals(40002, code(post("/userInfo/checksms", "mobile", "13900000002", "yzm", wrong)));
        JsonObject acc = post("/userInfo/checksms", "mobile", "13900000002", "yzm", sms);
        assertEquals(0, code(acc));
        assertEquals("1", acc.get("isNewRegister").getAsString());
        assertEquals(40002, code(post("/userInfo/checksms", "mobile", "13900000002", "yzm", sms)));
    }

    @Test
    public void passwordResetNeedsTheSmsCode() throws Exception {
        String infoid = post("/findPwd/finduser", "username", "13800000001").get("infoid").getAsString();
        assertNotEquals(0, code(post("/findPwd/resetpwd", "infoid", infoid, "newpwd", "abc")));
        assertEquals(0, code(post("/findPwd/sendinfo", "infoid", infoid, "type", "mobile")));
        assertEquals(0, code(post("/findPwd/checkcode", "infoid", infoid, "code", server.smsCode("13800000001"))));
        assertEquals(0, code(post("/findPwd/resetpwd", "infoid", infoid, "type", "1", "newpwd", "abc")));
        assertNotEquals(0, code(post("/userInfo/applogin", "user", "13800000001", "pwd", PWD_MD5)));
        assertEquals(0, code(post("/userInfo/applogin", "user", "13800000001", "pwd", "abc")));
    }

    @Test
    public void sessionsRefreshAndExpire() throws Exception {
        String sid = login().get("sessionid").getAsString();
        server.advanceClock(BackendServer.SESSION_TTL - 60_000);
        assertEquals(0, code(post("/userInfo/refreshSession", "sessionid", sid, "from", "androidapp")));
        server.advanceClock(120_000);
        assertEquals(0, code(post("/userInfo/findUserInfo", "sessionid", sid)));
        server.advanceClock(BackendServer.SESSION_TTL);
        assertEquals(20004, code(post("/userInfo/findUserInfo", "sessionid", sid)));
        assertEquals(20004, code(post("/userInfo/refreshSession", "sessionid", sid)));
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() throws Exception {
        String sid = login().get("sessionid").getAsString();
        JsonObject order = post("/order/buycourse", "sessionid", sid, "commodityid", "5001");
        String guid = order.get("orderguid").getAsString();
        assertEquals("zhifu", post("/order/checkorder", "sessionid", sid, "orderguid", guid, "balance", "0", "amountdue", "299.00").get("step").getAsString());
        assertNotEquals(0, code(post("/order/checkorder", "sessionid", sid, "orderguid", guid, "balance", "299.00")));
        assertEquals(0, code(post("/order/createpayorder", "sessionid", sid, "orderguid", guid)));
        assertEquals(1, post("/order/myOrderList", "sessionid", sid, "state", "0").getAsJsonArray("data").size());
        assertEquals("0", post("/myStudyCenter/checkUserPower", "sessionid", sid, "courseid", "201").get("state").getAsString());

        assertTrue(server.markOrderPaid(order.get("orderid").getAsString()));
        assertEquals("2", post("/myStudyCenter/checkUserPower", "sessionid", sid, "courseid", "201").get("state").getAsString());
        assertEquals(0, post("/order/myOrderList", "sessionid", sid, "state", "0").getAsJsonArray("data").size());
        assertEquals("1", post("/fanli/getCommodityDetail", "sessionid", sid, "id", "5001").getAsJsonObject("commodityDetail").get("isBuy").getAsString());

        // a course that needs a signed agreement stays gated after payment
        String id2 = post("/order/buycourse", "sessionid", sid, "commodityid", "5002").get("orderid").getAsString();
        server.markOrderPaid(id2);
        assertEquals("1", post("/myStudyCenter/checkUserPower", "sessionid", sid, "courseid", "202").get("state").getAsString());
    }

    @Test
    public void listsPage() throws Exception {
        JsonObject p1 = post("/fanli/getCommodityList", "categoryId", "1414", "pageSize", "2", "pageIndex", "1");
        JsonObject p2 = post("/fanli/getCommodityList", "categoryId", "1414", "pageSize", "2", "pageIndex", "2");
        assertEquals(3, p1.get("count").getAsInt());
        assertEquals(2, p1.getAsJsonArray("commodityList").size());
        assertEquals(1, p2.getAsJsonArray("commodityList").size());
        JsonObject course = post("/exam/findCourceByExamId", "examId", "1414", "type", "1");
        assertEquals(2, course.getAsJsonArray("courseList").size());
        assertTrue(post("/userInfo/getAdList", "type", "openBanner").getAsJsonArray("list").get(0).getAsJsonObject()
                .get("imgUrl").getAsString().startsWith(server.url()));
    }

    @Test
    public void paidUnitsStayGatedAndAnswersAreScored() throws Exception {
        String sid = login().get("sessionid").getAsString();
        assertEquals(10004, code(post("/study/loadnewpaper", "sessionid", sid, "unitid", "7002", "type", "1")));
        server.markOrderPaid(post("/order/buycourse", "sessionid", sid, "commodityid", "5002").get("orderid").getAsString());
        assertEquals(10003, code(post("/study/loadnewpaper", "sessionid", sid, "unitid", "7101", "type", "1")));

        JsonObject paper = post("/study/loadnewpaper", "sessionid", sid, "unitid", "7001", "type", "1");
        assertEquals(0, code(paper));
        String pid = paper.get("paperid").getAsString();
        JsonObject q1 = paper.getAsJsonArray("questionList").get(0).getAsJsonObject();
        JsonObject q2 = paper.getAsJsonArray("questionList").get(1).getAsJsonObject();
        post("/study/saveanswerinfo", "sessionid", sid, "paperid", pid, "qid", q1.get("qid").getAsString(), "useranswer", q1.get("answer").getAsString());
        post("/study/saveanswerinfo", "sessionid", sid, "paperid", pid, "qid", q2.get("qid").getAsString(), "useranswer", "wrong");
        JsonObject report = post("/study/handinpaper", "sessionid", sid, "paperid", pid, "state", "1");
        assertEquals("1.0", report.get("myScore").getAsString());
        assertEquals("1", post("/study/getLastPaper", "sessionid", sid, "unitid", "7001").get("CurState").getAsString());
    }
}
