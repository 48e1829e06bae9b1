// Part of the backend stand-in (see BackendServer): the user's bought courses after purchase —
// re-study requests, extra study hours (an order that adds time once paid), study time used, and
// the saved play position of recorded videos.
package server;

import com.google.gson.JsonObject;

import java.util.List;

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
        // The form's details prefilled: the last request's contact data, the mobile, and the start of
        // the exam period the user had chosen for the course.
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
            o.addProperty("linkman", str(last, "linkman"));
            o.addProperty("idcard", str(last, "idcard"));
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
            List<JsonObject> l = Shop.entitlementsFor(s, r.uid(), course);
            if (h == null || l.isEmpty()) {
                return err(40004, "课程不存在");
            }
            if ("5".equals(Shop.state(s, l.get(0)))) {
                return err(40003, "请先解冻课程");
            }
            JsonObject order = new JsonObject();
            String id = s.newId();
            order.addProperty("orderid", id);
            order.addProperty("orderId", id);
            order.addProperty("orderguid", BackendServer.md5("o" + id));
            order.addProperty("uid", r.uid());
            order.addProperty("commodityTitle", str(h, "updatetitle"));
            order.addProperty("coursename", str(l.get(0), "courseName"));
            order.addProperty("courseid", course);
            order.addProperty("price", str(h, "price"));
            order.addProperty("addedHours", h.get("hours").getAsInt());
            order.addProperty("entitlementId", str(l.get(0), "id"));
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
            s.coll("playPositions").add(p);
            return ok();
        }));
    }

    /** A re-study request for a course the user holds with its agreement signed; one pending at a time. */
    static JsonObject request(BackendServer s, BackendServer.Req r, String remark) {
        String course = firstOf(r, "courseid", "courseId");
        List<JsonObject> l = Shop.entitlementsFor(s, r.uid(), course);
        if (l.isEmpty()) {
            return err(40004, "您尚未购买该课程");
        }
        if ("1".equals(Shop.state(s, l.get(0)))) {
            return err(10003, "未签署协议无法申请重学，如有疑问请联系班主任");
        }
        if (!s.find("relearns", x -> r.uid().equals(str(x, "uid")) && course.equals(str(x, "courseId"))
                && PENDING.equals(str(x, "curstate"))).isEmpty()) {
            return err(40006, "您的申请正在审核，请耐心等待！");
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
