package server;

import com.google.gson.JsonArray;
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

/** Question details, wrong-question units and ask-a-teacher rules of the backend stand-in. */
public class QuestionBankTest {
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

    private static int code(JsonObject o) {
        return o.get("errcode").getAsInt();
    }

    @Test
    public void questionDetailsAndWrongAnswersFollowThePaper() throws Exception {
        JsonObject paper = post("/study/loadnewpaper", "sessionid", sid, "unitid", "7001", "type", "31");
        String pid = paper.get("paperid").getAsString();
        JsonObject detail = post("/question/loadQuestion", "sessionid", sid, "qid", "80001", "paperid", pid)
                .getAsJsonArray("mainque").get(0).getAsJsonObject();
        String xml = detail.get("content").getAsString();
        assertTrue(xml.contains("<Title>下列属于药物的是</Title>"));
        assertTrue(xml.contains("<OptionID>80001_1|80001_2|80001_3|80001_4</OptionID>"));
        assertEquals(20004, code(post("/question/loadQuestion", "qid", "80001")));

        assertEquals(0, post("/myStudyCenter/findWrongUnitList", "sessionid", sid, "courseids", "201").getAsJsonArray("list").size());
        post("/study/saveanswerinfo", "sessionid", sid, "paperid", pid, "qid", "80002", "useranswer", "80002_1");
        post("/study/collectQuestion", "sessionid", sid, "qid", "80001", "state", "1");
        JsonArray wrong = post("/myStudyCenter/findWrongUnitList", "sessionid", sid, "courseids", "201").getAsJsonArray("list");
        assertEquals(1, wrong.size());
        assertEquals("7001", wrong.get(0).getAsJsonObject().get("unitid").getAsString());
        assertEquals(1, post("/myStudyCenter/findCollectUnitList", "sessionid", sid, "courseids", "201").getAsJsonArray("list").size());
        assertEquals(1, post("/study/studyhistory", "sessionid", sid, "state", "2").getAsJsonArray("list").size());
    }

    @Test
    public void onlyBuyersAskAndTheQuestionCanBeFollowedUpAndClosed() throws Exception {
        assertEquals("0", post("/study/isBuyCourse", "sessionid", sid, "courseid", "201").get("isBuy").getAsString());
        assertEquals(40003, code(post("/study/addQuestion", "sessionid", sid, "courseid", "201", "categoryid", "1414", "content", "为什么？")));

        server.markOrderPaid(post("/order/buycourse", "sessionid", sid, "commodityid", "5001").get("orderid").getAsString());
        assertEquals("1", post("/study/isBuyCourse", "sessionid", sid, "courseid", "201").get("isBuy").getAsString());
        assertEquals(0, code(post("/study/addQuestion", "sessionid", sid, "courseid", "201", "categoryid", "1414", "content", "为什么？")));

        JsonArray list = post("/study/getQuestionList", "sessionid", sid, "courseid", "201", "pageindex", "1", "pagesize", "10").getAsJsonArray("list");
        assertEquals(1, list.size());
        String orderId = list.get(0).getAsJsonObject().get("orderid").getAsString();
        assertEquals(0, code(post("/study/addQuestionDetails", "sessionid", sid, "orderid", orderId, "addDetails", "补充")));
        assertEquals(1, post("/study/getConversation", "sessionid", sid, "orderid", orderId).getAsJsonArray("list").size());
        assertEquals(0, post("/study/getQuestionList", "sessionid", sid, "courseid", "201", "state", "4").getAsJsonArray("list").size());
        post("/study/modifyConversationState", "sessionid", sid, "orderid", orderId, "state", "1");
        assertEquals(1, post("/study/getQuestionList", "sessionid", sid, "courseid", "201", "state", "4").getAsJsonArray("list").size());
    }
}
