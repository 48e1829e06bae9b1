// Part of the backend stand-in (see BackendServer): daily practice (每日一练) — one paper a day per
// course, the calendar of published days, each day's progress and the day's paper itself.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class DailyPractice {
    private DailyPractice() {
    }

    static void register(BackendServer s) {
        // Seed days are offsets from the day the server starts ("day": 0 today, -1 yesterday ...).
        for (JsonObject d : s.find("dayExams", x -> !x.has("date"))) {
            d.addProperty("date", day(s.now() + d.get("day").getAsLong() * 86400000L));
        }
        // The calendar: published days from startdate on, with whether the user has done each.
        s.routes.put("/userInfo/getDayExamDateList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : published(s, r)) {
                JsonObject v = new JsonObject();
                v.addProperty("date", str(d, "date"));
                v.addProperty("paperid", str(d, "paperid"));
                v.addProperty("isStudy", done(s, r.uid(), d) ? 1 : 0);
                list.add(v);
            }
            return ok("list", list);
        }));
        s.routes.put("/dayExam/getDayExamList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : published(s, r)) {
                JsonObject c = s.one("courses", "id", str(d, "courseId"));
                JsonObject v = new JsonObject();
                v.addProperty("date", str(d, "date"));
                v.addProperty("paperid", str(d, "paperid"));
                v.addProperty("courseTitle", str(c, "title"));
                v.addProperty("isStudy", done(s, r.uid(), d) ? 1 : 0);
                v.addProperty("studyNum", String.valueOf(s.find("papers", p -> str(d, "paperid").equals(str(p, "dayExamId"))
                        && !s.where("answers", "paperid", str(p, "paperid")).isEmpty()).size()));
                list.add(v);
            }
            return ok("list", list);
        }));
        s.routes.put("/userInfo/getDayExamDetail", r -> withUser(r, u -> {
            JsonObject d = dayExam(s, r.uid(), r.get("paperid"));
            if (d == null) {
                return err(40004, "练习正在配置中");
            }
            JsonObject p = userPaper(s, r.uid(), d);
            JsonObject v = new JsonObject();
            v.addProperty("paperid", str(d, "paperid"));
            v.addProperty("date", str(d, "date"));
            v.addProperty("kejianurl", str(d, "kejianurl"));
            v.addProperty("totalnumber", s.where("questions", "unitId", str(d, "unitid")).size());
            v.addProperty("studynumber", p == null ? 0 : s.where("answers", "paperid", str(p, "paperid")).size());
            return ok("dayexam", v);
        }));
        // The day's paper (today's when no paperid is sent), one per user and day, behind the
        // unit's purchase/agreement gate.
        s.routes.put("/dayExam/getDayExamPaper", r -> withUser(r, u -> {
            JsonObject d = r.get("paperid").isEmpty() ? today(s, firstOf(r, "courseid", "courseId"))
                    : dayExam(s, r.uid(), r.get("paperid"));
            if (d == null) {
                return err(40004, "练习正在配置中");
            }
            JsonObject gate = Study.gate(s, r.uid(), s.one("units", "unitid", str(d, "unitid")));
            if (gate != null) {
                return gate;
            }
            JsonObject p = userPaper(s, r.uid(), d);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("paperid", s.newId());
                p.addProperty("uid", r.uid());
                p.addProperty("dayExamId", str(d, "paperid"));
                p.addProperty("unitid", str(d, "unitid"));
                p.addProperty("courseId", str(d, "courseId"));
                p.addProperty("learnType", "133");
                p.addProperty("state", "2");
                p.addProperty("lastqid", 0);
                p.addProperty("wastetime", 0);
                p.addProperty("time", s.now());
                s.coll("papers").add(p);
            }
            return Study.paperView(s, p);
        }));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static long parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static JsonObject today(BackendServer s, String courseId) {
        return s.find("dayExams", x -> str(x, "courseId").equals(courseId) && str(x, "date").equals(day(s.now())))
                .stream().findFirst().orElse(null);
    }

    /** The course's days from startdate up to today, oldest first. */
    static List<JsonObject> published(BackendServer s, BackendServer.Req r) {
        String from = r.get("startdate").length() >= 10 ? r.get("startdate").substring(0, 10) : "";
        String today = day(s.now());
        return s.find("dayExams", d -> str(d, "courseId").equals(firstOf(r, "courseid", "courseId"))
                && str(d, "date").compareTo(from) >= 0 && str(d, "date").compareTo(today) <= 0)
                .stream().sorted(Comparator.comparing(d -> str(d, "date"))).collect(Collectors.toList());
    }

    /** The day by its own paperid, or by the id of the user's paper for it. */
    static JsonObject dayExam(BackendServer s, String uid, String paperid) {
        JsonObject d = s.one("dayExams", "paperid", paperid);
        if (d == null) {
            JsonObject p = s.find("papers", x -> uid.equals(str(x, "uid")) && paperid.equals(str(x, "paperid")))
                    .stream().findFirst().orElse(null);
            d = p == null ? null : s.one("dayExams", "paperid", str(p, "dayExamId"));
        }
        return d;
    }

    static JsonObject userPaper(BackendServer s, String uid, JsonObject d) {
        return s.find("papers", p -> uid.equals(str(p, "uid")) && str(d, "paperid").equals(str(p, "dayExamId")))
                .stream().findFirst().orElse(null);
    }

    /** Done: every question of the day answered. */
    static boolean done(BackendServer s, String uid, JsonObject d) {
        JsonObject p = userPaper(s, uid, d);
        int total = s.where("questions", "unitId", str(d, "unitid")).size();
        return p != null && total > 0 && s.where("answers", "paperid", str(p, "paperid")).size() >= total;
    }
}
