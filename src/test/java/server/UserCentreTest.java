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

/** The "My" centre rules of the backend stand-in: agreement gate, exam-period SMS check, withdrawal limit. */
public class UserCentreTest {
    private BackendServer server;
    private String uid;
    private String sid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        JsonObject acc = post("/userInfo/applogin", "user", "13800000001", "pwd", "e10adc3949ba59abbe56e057f20f883e", "type", "1");
        uid = acc.get("uid").getAsString();
        sid = acc.get("sessionid").getAsString();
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

    private JsonObject user(String path, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        all[0] = "uid";
        all[1] = uid;
        all[2] = "sessionid";
        all[3] = sid;
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(path, all);
    }

    @Test
    public void agreementGateOpensOnlyAfterSigning() throws Exception {
        String orderId = user("/order/buycourse", "commodityid", "5002").get("orderid").getAsString();
        assertEquals("0", user("/myStudyCenter/checkUserPower", "courseid", "202").get("state").getAsString());
        server.markOrderPaid(orderId);
        assertEquals("1", user("/myStudyCenter/checkUserPower", "courseid", "202").get("state").getAsString());
        JsonObject unsigned = user("/setting/myAgreement", "state", "0").getAsJsonObject("val");
        assertEquals(1, unsigned.get("total").getAsInt());
        String supplement = unsigned.getAsJsonArray("data").get(0).getAsJsonObject().get("suplementid").getAsString();
        assertEquals(40012, user("/setting/signAgreement", "supplementid", supplement).get("errcode").getAsInt());
        assertEquals("1", user("/myStudyCenter/checkUserPower", "courseid", "202").get("state").getAsString());
        assertEquals(0, user("/setting/signAgreement", "supplementid", supplement, "linkman", "张三", "idcard", "110101199001011234").get("errcode").getAsInt());
        assertEquals("2", user("/myStudyCenter/checkUserPower", "courseid", "202").get("state").getAsString());
    }

    @Test
    public void examPeriodChangeNeedsTheSmsCode() throws Exception {
        String token = user("/study/getChangekaoqiToken", "courseid", "201", "kaoqi", "2027").get("token").getAsString();
        assertEquals(0, user("/study/sendChangekaoqiSms", "token", token).get("errcode").getAsInt());
        assertEquals(40002, user("/study/changeKaoqi", "token", token, "yzm", "000000x").get("errcode").getAsInt());
        assertEquals(0, user("/study/sendChangekaoqiSms", "token", token).get("errcode").getAsInt());
        assertEquals(0, user("/study/changeKaoqi", "token", token, "yzm", server.smsCode("13800000001")).get("errcode").getAsInt());
        assertEquals(40001, user("/study/changeKaoqi", "token", token, "yzm", "123456").get("errcode").getAsInt());
    }

    @Test
    public void withdrawalIsLimitedToTheIncome() throws Exception {
        assertEquals("30.00", user("/fanli/datacount").get("withdrawalsamount").getAsString());
        assertEquals(40011, user("/fanli/withdrawals", "amount", "31", "openId", "o1", "nickName", "wx").get("errcode").getAsInt());
        assertEquals(0, user("/fanli/withdrawals", "amount", "30", "openId", "o1", "nickName", "wx").get("errcode").getAsInt());
        assertEquals("0.00", user("/fanli/datacount").get("withdrawalsamount").getAsString());
        assertEquals(1, user("/fanli/getAccountDetail", "type", "2").getAsJsonArray("list").size());
    }

    @Test
    public void depositActivityCutsThePrice() throws Exception {
        JsonObject goods = user("/commodity/getZYActivityCommodity", "activityId", "9101").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("799.00", goods.get("favorablePrice").getAsString());
        assertEquals("0", goods.get("isBuy").getAsString());
        assertEquals(40004, user("/commodity/getZYActivityCommodity", "activityId", "1").get("errcode").getAsInt());
    }
}
