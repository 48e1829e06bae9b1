// Part of the backend stand-in (see BackendServer): the class study centre — the chapter-lesson
// modules (terms) of a course, each a video goods with a term, and the chapter lessons by exam;
// the class page of a held course, daily check-in, the live timetable and live modules (current
// and past terms), the video learning list and the practice summary.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static server.BackendServer.arr;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class ClassCentre {
    private ClassCentre() {
    }

    static void register(BackendServer s) {
        s.routes.put("/video/getKnowPointVideoModuleList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : s.find("videoGoods", g -> str(g, "courseId").equals(firstOf(r, "courseid", "courseId"))
                    && !str(g, "term").isEmpty())) {
                JsonObject m = new JsonObject();
                for (String k : new String[]{"module", "term", "title", "grade"}) {
                    m.addProperty(k, str(g, k));
                }
                list.add(m);
            }
            return ok("list", list);
        });
        // Chapter lessons by exam: each course with its lesson count and the share the user has played.
        s.routes.put("/index/getUnitByCategory", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : s.where("courses", "examId", firstOf(r, "categoryId", "categoryid"))) {
                List<String> lessons = new ArrayList<>();
                s.find("videoGoods", g -> str(g, "courseId").equals(str(c, "id")) && !str(g, "term").isEmpty())
                        .forEach(g -> g.getAsJsonArray("lessons").forEach(l -> lessons.add(str(l.getAsJsonObject(), "id"))));
                long played = lessons.stream().filter(id -> !s.find("playPositions", p -> r.uid().equals(str(p, "uid"))
                        && id.equals(str(p, "code"))).isEmpty()).count();
                JsonObject v = new JsonObject();
                v.addProperty("id", str(c, "id"));
                v.addProperty("title", str(c, "title"));
                v.addProperty("shortTitle", str(c, "shortTitle"));
                v.addProperty("totalUnit", String.valueOf(lessons.size()));
                v.addProperty("studyRate", lessons.isEmpty() ? 0 : played * 100 / lessons.size());
                list.add(v);
            }
            return ok("list", list);
        });
        // The exams the user holds goods of, each with its first course (the class page's first tab)
        // the user holds as its class course, which the class page then checks.
        s.routes.put("/class/getMyCategoryList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject e : s.where("entitlements", "uid", r.uid())) {
                if (seen.add(str(e, "categoryId"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("categoryId", str(e, "categoryId"));
                    c.addProperty("title", str(Routes.exam(s, str(e, "categoryId")), "title"));
                    c.addProperty("vipCourseId", s.where("courses", "examId", str(e, "categoryId")).stream().map(x -> str(x, "id"))
                            .filter(id -> Shop.held(s, r.uid(), "course:" + id) != null).findFirst().orElse(str(e, "courseId")));
                    list.add(c);
                }
            }
            return ok("list", list);
        }));
        s.routes.put("/class/getClassPageData", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            String held = Shop.holding(s, r.uid(), "course:" + course);
            List<JsonObject> answers = answers(s, r.uid(), course, 0);
            JsonObject day = DailyPractice.today(s, course);
            JsonObject o = ok();
            o.addProperty("examDay", str(Routes.exam(s, firstOf(r, "categoryId", "categoryid")), "examDay"));
            o.addProperty("isBuy", "21".contains(held) ? "1" : "0");
            o.addProperty("isSignAgreetment", "1".equals(held) ? "1" : "0");
            o.addProperty("isShowDayExam", day == null ? "0" : "1");
            o.addProperty("isStudyDayExam", day != null && DailyPractice.done(s, r.uid(), day) ? "1" : "0");
            o.addProperty("isShowLiveYx", lessons(s, course, "1").isEmpty() ? "0" : "1");
            o.addProperty("isStudyLiveYx", livePositions(s, r.uid(), course).isEmpty() ? "0" : "1");
            o.addProperty("isShowSignIn", "1");
            o.addProperty("isSignIn", signIn(s, r.uid(), DailyPractice.day(s.now())) == null ? "0" : "1");
            o.addProperty("accuracy", String.valueOf(accuracy(answers)));
            o.addProperty("shuatiCount", String.valueOf(answers.size()));
            o.addProperty("liveTimeLength", String.valueOf(livePositions(s, r.uid(), course).stream()
                    .mapToLong(p -> p.get("lastposition").getAsLong()).sum()));
            o.addProperty("vodTimeLength", String.valueOf(studySeconds(s, r.uid(), course, 0)));
            return o;
        }));
        // Opening the check-in screen checks the user in for today (once a day) and tells the totals.
        s.routes.put("/signIn/getUserSignInfo", r -> withUser(r, u -> {
            String today = DailyPractice.day(s.now());
            if (signIn(s, r.uid(), today) == null) {
                JsonObject in = new JsonObject();
                in.addProperty("uid", r.uid());
                in.addProperty("day", today);
                s.coll("signIns").add(in);
            }
            long dayStart = dayStart(s);
            JsonObject o = ok();
            o.addProperty("issignin", "1");
            o.addProperty("signindays", String.valueOf(s.where("signIns", "uid", r.uid()).size()));
            o.addProperty("shuatinum", String.valueOf(answers(s, r.uid(), "", dayStart).size()));
            o.addProperty("watchvideotime", String.valueOf(studySeconds(s, r.uid(), "", dayStart)));
            o.addProperty("totalStudyTime", String.valueOf(studySeconds(s, r.uid(), "", 0)));
            o.addProperty("totalShuati", String.valueOf(answers(s, r.uid(), "", 0).size()));
            o.addProperty("wisdomimage", "{host}/static/signin_" + today + ".png");
            return o;
        }));
        // The live timetable: State 1/3 lessons not yet over, 4 replays, else all; by course or
        // exam, live module (liveid), term, or day (livedate, with the month's lesson days).
        s.routes.put("/live/getlivelist", r -> {
            String course = firstOf(r, "courseid", "courseId");
            String category = firstOf(r, "categoryid", "categoryId");
            String term = firstOf(r, "termId", "termid");
            String liveid = r.get("liveid");
            String date = r.get("livedate");
            String state = "4".equals(r.get("State")) ? "4" : "1".equals(r.get("State")) || "3".equals(r.get("State")) ? "1" : "";
            Set<String> channels = new LinkedHashSet<>();
            for (JsonObject m : s.find("liveModules", m -> liveid.equals(str(m, "liveid"))
                    || !term.isEmpty() && term.equals(str(m, "termId")))) {
                m.getAsJsonArray("channels").forEach(c -> channels.add(c.getAsString()));
            }
            List<JsonObject> all = lessons(s, course, state).stream()
                    .filter(l -> course.isEmpty() && !category.isEmpty() ? category.equals(str(s.one("courses", "id", str(l, "courseId")), "examId")) : true)
                    .filter(l -> liveid.isEmpty() && term.isEmpty() || channels.contains(str(l, "channelNumber")))
                    .collect(Collectors.toList());
            List<JsonObject> shown = all.stream().filter(l -> date.length() < 10 || str(l, "startTime").startsWith(date.substring(0, 10)))
                    .collect(Collectors.toList());
            JsonArray list = new JsonArray();
            for (JsonElement e : BackendServer.page(shown, r)) {
                list.add(row(s, e.getAsJsonObject()));
            }
            JsonObject o = ok("vip_list", list);
            // The lessons' teacher (of the module asked for, else of the first lesson shown).
            JsonObject m = s.one("liveModules", "liveid", liveid);
            JsonObject t = s.one("teachers", "teacherName", str(m != null ? m : shown.isEmpty() ? null : shown.get(0), "teacher"));
            JsonObject teacher = new JsonObject();
            teacher.addProperty("truename", str(t, "teacherName"));
            teacher.addProperty("icon", str(t, "teacherIcon"));
            teacher.addProperty("jieshao", str(t, "teacherDetail"));
            o.add("teacher", teacher);
            int size = Math.max(1, r.num("pageSize", shown.size()));
            o.addProperty("total", shown.size());
            o.addProperty("pageCount", (shown.size() + size - 1) / size);
            if (date.length() >= 7) {
                JsonArray days = new JsonArray();
                all.stream().map(l -> str(l, "startTime").substring(0, 10)).filter(d -> d.startsWith(date.substring(0, 7)))
                        .distinct().forEach(d -> {
                            JsonObject v = new JsonObject();
                            v.addProperty("date", d);
                            days.add(v);
                        });
                o.add("dateList", days);
            }
            return o;
        });
        // The live modules of the current term, of a course or of all courses of an exam.
        s.routes.put("/live/getLiveModule", r -> ok("liveModule", modules(s, r, false)));
        // The live modules of one (past) term.
        s.routes.put("/live/getLiveClassList", r -> ok("list", modules(s, r, true)));
        // Video learning: the course's recorded modules, then its past live terms (module 26).
        s.routes.put("/video/getvideoAndTermLiveModulelistbycid", r -> withUser(r, u -> {
            String course = firstOf(r, "courseid", "courseId");
            JsonArray videos = new JsonArray();
            for (JsonObject g : s.where("videoGoods", "courseId", course)) {
                videos.add(videoItem(str(g, "module"), str(g, "moduleName"), "", str(g, "cover"), g.getAsJsonArray("lessons").size()));
            }
            JsonArray terms = new JsonArray();
            for (JsonObject m : s.where("liveModules", "courseId", course)) {
                if (past(s, m)) {
                    terms.add(videoItem("26", str(m, "title"), str(m, "termId"), str(m, "cover"), m.getAsJsonArray("channels").size()));
                }
            }
            JsonObject o = ok("videomodulelist", videos);
            o.add("liveTermList", terms);
            return o;
        }));
        // The practice modules of the course's exam template and the study tools (class study centre: do exercises).
        s.routes.put("/study/getBrushProblemModule", r -> withUser(r, u -> {
            JsonObject course = s.one("courses", "id", firstOf(r, "courseId", "courseid"));
            JsonObject exam = Routes.exam(s, str(course, "examId"));
            JsonArray list = new JsonArray();
            for (JsonObject m : s.where("modules", "templateId", str(exam, "templateId"))) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(m, "module"));
                v.addProperty("module", str(m, "title"));
                v.addProperty("descriptions", str(m, "title"));
                list.add(v);
            }
            s.find("studyTools", x -> true).forEach(list::add); // 错题本, 我的收藏, 我的笔记
            return ok("moduleLists", list);
        }));
        // Questions done in the course over the last `day` days and their accuracy.
        s.routes.put("/study/getStudyRecord", r -> withUser(r, u -> {
            List<JsonObject> answers = answers(s, r.uid(), firstOf(r, "courseid", "courseId"),
                    s.now() - Math.max(1, r.num("day", 7)) * 86400000L);
            JsonObject o = ok();
            o.addProperty("totalAccuracy", accuracy(answers) + "%");
            o.addProperty("totalShuatiNum", answers.size());
            return o;
        }));
        // Study analysis (class centre): the recorded lessons ("vod") or live replays ("live") of a
        // course the user played, from their stored play positions.
        s.routes.put("/learning/getVod3Date", r -> withUser(r, u -> {
            boolean live = "live".equals(r.get("type"));
            String course = firstOf(r, "courseid", "courseId");
            List<JsonObject> played = played(s, r.uid(), course, live, 0, Long.MAX_VALUE);
            JsonObject o = ok();
            o.addProperty(live ? "watch_live_number" : "watch_video_number", String.valueOf(played.size()));
            o.addProperty(live ? "watch_live_timelength" : "watch_video_timelength", String.valueOf(seconds(played)));
            o.addProperty("total_timelength", String.valueOf(length(s, course, live)));
            return o;
        }));
        s.routes.put("/learning/getVodOrliveRecord", r -> withUser(r, u -> {
            boolean live = "live".equals(r.get("type"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : played(s, r.uid(), firstOf(r, "courseid", "courseId"), live, 0, Long.MAX_VALUE)) {
                JsonObject lesson = lesson(s, str(p, "code"));
                JsonObject v = new JsonObject();
                v.addProperty("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(p.get("time").getAsLong())));
                v.addProperty("channelnumber", str(p, "code"));
                v.addProperty("coverurl", str(lesson, "cover"));
                v.addProperty("duration", str(p, "lastposition"));
                v.addProperty("module", live ? str(lesson, "type") : str(p, "type"));
                v.addProperty("title", str(p, "title").isEmpty() ? str(lesson, live ? "title" : "name") : str(p, "title"));
                rows.add(0, v);
            }
            int size = Math.max(1, r.num("pageSize", rows.size()));
            JsonObject o = ok("list", BackendServer.page(rows, r));
            o.addProperty("pagecount", String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
            return o;
        }));
        // Learning analysis of a course over days (begintime..endtime): live and video time, questions
        // done and their accuracy, with a point a day.
        s.routes.put("/learning/getLearningAnalysis", r -> withUser(r, u -> {
            String course = firstOf(r, "courseid", "courseId");
            long from = dayStart(Live.millis(r.get("begintime"))), to = Live.millis(r.get("endtime"));
            List<JsonObject> answers = answers(s, r.uid(), course, from).stream()
                    .filter(a -> a.get("time").getAsLong() <= to).collect(Collectors.toList());
            JsonObject o = ok();
            JsonObject answer = new JsonObject();
            answer.addProperty("answertimes", String.valueOf(answers.size()));
            Set<String> units = s.where("units", "courseId", course).stream().map(x -> str(x, "unitid")).collect(Collectors.toSet());
            answer.addProperty("total", String.valueOf(s.find("questions", q -> units.contains(str(q, "unitId"))).size()));
            JsonObject accuracy = new JsonObject();
            accuracy.addProperty("accuracy", String.valueOf(accuracy(answers)));
            JsonArray answerTrend = new JsonArray();
            JsonArray accuracyTrend = new JsonArray();
            for (long day = from; day <= to; day += 86400000L) {
                long d = day;
                List<JsonObject> that = answers.stream().filter(a -> a.get("time").getAsLong() >= d
                        && a.get("time").getAsLong() < d + 86400000L).collect(Collectors.toList());
                answerTrend.add(point(d, "times", that.size()));
                accuracyTrend.add(point(d, "accuracy", accuracy(that)));
            }
            answer.add("trend", answerTrend);
            accuracy.add("trend", accuracyTrend);
            o.add("answer", answer);
            o.add("accuracy", accuracy);
            for (boolean live : new boolean[]{true, false}) {
                JsonObject v = new JsonObject();
                v.addProperty("timelength", String.valueOf(length(s, course, live)));
                v.addProperty("totalduration", String.valueOf(seconds(played(s, r.uid(), course, live, from, to))));
                JsonArray trend = new JsonArray();
                for (long day = from; day <= to; day += 86400000L) {
                    trend.add(point(day, "score", seconds(played(s, r.uid(), course, live, day, day + 86399999L))));
                }
                v.add("trend", trend);
                o.add(live ? "live" : "vod", v);
            }
            return o;
        }));
    }

    /** The user's play positions in a course's live replays or recorded lessons, left between two times. */
    static List<JsonObject> played(BackendServer s, String uid, String course, boolean live, long from, long to) {
        return s.find("playPositions", p -> uid.equals(str(p, "uid")) && course.equals(str(p, "courseid")) && p.has("time")
                && p.get("time").getAsLong() >= from && p.get("time").getAsLong() <= to
                && live == (s.one("liveLessons", "channelNumber", str(p, "code")) != null));
    }

    static long seconds(List<JsonObject> positions) {
        return positions.stream().mapToLong(p -> p.get("lastposition").getAsLong()).sum();
    }

    /** The length (seconds) of a course's live lessons that are over, or of its recorded lessons. */
    static long length(BackendServer s, String course, boolean live) {
        if (live) {
            return lessons(s, course, "4").stream().mapToLong(l -> (Live.millis(str(l, "endTime")) - Live.millis(str(l, "startTime"))) / 1000).sum();
        }
        long sum = 0;
        for (JsonObject g : s.where("videoGoods", "courseId", course)) {
            for (JsonElement l : g.getAsJsonArray("lessons")) {
                sum += l.getAsJsonObject().has("duration") ? l.getAsJsonObject().get("duration").getAsLong() : 0;
            }
        }
        return sum;
    }

    /** A live lesson by channel, or a recorded lesson or knowledge-point video by id. */
    static JsonObject lesson(BackendServer s, String code) {
        JsonObject l = s.one("liveLessons", "channelNumber", code);
        for (JsonObject g : s.find("videoGoods", x -> l == null)) {
            for (JsonElement e : g.getAsJsonArray("lessons")) {
                if (code.equals(str(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return l != null ? l : s.one("pointVideos", "id", code);
    }

    static JsonObject point(long day, String key, long value) {
        JsonObject v = new JsonObject();
        v.addProperty("pt", new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(day)));
        v.addProperty(key, String.valueOf(value));
        return v;
    }

    static JsonObject signIn(BackendServer s, String uid, String day) {
        return s.find("signIns", x -> uid.equals(str(x, "uid")) && day.equals(str(x, "day"))).stream().findFirst().orElse(null);
    }

    static long dayStart(BackendServer s) {
        return dayStart(s.now());
    }

    static long dayStart(long time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(DailyPractice.day(time)).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The user's answers since a time, in one course's papers or in all. */
    static List<JsonObject> answers(BackendServer s, String uid, String course, long since) {
        Set<String> papers = s.find("papers", p -> uid.equals(str(p, "uid")) && (course.isEmpty() || course.equals(str(p, "courseId"))))
                .stream().map(p -> str(p, "paperid")).collect(Collectors.toSet());
        return s.find("answers", a -> papers.contains(str(a, "paperid")) && a.has("time") && a.get("time").getAsLong() >= since);
    }

    static long accuracy(List<JsonObject> answers) {
        long right = answers.stream().filter(a -> a.get("isright").getAsInt() == 1).count();
        return answers.isEmpty() ? 0 : right * 100 / answers.size();
    }

    static long studySeconds(BackendServer s, String uid, String course, long since) {
        return s.find("studyLog", l -> uid.equals(str(l, "uid")) && (course.isEmpty() || course.equals(str(l, "courseId")))
                && l.get("time").getAsLong() >= since).stream().mapToLong(l -> l.get("seconds").getAsLong()).sum();
    }

    /** Play positions the user left in the course's live lessons (replays watched). */
    static List<JsonObject> livePositions(BackendServer s, String uid, String course) {
        return s.find("playPositions", p -> uid.equals(str(p, "uid")) && course.equals(str(p, "courseid"))
                && s.one("liveLessons", "channelNumber", str(p, "code")) != null);
    }

    /** The course's lessons by start time: state "1" not yet over, "4" over, "" all. */
    static List<JsonObject> lessons(BackendServer s, String course, String state) {
        return s.find("liveLessons", l -> (course.isEmpty() || course.equals(str(l, "courseId")))
                && (state.isEmpty() || "4".equals(state) == Live.millis(str(l, "endTime")) < s.now()))
                .stream().sorted(Comparator.comparing(l -> str(l, "startTime"))).collect(Collectors.toList());
    }

    static JsonObject row(BackendServer s, JsonObject l) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"channelNumber", "courseId", "courseName", "title", "teacher", "teachericon", "startTime", "endTime", "type"}) {
            v.addProperty(k, str(l, k));
        }
        // The lesson's state as the list reads it: over, not yet begun, else under way.
        v.addProperty("state", Live.millis(str(l, "endTime")) < s.now() ? "回看中" : Live.millis(str(l, "startTime")) > s.now() ? "待开始" : "正在直播");
        JsonObject room = l.getAsJsonObject("room");
        v.addProperty("shortCourseName", str(s.one("courses", "id", str(l, "courseId")), "shortTitle"));
        v.addProperty("livesource", str(room, "livesource"));
        v.addProperty("roomid", str(l, "talkroomid"));
        v.addProperty("haveKejian", str(room, "kejian").isEmpty() ? "0" : "1");
        v.addProperty("isfree_live", str(l, "free"));
        v.addProperty("isfree_replay", str(l, "free"));
        v.addProperty("liveday", str(l, "startTime").substring(0, 10));
        v.addProperty("liveYear", str(l, "startTime").substring(0, 4));
        v.addProperty("liveDuration", str(l, "startTime").substring(11, 16) + "-" + str(l, "endTime").substring(11, 16));
        JsonObject m = s.find("liveModules", x -> x.getAsJsonArray("channels").contains(l.get("channelNumber")))
                .stream().findFirst().orElse(null);
        v.addProperty("termId", str(m, "termId"));
        v.addProperty("livemodule_title", str(m, "title"));
        return v;
    }

    /** A live module is of a past term when all its lessons are over. */
    static boolean past(BackendServer s, JsonObject m) {
        for (JsonElement c : m.getAsJsonArray("channels")) {
            if (Live.millis(str(s.one("liveLessons", "channelNumber", c.getAsString()), "endTime")) >= s.now()) {
                return false;
            }
        }
        return true;
    }

    static JsonArray modules(BackendServer s, BackendServer.Req r, boolean byTerm) {
        String course = firstOf(r, "courseid", "courseId");
        String category = firstOf(r, "categoryId", "categoryid");
        String term = firstOf(r, "termid", "termId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.find("liveModules", m -> course.isEmpty()
                ? category.equals(str(s.one("courses", "id", str(m, "courseId")), "examId")) : course.equals(str(m, "courseId")))) {
            if (byTerm ? term.equals(str(m, "termId")) : !past(s, m)) {
                JsonObject v = m.deepCopy();
                v.remove("channels");
                v.addProperty("isBuy", Shop.bought(s, r.uid(), "course:" + str(m, "courseId")) ? 1 : 0);
                v.addProperty("livestate", past(s, m) ? "4" : "1");
                out.add(v);
            }
        }
        return arr(out);
    }

    static JsonObject videoItem(String module, String title, String term, String cover, int count) {
        JsonObject v = new JsonObject();
        v.addProperty("module", module);
        v.addProperty("title", title);
        v.addProperty("termid", term);
        v.addProperty("cover", cover);
        v.addProperty("videocount", String.valueOf(count));
        return v;
    }
}
