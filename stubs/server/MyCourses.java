// Part of the backend stand-in (see BackendServer): the user's bought courses after purchase —
// re-study requests, extra study hours (an order that adds time once paid), study time used, and
// the saved play position of recorded videos.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class MyCourses {
    private MyCourses() {
    }

    static final String PENDING = "等待审核";

    static void register(BackendServer s) {
        // The subjects the user holds courses in (one row per subject), and a subject's bought
        // items with their end time.
        s.routes.put("/myStudyCenter/findMyCourseList", r -> withUser(r, u -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject e : s.where("entitlements", "uid", r.uid())) {
                JsonObject exam = Routes.exam(s, str(e, "categoryId"));
                JsonObject c = new JsonObject();
                c.addProperty("categoryId", str(e, "categoryId"));
                c.addProperty("courseId", str(e, "courseId"));
                c.addProperty("courseName", str(e, "courseName"));
                c.addProperty("examTitle", str(exam, "title"));
                c.addProperty("isShowUnit", str(exam, "isShowUnit").isEmpty() ? "0" : str(exam, "isShowUnit"));
                rows.putIfAbsent(str(e, "courseId"), c);
            }
            JsonObject o = ok("courseList", BackendServer.page(new ArrayList<>(rows.values()), r));
            o.addProperty("total", rows.size());
            return o;
        }));
        s.routes.put("/myStudyCenter/findMyCourseDetail", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            JsonArray l = new JsonArray();
            for (JsonObject e : Shop.entitlementsFor(s, r.uid(), course)) {
                JsonObject order = s.one("orders", "orderid", str(e, "orderid"));
                JsonObject d = new JsonObject();
                d.addProperty("title", str(e, "title"));
                d.addProperty("type", "member");
                d.addProperty("module", "31"); // a membership opens its question bank
                d.addProperty("memberSystemId", str(order, "commodityId"));
                d.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(str(e, "expire")))));
                l.add(d);
                if ("2".equals(Shop.state(s, e))) {
                    for (JsonObject v : s.find("videoGoods", x -> course.equals(str(x, "courseId"))
                            && Shop.covers(e, Shop.content(course, str(x, "module"))))) {
                        JsonObject g = new JsonObject();
                        g.addProperty("title", str(v, "title"));
                        g.addProperty("type", "videogoods");
                        g.addProperty("module", str(v, "module"));
                        g.addProperty("memberSystemId", str(v, "id"));
                        g.addProperty("endTime", str(d, "endTime"));
                        l.add(g);
                    }
                }
            }
            return ok("courseList", l);
        }));
        // Pre-exam questions of a course: 0 no goods of the module on sale, 2 not bought, 4 course
        // expired, 6 frozen, 5 exam period over, 3 more than 20 days before the exam, 1 open.
        s.routes.put("/index/yaTiIsOpen", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            String kaoqi = str(u, "kaoqi_" + course);
            String examTime = str(period(s, kaoqi), "starttime");
            long toExam = examTime.isEmpty() ? 0 : LocalDate.parse(examTime).atStartOfDay(ZoneId.systemDefault())
                    .toInstant().toEpochMilli() - s.now();
            String power = Shop.holding(s, r.uid(), Shop.content(course, r.get("moduleId")));
            String state = Vip.moduleGoods(s, r, g -> r.get("moduleId").equals(str(g, "module"))).isEmpty() ? "0"
                    : "4".equals(power) ? "4" : "5".equals(power) ? "6" : !"2".equals(power) ? "2"
                    : toExam < 0 ? "5" : toExam > 20 * 86400000L ? "3" : "1";
            JsonObject o = ok();
            o.addProperty("state", state);
            o.addProperty("examtime", examTime);
            o.addProperty("changekaoqitimes", kaoqi.isEmpty() ? "0" : "1");
            return o;
        }));
        // The form's details prefilled: the last request's contact data (else the signed agreement's),
        // the mobile, and the start of the exam period the user had chosen for the course.
        s.routes.put("/myStudyCenter/userinforelearn", r -> withUser(r, u -> {
            JsonObject e = s.find("entitlements", x -> r.uid().equals(str(x, "uid")) && r.get("id").equals(str(x, "id")))
                    .stream().findFirst().orElse(null);
            if (e == null) {
                return err(40004, "课程不存在");
            }
            List<JsonObject> l = s.where("relearns", "uid", r.uid());
            JsonObject last = l.isEmpty() ? null : l.get(l.size() - 1);
            String kaoqi = str(u, "kaoqi_" + str(e, "courseId"));
            JsonObject period = s.find("examPeriods", p -> kaoqi.isEmpty() || kaoqi.equals(str(p, "kaoqi"))).stream()
                    .findFirst().orElse(null);
            JsonObject o = ok();
            o.addProperty("linkman", str(last == null ? u : last, "linkman"));
            o.addProperty("idcard", str(last == null ? u : last, "idcard"));
            o.addProperty("tel", last == null ? str(u, "mobile") : str(last, "tel"));
            o.addProperty("oldExamTime", str(period, "starttime"));
            return o;
        }));
        s.routes.put("/myStudyCenter/relearn", r -> withUser(r, u -> {
            for (String k : new String[]{"linkman", "idcard", "tel", "lastexamtime", "examarea", "ksac", "ksacpassword", "nextexamtime"}) {
                if (r.get(k).isEmpty()) {
                    return err(40001, "必填项不能为空!");
                }
            }
            if (s.find("examPeriods", p -> r.get("nextexamtime").equals(str(p, "starttime"))).isEmpty()) {
                return err(40001, "请选择下次考试时间");
            }
            return request(s, r, "姓名：" + r.get("linkman") + "<br>身份证号：" + r.get("idcard") + "<br>电话：" + r.get("tel")
                    + "<br>上次考试时间：" + r.get("lastexamtime") + "，考试地区：" + r.get("examarea") + "，考试账号：" + r.get("ksac")
                    + "，考试密码：" + r.get("ksacpassword") + "<br>下次考试时间：" + r.get("nextexamtime"));
        }));
        s.routes.put("/myStudyCenter/fasterRelearn", r -> withUser(r, u -> request(s, r, "")));
        s.routes.put("/myStudyCenter/restudyDetails", r -> withUser(r, u -> {
            List<JsonObject> l = s.find("relearns", x -> r.uid().equals(str(x, "uid")) && firstOf(r, "courseId", "courseid").equals(str(x, "courseId")));
            if (l.isEmpty()) {
                return err(40004, "暂无重学申请");
            }
            JsonObject x = l.get(l.size() - 1);
            JsonObject o = ok();
            for (String k : new String[]{"addtime", "curstate", "advise", "remark"}) {
                o.addProperty(k, str(x, k));
            }
            return o;
        }));
        s.routes.put("/myStudyCenter/addRemainderLists", r -> withUser(r, u -> ok("list", BackendServer.arr(s.find("addedHours",
                h -> str(h, "courseId").isEmpty() || str(h, "courseId").equals(firstOf(r, "courseId", "courseid")))))));
        // An unpaid order for extra hours of a course the user holds (not frozen); the price is the
        // listed one. Paying it adds the hours (see addHours).
        s.routes.put("/order/buyAdded", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            JsonObject h = s.find("addedHours", x -> r.get("typeid").equals(str(x, "typeid"))
                    && (str(x, "courseId").isEmpty() || str(x, "courseId").equals(course))).stream().findFirst().orElse(null);
            JsonObject e = Shop.held(s, r.uid(), "course:" + course);
            if (h == null || e == null) {
                return err(40004, "课程不存在");
            }
            if ("5".equals(Shop.state(s, e))) {
                return err(40003, "请先解冻课程");
            }
            JsonObject order = new JsonObject();
            String id = Shop.number(s, order);
            order.addProperty("uid", r.uid());
            order.addProperty("commodityTitle", str(h, "updatetitle"));
            order.addProperty("coursename", str(e, "courseName"));
            order.addProperty("courseid", course);
            order.addProperty("price", str(h, "price"));
            order.addProperty("addedHours", h.get("hours").getAsInt());
            order.addProperty("entitlementId", str(e, "id"));
            order.addProperty("goodsNum", 1);
            order.addProperty("addTime", s.now());
            order.addProperty("status", "0");
            s.coll("orders").add(order);
            JsonObject o = ok();
            o.addProperty("orderguid", str(order, "orderguid"));
            o.addProperty("orderid", id);
            return o;
        }));
        // Study time used in a course (seconds): logged, and taken off the course's remaining time.
        s.routes.put("/myStudyCenter/deductStudyTime", r -> withUser(r, u -> {
            int seconds = r.num("duration", -1);
            if (seconds <= 0) {
                return err(40001, "学习时长无效");
            }
            JsonObject log = new JsonObject();
            log.addProperty("uid", r.uid());
            log.addProperty("courseId", r.get("courseid"));
            log.addProperty("module", r.get("module"));
            log.addProperty("seconds", seconds);
            log.addProperty("time", s.now());
            s.coll("studyLog").add(log);
            for (JsonObject e : Shop.entitlementsFor(s, r.uid(), r.get("courseid"))) {
                if (e.has("learningTime")) {
                    e.addProperty("learningTime", String.valueOf(Math.max(0, Long.parseLong(str(e, "learningTime")) - seconds)));
                }
            }
            return ok();
        }));
        // The last position in a recorded video, per user and video code (read back by getvideocode).
        s.routes.put("/video/addplayposition", r -> withUser(r, u -> {
            if (r.get("code").isEmpty()) {
                return err(40001, "视频不存在");
            }
            s.find("playPositions", p -> r.uid().equals(str(p, "uid")) && r.get("code").equals(str(p, "code")))
                    .forEach(s.coll("playPositions")::remove);
            JsonObject p = new JsonObject();
            for (String k : new String[]{"code", "type", "title", "courseid"}) {
                p.addProperty(k, r.get(k));
            }
            p.addProperty("uid", r.uid());
            p.addProperty("lastposition", r.num("lastposition", 0));
            p.addProperty("time", s.now());
            s.coll("playPositions").add(p);
            return ok();
        }));
    }

    /** A re-study request for a course the user holds with its agreement signed; one pending at a time. */
    static JsonObject request(BackendServer s, BackendServer.Req r, String remark) {
        String course = firstOf(r, "courseid", "courseId");
        JsonObject e = Shop.held(s, r.uid(), "course:" + course);
        if (e == null) {
            return err(40004, "您尚未购买该课程");
        }
        if ("1".equals(str(e, "needAgreement")) && !"1".equals(str(e, "agreementSigned"))) {
            return err(10003, "未签署协议无法申请重学，如有疑问请联系班主任");
        }
        if (!s.find("relearns", x -> r.uid().equals(str(x, "uid")) && course.equals(str(x, "courseId"))
                && PENDING.equals(str(x, "curstate"))).isEmpty()) {
            return err(40003, "您的申请正在审核，请耐心等待！");
        }
        JsonObject x = new JsonObject();
        x.addProperty("id", s.newId());
        x.addProperty("uid", r.uid());
        x.addProperty("courseId", course);
        x.addProperty("coursetype", r.get("coursetype"));
        for (String k : new String[]{"linkman", "idcard", "tel"}) {
            x.addProperty(k, r.get(k));
        }
        x.addProperty("remark", remark);
        x.addProperty("addtime", QuestionBank.time(s));
        x.addProperty("curstate", PENDING);
        x.addProperty("advise", "");
        s.coll("relearns").add(x);
        return err(0, "重学申请已提交，请等待审核");
    }

    /** A held course as the my-courses tabs list it (state: the checkUserPower one). */
    static JsonObject row(BackendServer s, JsonObject e, String state) {
        String course = str(e, "courseId");
        JsonObject u = s.one("users", "uid", str(e, "uid"));
        String kaoqi = str(u, "kaoqi_" + course);
        List<JsonObject> relearns = s.find("relearns", x -> str(e, "uid").equals(str(x, "uid")) && course.equals(str(x, "courseId")));
        JsonObject v = new JsonObject();
        v.addProperty("id", str(e, "id"));
        v.addProperty("courseid", course);
        v.addProperty("coursename", str(e, "courseName"));
        v.addProperty("coursetype", str(e, "banxing"));
        v.addProperty("categoryId", str(e, "categoryId"));
        v.addProperty("commodityId", str(s.one("orders", "orderid", str(e, "orderid")), "commodityId"));
        v.addProperty("cover", str(e, "cover"));
        v.addProperty("agreementid", "1".equals(str(e, "needAgreement")) && !"1".equals(str(e, "agreementSigned")) ? "" : course);
        v.addProperty("curState", "5".equals(state) ? "已冻结" : "4".equals(state) ? "已过期" : "可用");
        v.addProperty("cXState", relearns.isEmpty() ? "" : str(relearns.get(relearns.size() - 1), "curstate"));
        v.addProperty("examStartTime", str(period(s, kaoqi), "starttime"));
        v.addProperty("validity", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(e, "expire")))));
        v.addProperty("learningTime", str(e, "learningTime"));
        v.addProperty("state", state);
        return v;
    }

    /** The exam period the user chose for a course, else the next one to come. */
    static JsonObject period(BackendServer s, String kaoqi) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(s.now()));
        return s.find("examPeriods", p -> kaoqi.isEmpty() ? str(p, "starttime").compareTo(today) >= 0 : kaoqi.equals(str(p, "kaoqi")))
                .stream().findFirst().orElse(null);
    }

    /** What a paid extra-hours order does: the course gets the hours added to its study time. */
    static void addHours(BackendServer s, JsonObject order) {
        JsonObject e = s.one("entitlements", "id", str(order, "entitlementId"));
        if (e != null) {
            long left = e.has("learningTime") ? Long.parseLong(str(e, "learningTime")) : 0;
            e.addProperty("learningTime", String.valueOf(left + order.get("addedHours").getAsLong() * 3600));
        }
    }

    /** The saved position (seconds) of a video for a user, 0 if none. */
    static int position(BackendServer s, String uid, String code) {
        return s.find("playPositions", p -> uid.equals(str(p, "uid")) && code.equals(str(p, "code"))).stream()
                .findFirst().map(p -> p.get("lastposition").getAsInt()).orElse(0);
    }
}
