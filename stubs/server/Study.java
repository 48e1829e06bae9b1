// Part of the backend stand-in (see BackendServer): question bank units, papers, answers, hand-in,
// reports, question favourites and notes (daily practice papers: DailyPractice).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Study {
    private Study() {
    }

    static void register(BackendServer s) {
        s.routes.put("/study/getUnitlist", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : s.where("units", "courseId", firstOf(r, "courseid", "courseId"))) {
                JsonObject v = u.deepCopy();
                List<JsonObject> qs = s.where("questions", "unitId", str(u, "unitid"));
                long done = r.user == null ? 0 : s.find("answers", a -> r.uid().equals(str(a, "uid"))
                        && str(u, "unitid").equals(str(a, "unitId"))).stream().map(a -> str(a, "qid")).distinct().count();
                v.addProperty("unitQuestionNum", qs.size());
                v.addProperty("unitStudyNum", done);
                out.add(v);
            }
            return ok("unitlist", out);
        });
        // A new paper of the unit's questions; units that are not free need the course bought
        // (10004 upgrade the question bank) and its agreement signed (10003).
        s.routes.put("/study/loadnewpaper", r -> withUser(r, u -> {
            String unitId = firstOf(r, "unitid", "unitId");
            JsonObject unit = s.one("units", "unitid", unitId);
            if (unit == null) {
                return err(40004, "章节不存在");
            }
            JsonObject gate = gate(s, r.uid(), unit);
            if (gate != null) {
                return gate;
            }
            JsonObject paper = new JsonObject();
            paper.addProperty("paperid", s.newId());
            paper.addProperty("uid", r.uid());
            paper.addProperty("unitid", unitId);
            paper.addProperty("courseId", str(unit, "courseId"));
            paper.addProperty("learnType", r.get("type"));
            paper.addProperty("state", "2");
            paper.addProperty("lastqid", 0);
            paper.addProperty("wastetime", 0);
            paper.addProperty("time", s.now());
            if ("7".equals(r.get("type")) || "12".equals(r.get("type"))) {
                // Wrong-question review (7) and favourites practice (12) hold only those questions.
                JsonArray qids = new JsonArray();
                s.where("questions", "unitId", unitId).stream().map(q -> str(q, "qid")).filter(q -> "7".equals(r.get("type"))
                        ? !s.find("answers", a -> r.uid().equals(str(a, "uid")) && q.equals(str(a, "qid")) && a.get("isright").getAsInt() == 0).isEmpty()
                        : !s.find("questionFavourites", f -> r.uid().equals(str(f, "uid")) && q.equals(str(f, "qid"))).isEmpty())
                        .forEach(qids::add);
                paper.add("qids", qids);
            }
            s.coll("papers").add(paper);
            return paperView(s, paper);
        }));
        s.routes.put("/study/getLastPaper", r -> withUser(r, u -> {
            String unitId = firstOf(r, "unitid", "unitId");
            List<JsonObject> l = s.find("papers", p -> r.uid().equals(str(p, "uid")) && unitId.equals(str(p, "unitid")));
            JsonObject o = ok();
            o.addProperty("paperid", l.isEmpty() ? "0" : str(l.get(l.size() - 1), "paperid"));
            o.addProperty("CurState", l.isEmpty() ? "" : str(l.get(l.size() - 1), "state"));
            return o;
        }));
        Function<BackendServer.Req, JsonObject> record = r -> withUser(r, u -> {
            JsonObject p = paper(s, r);
            return p == null ? err(40004, "试卷不存在") : paperView(s, p);
        });
        s.routes.put("/study/loadrecordpaper", record);
        s.routes.put("/study/saveanswerinfo", r -> withUser(r, u -> {
            JsonObject p = paper(s, r);
            JsonObject q = s.one("questions", "qid", r.get("qid"));
            if (p == null || q == null || !questions(s, p).contains(q)) {
                return err(40004, "试题不存在");
            }
            s.coll("answers").remove(answer(s, p, str(q, "qid")));
            JsonObject a = new JsonObject();
            a.addProperty("uid", r.uid());
            a.addProperty("paperid", str(p, "paperid"));
            a.addProperty("unitId", str(q, "unitId"));
            a.addProperty("qid", str(q, "qid"));
            a.addProperty("useranswer", r.get("useranswer"));
            a.addProperty("isright", str(q, "answer").equals(r.get("useranswer")) ? 1 : 0);
            a.addProperty("wastetime", r.get("wastetime"));
            a.addProperty("time", s.now());
            s.coll("answers").add(a);
            p.addProperty("lastqid", r.num("lastqid", 0));
            p.addProperty("wastetime", r.num("totalwastetime", 0));
            return ok();
        }));
        // state 1 hands the paper in (scored from the stored answers), 2 keeps it for later.
        s.routes.put("/study/handinpaper", r -> withUser(r, u -> {
            JsonObject p = paper(s, r);
            if (p == null) {
                return err(40004, "试卷不存在");
            }
            p.addProperty("state", "1".equals(r.get("state")) ? "1" : "2");
            p.addProperty("lastqid", r.num("lastqid", 0));
            p.addProperty("wastetime", r.num("wastetime", 0));
            JsonObject o = paperView(s, p);
            o.addProperty("paperid", str(p, "paperid"));
            return o;
        }));
        s.routes.put("/study/collectQuestion", r -> withUser(r, u -> {
            if (s.one("questions", "qid", r.get("qid")) == null) {
                return err(40004, "试题不存在");
            }
            List<JsonObject> l = s.find("questionFavourites", f -> r.uid().equals(str(f, "uid")) && r.get("qid").equals(str(f, "qid")));
            l.forEach(s.coll("questionFavourites")::remove);
            if ("1".equals(r.get("state"))) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", r.uid());
                f.addProperty("qid", r.get("qid"));
                s.coll("questionFavourites").add(f);
            }
            return ok();
        }));
        s.routes.put("/study/savenote", r -> withUser(r, u -> {
            String qid = firstOf(r, "qid", "questionid");
            if (s.one("questions", "qid", qid) == null) {
                return err(40004, "试题不存在");
            }
            s.find("notes", n -> r.uid().equals(str(n, "uid")) && qid.equals(str(n, "qid"))).forEach(s.coll("notes")::remove);
            JsonObject n = new JsonObject();
            n.addProperty("uid", r.uid());
            n.addProperty("qid", qid);
            n.addProperty("notecontent", firstOf(r, "content", "notecontent", "note"));
            n.addProperty("time", s.now());
            s.coll("notes").add(n);
            return ok();
        }));
        s.routes.put("/study/findNotesLists", r -> withUser(r, u -> ok("list", arr(s.where("notes", "uid", r.uid())))));
    }

    /** null when the user may open the unit, else the 10004/10003 answer the app expects. */
    static JsonObject gate(BackendServer s, String uid, JsonObject unit) {
        if ("1".equals(str(unit, "free"))) {
            return null;
        }
        String state = Shop.holding(s, uid, Shop.content(str(unit, "courseId"), "31")); // chapter practice
        if ("1".equals(state)) {
            return err(10003, "请先签署协议");
        }
        return "2".equals(state) ? null : err(10004, "该章节需升级题库后练习");
    }

    static JsonObject paper(BackendServer s, BackendServer.Req r) {
        return s.find("papers", p -> r.uid().equals(str(p, "uid")) && r.get("paperid").equals(str(p, "paperid")))
                .stream().findFirst().orElse(null);
    }

    static JsonObject answer(BackendServer s, JsonObject paper, String qid) {
        return s.find("answers", a -> str(paper, "paperid").equals(str(a, "paperid")) && qid.equals(str(a, "qid")))
                .stream().findFirst().orElse(null);
    }

    /** The questions of a paper: its own list (smart papers) or its unit's. */
    static List<JsonObject> questions(BackendServer s, JsonObject p) {
        return p.has("qids") ? s.find("questions", q -> p.getAsJsonArray("qids").contains(q.get("qid")))
                : s.where("questions", "unitId", str(p, "unitid"));
    }

    /** The paper as TestPaperNew reads it: header plus questionList with the user's answers. */
    static JsonObject paperView(BackendServer s, JsonObject p) {
        JsonObject o = ok();
        JsonObject unit = s.one("units", "unitid", str(p, "unitid"));
        JsonObject course = s.one("courses", "id", str(p, "courseId"));
        o.addProperty("paperid", str(p, "paperid"));
        o.addProperty("coursename", str(course, "title"));
        o.addProperty("unitname", str(unit, "title"));
        o.addProperty("state", str(p, "state"));
        o.addProperty("learnType", str(p, "learnType"));
        o.addProperty("lastqid", p.get("lastqid").getAsInt());
        o.addProperty("wastetime", p.get("wastetime").getAsLong());
        o.addProperty("kaoqi", "");
        o.addProperty("suff", "");
        JsonArray qs = new JsonArray();
        double total = 0;
        double mine = 0;
        int right = 0;
        for (JsonObject q : questions(s, p)) {
            JsonObject v = q.deepCopy();
            JsonObject a = answer(s, p, str(q, "qid"));
            boolean ok = a != null && a.get("isright").getAsInt() == 1;
            v.addProperty("useranswer", str(a, "useranswer"));
            v.addProperty("isright", a == null ? -1 : ok ? 1 : 0);
            v.addProperty("collectstate", s.find("questionFavourites", f -> str(p, "uid").equals(str(f, "uid"))
                    && str(q, "qid").equals(str(f, "qid"))).isEmpty() ? "0" : "1");
            JsonObject note = s.find("notes", n -> str(p, "uid").equals(str(n, "uid")) && str(q, "qid").equals(str(n, "qid")))
                    .stream().findFirst().orElse(null);
            v.addProperty("notecontent", str(note, "notecontent"));
            qs.add(v);
            total += q.get("score").getAsDouble();
            mine += ok ? q.get("score").getAsDouble() : 0;
            right += ok ? 1 : 0;
        }
        o.add("questionList", qs);
        o.addProperty("totalscoreofpaper", String.valueOf(total));
        o.addProperty("myScore", String.valueOf(mine));
        o.addProperty("currentaccuracy", qs.size() == 0 ? "0" : String.valueOf(right * 100 / qs.size()));
        o.addProperty("studyedSubjectQuestions", String.valueOf(right));
        return o;
    }
}
