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

/** Daily practice, reports, re-study, extra hours and micro-class rules of the backend stand-in. */
public class StudyReportsTest {
    private BackendServer server;
    private String sid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        sid = post("/userInfo/applogin", "user", "13800000001", "pwd", "e10adc3949ba59abbe56e057f20f883e").get("sessionid").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder(sid == null ? "" : "sessionid=" + sid);
        for (int i = 0; i < kv.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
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

    private void answer(String paperid, String qid, String answer) throws Exception {
        assertEquals(0, code(post("/study/saveanswerinfo", "paperid", paperid, "qid", qid, "useranswer", answer)));
    }

    private void buyCourse201() throws Exception {
        assertTrue(server.markOrderPaid(post("/order/buycourse", "commodityid", "5001").get("orderid").getAsString()));
    }

    @Test
    public void dailyPracticeCountsTheDaysAnswersAndKeepsTheUnitGate() throws Exception {
        JsonArray days = post("/userInfo/getDayExamDateList", "courseid", "201", "startdate", "2000-01-01 00:00:00").getAsJsonArray("list");
        assertEquals(2, days.size());   // yesterday and today; tomorrow's is not published yet
        assertEquals(10004, code(post("/dayExam/getDayExamPaper", "courseid", "201", "paperid", "6102")));
        String paperid = post("/dayExam/getDayExamPaper", "courseid", "201", "paperid", "6101").get("paperid").getAsString();
        answer(paperid, "80001", "80001_1");
        JsonObject day = post("/userInfo/getDayExamDetail", "paperid", "6101").getAsJsonObject("dayexam");
        assertEquals(2, day.get("totalnumber").getAsInt());
        assertEquals(1, day.get("studynumber").getAsInt());
        answer(paperid, "80002", "80002_1");
        JsonArray list = post("/dayExam/getDayExamList", "courseid", "201", "startdate", "2000-01-01").getAsJsonArray("list");
        assertEquals(1, list.get(1).getAsJsonObject().get("isStudy").getAsInt());
        assertEquals("1", list.get(1).getAsJsonObject().get("studyNum").getAsString());
    }

    @Test
    public void reportAndAnalysisReflectTheSavedAnswers() throws Exception {
        String paperid = post("/study/loadnewpaper", "unitid", "7001").get("paperid").getAsString();
        answer(paperid, "80001", "80001_1");
        answer(paperid, "80002", "80002_9");
        JsonObject report = post("/myStudyCenter/findLearningReport", "courseId", "201");
        assertEquals(50, report.get("preScore").getAsInt());
        assertEquals("34%", report.get("masteredPecent").getAsString());
        assertEquals("7501", report.getAsJsonArray("masterList").get(0).getAsJsonObject().getAsJsonArray("knowPointList")
                .get(0).getAsJsonObject().get("id").getAsString());
        JsonArray a = post("/study/getUserKnowpointShuatiAnalysis", "kpids", "7502,7501").getAsJsonArray("list");
        assertEquals("0", a.get(0).getAsJsonObject().get("accuracy").getAsString());
        assertEquals("100", a.get(1).getAsJsonObject().get("accuracy").getAsString());
        assertEquals(1, post("/myStudyCenter/findWrongQuestionList", "courseIds", "201", "categoryId", "1414")
                .getAsJsonArray("wrongList").get(0).getAsJsonObject().get("num").getAsInt());
        assertEquals("1", post("/index/getBKWQuestionBankRank", "courseId", "201", "type", "1").get("rank").getAsString());
    }

    @Test
    public void smartPaperTakesTheAskedNumberAndIsListed() throws Exception {
        assertEquals(10004, code(post("/study/loadIntelnewpaper", "courseId", "201", "unitid", "7002", "questionNum", "5")));
        JsonObject p = post("/study/loadIntelnewpaper", "courseId", "201", "unitid", "7001", "questionNum", "1", "title", "组卷1");
        assertEquals(1, p.getAsJsonArray("questionList").size());
        answer(p.get("paperid").getAsString(), p.getAsJsonArray("questionList").get(0).getAsJsonObject().get("qid").getAsString(), "x");
        JsonObject t = post("/study/getPaperList", "courseId", "201").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(p.get("id").getAsString(), t.get("id").getAsString());
        assertEquals("组卷1", t.get("title").getAsString());
    }

    @Test
    public void restudyRequestIsStoredOncePendingAndNeedsTheCourse() throws Exception {
        String[] form = {"courseid", "201", "linkman", "张三", "idcard", "110101199001011234", "tel", "13800000001",
                "lastexamtime", "2025-10-20", "examarea", "北京", "ksac", "a1", "ksacpassword", "p1", "nextexamtime", "2026-10-24"};
        assertEquals(40004, code(post("/myStudyCenter/relearn", form)));
        buyCourse201();
        assertEquals(0, code(post("/myStudyCenter/relearn", form)));
        JsonObject d = post("/myStudyCenter/restudyDetails", "courseId", "201");
        assertEquals(MyCourses.PENDING, d.get("curstate").getAsString());
        assertEquals(5, d.get("remark").getAsString().split("<br>").length);
        assertEquals(40003, code(post("/myStudyCenter/fasterRelearn", "courseid", "201")));
    }

    @Test
    public void extraHoursArriveOnlyWhenThePaidOrderIsConfirmed() throws Exception {
        buyCourse201();
        String id = server.find("entitlements", e -> true).get(0).get("id").getAsString();
        JsonObject order = post("/order/buyAdded", "courseId", "201", "typeid", "1", "price", "0.01");
        assertEquals(0, code(order));
        assertTrue(!server.one("entitlements", "id", id).has("learningTime"));
        assertTrue(server.markOrderPaid(order.get("orderid").getAsString()));
        assertEquals(0, code(post("/myStudyCenter/deductStudyTime", "courseid", "201", "duration", "600")));
        assertEquals("35400", server.one("entitlements", "id", id).get("learningTime").getAsString());
        assertEquals("50.00", server.one("orders", "orderid", order.get("orderid").getAsString()).get("price").getAsString());
    }

    @Test
    public void likeTogglesAndPlayPositionIsReadBack() throws Exception {
        post("/index/addLike", "id", "4001");
        JsonObject m = post("/index/getMicroDetail", "id", "4001");
        assertEquals(1, m.get("isLike").getAsInt());
        post("/index/addLike", "id", "4001");
        assertEquals(0, post("/index/getMicroClassroomList", "categoryId", "1414", "pageIndex", "1", "pageSize", "10")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("likeNum").getAsInt());
        post("/video/addplayposition", "code", "8001", "lastposition", "42");
        assertEquals(42, post("/video/getvideocode", "vid", "8001").get("lastposition").getAsInt());
    }
}
