// Part of the backend stand-in (see BackendServer): what the user's saved answers add up to —
// learning reports, knowledge points and their accuracy, chapter accuracy, the practice ranking,
// wrong/favourite counts per subject, practice records by module, and question error reports.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Reports {
    private Reports() {
    }

    static void register(BackendServer s) {
        s.routes.put("/myStudyCenter/findLearningReportList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : courses(s, r)) {
                List<String> qids = qidsOfCourse(s, str(c, "id"));
                JsonObject v = new JsonObject();
                v.addProperty("id", str(c, "id"));
                v.addProperty("title", str(c, "title"));
                v.addProperty("queNum", String.valueOf(qids.stream().filter(q -> latest(s, r.uid(), q) != null).count()));
                v.addProperty("unitNum", String.valueOf(s.where("units", "courseId", str(c, "id")).stream()
                        .filter(un -> stats(s, r.uid(), qidsOfUnit(s, str(un, "unitid")))[0] > 0).count()));
                list.add(v);
            }
            JsonObject exam = new JsonObject();
            exam.add("courseList", list);
            return ok("interestExam", exam);
        }));
        // Knowledge points of the course by mastery (unanswered or under 50% right: not mastered,
        // under 80%: weak), grouped by chapter; preScore is the accuracy over a full mark of 100.
        s.routes.put("/myStudyCenter/findLearningReport", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            JsonArray[] groups = {new JsonArray(), new JsonArray(), new JsonArray()};
            int[] counts = new int[3];
            for (JsonObject un : s.where("units", "courseId", course)) {
                JsonArray[] points = {new JsonArray(), new JsonArray(), new JsonArray()};
                for (JsonObject kp : s.where("knowPoints", "unitId", str(un, "unitid"))) {
                    int[] st = stats(s, r.uid(), qidsOf(kp));
                    int level = st[0] == 0 || st[1] * 100 < st[0] * 50 ? 0 : st[1] * 100 < st[0] * 80 ? 1 : 2;
                    JsonObject p = new JsonObject();
                    p.addProperty("id", str(kp, "knowPointId"));
                    p.addProperty("title", str(kp, "title"));
                    p.addProperty("unitId", str(un, "unitid"));
                    points[level].add(p);
                    counts[level]++;
                }
                for (int i = 0; i < 3; i++) {
                    if (points[i].size() > 0) {
                        JsonObject g = new JsonObject();
                        g.addProperty("id", str(un, "unitid"));
                        g.addProperty("title", str(un, "title"));
                        g.add("knowPointList", points[i]);
                        groups[i].add(g);
                    }
                }
            }
            int total = counts[0] + counts[1] + counts[2];
            int un = total == 0 ? 0 : counts[0] * 100 / total;
            int weak = total == 0 ? 0 : counts[1] * 100 / total;
            int[] st = stats(s, r.uid(), qidsOfCourse(s, course));
            JsonObject o = ok();
            o.add("unMasterList", groups[0]);
            o.add("weakList", groups[1]);
            o.add("masterList", groups[2]);
            o.addProperty("unMasteredPercent", un + "%");
            o.addProperty("weakPecent", weak + "%");
            o.addProperty("masteredPecent", (total == 0 ? 0 : 100 - un - weak) + "%");
            o.addProperty("totalKnowPointCount", String.valueOf(total));
            o.addProperty("preScore", st[0] == 0 ? 0 : st[1] * 100 / st[0]);
            return o;
        }));
        s.routes.put("/study/getKnowPointList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject kp : s.where("knowPoints", "unitId", firstOf(r, "unitid", "unitId"))) {
                int[] st = stats(s, r.uid(), qidsOf(kp));
                JsonObject v = new JsonObject();
                v.addProperty("knowPointId", str(kp, "knowPointId"));
                v.addProperty("title", str(kp, "title"));
                v.addProperty("knowPointQuestionNum", qidsOf(kp).size());
                v.addProperty("knowPointStudyNum", String.valueOf(st[0]));
                v.addProperty("answerNum", st[0]);
                v.addProperty("accuracy", accuracy(st));
                list.add(v);
            }
            return ok("knowPointList", list);
        }));
        // Accuracy and number answered, one entry per id sent, in the order sent.
        s.routes.put("/study/getUserKnowpointShuatiAnalysis", r -> withUser(r, u -> analysis(s, r, "kpids",
                id -> qidsOf(s.one("knowPoints", "knowPointId", id)))));
        s.routes.put("/study/getUserUnitShuatiAnalysis", r -> withUser(r, u -> analysis(s, r, "unitids", id -> qidsOfUnit(s, id))));
        // Users by questions answered in the course today (type 1) or this month (type 2).
        s.routes.put("/index/getBKWQuestionBankRank", r -> withUser(r, u -> {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(s.now());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if ("2".equals(r.get("type"))) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
            long from = c.getTimeInMillis();
            List<String> qids = qidsOfCourse(s, firstOf(r, "courseId", "courseid"));
            List<Object[]> rows = new ArrayList<>();
            long mine = 0;
            for (JsonObject x : s.find("users", x -> true)) {
                long n = s.find("answers", a -> str(x, "uid").equals(str(a, "uid")) && qids.contains(str(a, "qid"))
                        && a.has("time") && a.get("time").getAsLong() >= from).size();
                mine = r.uid().equals(str(x, "uid")) ? n : mine;
                if (n > 0) {
                    rows.add(new Object[]{x, n});
                }
            }
            rows.sort(Comparator.comparing(o -> -(Long) o[1]));
            JsonArray list = new JsonArray();
            String rank = "0";
            for (Object[] row : rows) {
                JsonObject x = (JsonObject) row[0];
                JsonObject v = new JsonObject();
                v.addProperty("headImg", str(x, "icon"));
                v.addProperty("nickName", str(x, "nickName"));
                v.addProperty("count", String.valueOf(row[1]));
                v.addProperty("isMine", r.uid().equals(str(x, "uid")) ? "1" : "0");
                rank = r.uid().equals(str(x, "uid")) ? "1" : rank;
                list.add(v);
            }
            JsonObject o = ok("list", list);
            o.addProperty("rank", rank);
            o.addProperty("headImg", str(u, "icon"));
            o.addProperty("nickName", str(u, "nickName"));
            o.addProperty("count", String.valueOf(mine));
            return o;
        }));
        s.routes.put("/myStudyCenter/findWrongQuestionList", r -> withUser(r, u -> perCourse(s, r, "wrongList", true)));
        s.routes.put("/myStudyCenter/findCollectList", r -> withUser(r, u -> perCourse(s, r, "collectList", false)));
        // Practice records of a course: state 2 asks for finished (handed-in) papers, 1 unfinished.
        s.routes.put("/study/getstudyOnMoudle", r -> withUser(r, u -> {
            String paperState = "2".equals(r.get("state")) ? "1" : "2";
            List<JsonObject> l = s.find("papers", p -> r.uid().equals(str(p, "uid")) && paperState.equals(str(p, "state"))
                    && firstOf(r, "courseid", "courseId").equals(str(p, "courseId")));
            JsonArray list = new JsonArray();
            for (JsonElement e : BackendServer.page(l, QuestionBank.pageReq(r, Math.max(1, r.num("pagesize", 10))))) {
                JsonObject p = e.getAsJsonObject();
                JsonObject unit = s.one("units", "unitid", str(p, "unitid"));
                List<JsonObject> as = s.where("answers", "paperid", str(p, "paperid"));
                int right = (int) as.stream().filter(a -> a.get("isright").getAsInt() == 1).count();
                JsonObject v = new JsonObject();
                v.addProperty("paperid", str(p, "paperid"));
                v.addProperty("UnitId", str(p, "unitid"));
                v.addProperty("title", str(unit, "title"));
                v.addProperty("moduleName", str(p, "dayExamId").isEmpty() ? "章节练习" : "每日一练");
                v.addProperty("type", str(p, "learnType").isEmpty() ? "31" : str(p, "learnType"));
                v.addProperty("curstate", r.get("state"));
                v.addProperty("answerNum", as.size());
                v.addProperty("totalNum", String.valueOf(Study.questions(s, p).size()));
                v.addProperty("Accuracy", accuracy(new int[]{as.size(), right}) + "%");
                v.addProperty("wasteTime", str(p, "wastetime"));
                v.addProperty("modifyTime", QuestionBank.time(s));
                list.add(v);
            }
            JsonObject o = ok("recordList", list);
            o.addProperty("errcode", "0");
            return o;
        }));
        s.routes.put("/question/getcorrectiontypeandrange", r -> {
            JsonObject c = s.db.getAsJsonObject("correction");
            JsonObject o = ok("type", c.get("type"));
            o.add("range", c.get("range"));
            return o;
        });
        s.routes.put("/question/questioncorrection", r -> withUser(r, u -> {
            if (s.one("questions", "qid", r.get("qid")) == null) {
                return err(40004, "试题不存在");
            }
            if (r.get("content").trim().isEmpty() || r.get("type").isEmpty()) {
                return err(40001, "请选择纠错类型并填写纠错内容");
            }
            JsonObject c = new JsonObject();
            for (String k : new String[]{"qid", "type", "range", "content"}) {
                c.addProperty(k, r.get(k));
            }
            c.addProperty("uid", r.uid());
            c.addProperty("time", s.now());
            s.coll("corrections").add(c);
            return ok();
        }));
    }

    /** The subjects asked for by courseIds (all of the exam categoryId when none). */
    static List<JsonObject> courses(BackendServer s, BackendServer.Req r) {
        List<String> ids = Arrays.asList(firstOf(r, "courseIds", "courseid").split(","));
        return s.find("courses", c -> ids.contains(str(c, "id"))
                || firstOf(r, "courseIds", "courseid").isEmpty() && str(c, "examId").equals(r.get("categoryId")));
    }

    static JsonObject perCourse(BackendServer s, BackendServer.Req r, String key, boolean wrong) {
        JsonArray list = new JsonArray();
        for (JsonObject c : courses(s, r)) {
            JsonObject v = new JsonObject();
            v.addProperty("courseId", str(c, "id"));
            v.addProperty("title", str(c, "title"));
            v.addProperty("num", qidsOfCourse(s, str(c, "id")).stream().filter(q -> wrong
                    ? !s.find("answers", a -> r.uid().equals(str(a, "uid")) && q.equals(str(a, "qid")) && a.get("isright").getAsInt() == 0).isEmpty()
                    : !s.find("questionFavourites", f -> r.uid().equals(str(f, "uid")) && q.equals(str(f, "qid"))).isEmpty()).count());
            list.add(v);
        }
        JsonObject exam = Routes.exam(s, r.get("categoryId"));
        JsonObject o = ok(key, list);
        o.addProperty("examTitle", str(exam, "title"));
        o.addProperty("tip", "");
        return o;
    }

    static JsonObject analysis(BackendServer s, BackendServer.Req r, String key, java.util.function.Function<String, List<String>> qids) {
        JsonArray list = new JsonArray();
        for (String id : r.get(key).split(",")) {
            if (!id.trim().isEmpty()) {
                int[] st = stats(s, r.uid(), qids.apply(id.trim()));
                JsonObject v = new JsonObject();
                v.addProperty("accuracy", accuracy(st));
                v.addProperty("answerNum", st[0]);
                list.add(v);
            }
        }
        return ok("list", list);
    }

    static List<String> qidsOf(JsonObject knowPoint) {
        List<String> l = new ArrayList<>();
        if (knowPoint != null) {
            knowPoint.getAsJsonArray("qids").forEach(e -> l.add(e.getAsString()));
        }
        return l;
    }

    static List<String> qidsOfUnit(BackendServer s, String unitId) {
        return s.where("questions", "unitId", unitId).stream().map(q -> str(q, "qid")).collect(Collectors.toList());
    }

    static List<String> qidsOfCourse(BackendServer s, String courseId) {
        return s.where("units", "courseId", courseId).stream().flatMap(un -> qidsOfUnit(s, str(un, "unitid")).stream())
                .collect(Collectors.toList());
    }

    /** The user's last answer to a question, or null. */
    static JsonObject latest(BackendServer s, String uid, String qid) {
        return s.find("answers", a -> uid.equals(str(a, "uid")) && qid.equals(str(a, "qid"))).stream()
                .max(Comparator.comparing(a -> a.has("time") ? a.get("time").getAsLong() : 0L)).orElse(null);
    }

    /** {questions answered, of those answered right last time}. */
    static int[] stats(BackendServer s, String uid, List<String> qids) {
        int[] st = new int[2];
        for (String q : qids) {
            JsonObject a = latest(s, uid, q);
            st[0] += a == null ? 0 : 1;
            st[1] += a != null && a.get("isright").getAsInt() == 1 ? 1 : 0;
        }
        return st;
    }

    static String accuracy(int[] st) {
        return String.valueOf(st[0] == 0 ? 0 : st[1] * 100 / st[0]);
    }
}
