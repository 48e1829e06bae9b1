// Part of the backend stand-in (see BackendServer): smart papers (智能组卷) — a paper built from the
// chosen chapters' questions, kept so the user's list shows it and it can be done again.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class SmartPapers {
    private SmartPapers() {
    }

    static void register(BackendServer s) {
        // A new paper: with "id" (redo) the same questions again, else questionNum questions of the
        // chosen units ("0": every unit of the course), unanswered ones first. Every unit must pass
        // the purchase/agreement gate.
        s.routes.put("/study/loadIntelnewpaper", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            JsonObject smart = s.find("smartPapers", x -> r.uid().equals(str(x, "uid")) && r.get("id").equals(str(x, "id")))
                    .stream().findFirst().orElse(null);
            if (smart == null) {
                List<String> ids = Arrays.asList(r.get("unitid").split(","));
                List<JsonObject> units = s.find("units", x -> course.equals(str(x, "courseId"))
                        && (ids.contains("0") || ids.contains(str(x, "unitid"))));
                if (units.isEmpty()) {
                    return err(40004, "请选择章节");
                }
                for (JsonObject unit : units) {
                    JsonObject gate = Study.gate(s, r.uid(), unit);
                    if (gate != null) {
                        return gate;
                    }
                }
                JsonArray qids = new JsonArray();
                units.stream().flatMap(x -> s.where("questions", "unitId", str(x, "unitid")).stream())
                        .sorted(Comparator.comparing(q -> Reports.latest(s, r.uid(), str(q, "qid")) != null))
                        .limit(Math.max(1, r.num("questionNum", 10))).forEach(q -> qids.add(q.get("qid")));
                smart = new JsonObject();
                smart.addProperty("id", s.newId());
                smart.addProperty("uid", r.uid());
                smart.addProperty("courseId", course);
                for (String k : new String[]{"title", "questionNum", "unitid", "type", "level"}) {
                    smart.addProperty(k, r.get(k));
                }
                smart.addProperty("times", r.get("time"));
                smart.addProperty("addTime", QuestionBank.time(s));
                smart.add("qids", qids);
                s.coll("smartPapers").add(smart);
            }
            JsonObject p = new JsonObject();
            p.addProperty("paperid", s.newId());
            p.addProperty("uid", r.uid());
            p.addProperty("smartId", str(smart, "id"));
            p.addProperty("unitid", str(smart, "unitid"));
            p.addProperty("courseId", course);
            p.addProperty("learnType", r.get("type"));
            p.addProperty("state", "2");
            p.addProperty("lastqid", 0);
            p.addProperty("wastetime", 0);
            p.addProperty("time", s.now());
            p.add("qids", smart.get("qids"));
            s.coll("papers").add(p);
            JsonObject o = Study.paperView(s, p);
            o.addProperty("id", str(smart, "id"));
            return o;
        }));
        // The user's smart papers of a course, newest first, each with its latest paper and state.
        s.routes.put("/study/getPaperList", r -> withUser(r, u -> {
            List<JsonObject> l = s.find("smartPapers", x -> r.uid().equals(str(x, "uid"))
                    && firstOf(r, "courseId", "courseid").equals(str(x, "courseId")));
            l.sort(Comparator.comparing(x -> -Long.parseLong(str(x, "id"))));
            JsonArray list = new JsonArray();
            for (JsonElement e : BackendServer.page(l, r)) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.remove("qids");
                v.remove("uid");
                JsonObject p = s.find("papers", x -> str(v, "id").equals(str(x, "smartId"))).stream()
                        .reduce((a, b) -> b).orElse(null);
                v.addProperty("paperid", str(p, "paperid"));
                v.addProperty("state", str(p, "state"));
                list.add(v);
            }
            return ok("list", list);
        }));
    }
}
