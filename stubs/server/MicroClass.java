// Part of the backend stand-in (see BackendServer): micro-classes (微课堂) with plays and per-user
// likes, the short-video service on peHost (recommended lists, weekly picks, one a day, related
// videos, details with a play count), and the video modules of an exam category.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class MicroClass {
    private MicroClass() {
    }

    static void register(BackendServer s) {
        // Seed short videos are dated by "day" offsets from the server's start.
        for (JsonObject v : s.find("shortVideos", x -> !x.has("advoCaTime"))) {
            v.addProperty("advoCaTime", DailyPractice.day(s.now() + v.get("day").getAsLong() * 86400000L));
        }
        s.routes.put("/index/getMicroClassroomList", r -> withUser(r, u -> {
            List<JsonObject> l = s.where("microClasses", "categoryId", r.get("categoryId"));
            JsonArray list = new JsonArray();
            BackendServer.page(l, r).forEach(e -> list.add(micro(s, r, e.getAsJsonObject())));
            JsonObject o = ok("list", list);
            o.addProperty("totalCount", l.size());
            return o;
        }));
        s.routes.put("/index/getMicroDetail", r -> withUser(r, u -> {
            JsonObject m = s.one("microClasses", "id", r.get("id"));
            if (m == null) {
                return err(40004, "微课不存在");
            }
            m.addProperty("playNum", String.valueOf(Long.parseLong(str(m, "playNum")) + 1));
            JsonObject o = micro(s, r, m);
            for (String k : new String[]{"errcode", "errmsg"}) {
                o.add(k, ok().get(k));
            }
            return o;
        }));
        // Like, or take the like back when the user has already liked it.
        s.routes.put("/index/addLike", r -> withUser(r, u -> {
            if (s.one("microClasses", "id", r.get("id")) == null) {
                return err(40004, "微课不存在");
            }
            List<JsonObject> mine = likes(s, r.get("id"), r.uid());
            if (mine.isEmpty()) {
                JsonObject like = new JsonObject();
                like.addProperty("id", r.get("id"));
                like.addProperty("uid", r.uid());
                s.coll("microLikes").add(like);
            } else {
                mine.forEach(s.coll("microLikes")::remove);
            }
            return ok();
        }));

        // ---- short videos (peHost) ----
        s.routes.put("/video/devaluation", r -> {
            List<JsonObject> l = shorts(s, firstOf(r, "twoLevel", "examId")).stream()
                    .filter(v -> !"1".equals(r.get("devaluation")) || v.get("advoDevaluation").getAsInt() == 1)
                    .collect(Collectors.toList());
            JsonObject o = ok("data", shortList(BackendServer.page(l, r)));
            o.addProperty("count", l.size());
            return o;
        });
        s.routes.put("/video/queryShortVideoList", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject v : shorts(s, r.get("masterId"))) {
                JsonObject d = new JsonObject();
                d.addProperty("keyId", str(v, "advoId"));
                d.addProperty("title", str(v, "advoTitle"));
                d.addProperty("photo", str(v, "advoGraphic"));
                d.addProperty("folw", str(v, "advoFlow"));
                d.addProperty("time", v.get("advoDuration").getAsInt());
                data.add(d);
            }
            return ok("data", data);
        });
        // This week's, last week's and the week before's videos of the exam.
        s.routes.put("/video/week/recommend", r -> {
            String[] keys = {"weekVideo", "lastWeekVideo", "twoWeekAgoVideo"};
            JsonObject data = new JsonObject();
            for (String k : keys) {
                data.add(k, new JsonArray());
            }
            JsonObject exam = Routes.exam(s, r.get("examId"));
            for (JsonObject v : shorts(s, r.get("examId"))) {
                long days = (s.now() - DailyPractice.parseDay(str(v, "advoCaTime"))) / 86400000L;
                if (days >= 0 && days < 21) {
                    JsonObject w = new JsonObject();
                    w.addProperty("id", str(v, "advoId"));
                    w.addProperty("title", str(v, "advoTitle"));
                    w.addProperty("cover", str(v, "advoGraphic"));
                    w.addProperty("examName", str(exam, "title"));
                    data.getAsJsonArray(keys[(int) (days / 7)]).add(w);
                }
            }
            return ok("data", data);
        });
        s.routes.put("/video/info", r -> {
            JsonObject v = s.one("shortVideos", "advoId", r.get("id"));
            if (v == null) {
                return err(40004, "视频不存在");
            }
            v.addProperty("advoFlow", v.get("advoFlow").getAsInt() + 1);
            JsonObject d = v.deepCopy();
            d.addProperty("typelevelname", str(v, "twoLevelName"));
            // The player asks for it over https at the host and port named.
            d.addProperty("advoUrl", s.tlsHost() + "/media/" + str(v, "file"));
            return ok("data", d);
        });
        // Other videos of the same exam, those sharing a keyword first.
        s.routes.put("/video/videoEsList", r -> {
            JsonObject v = s.one("shortVideos", "advoId", r.get("id"));
            if (v == null) {
                return err(40004, "视频不存在");
            }
            List<JsonObject> l = shorts(s, str(v, "examId")).stream().filter(x -> x != v)
                    .sorted(Comparator.comparing(x -> !str(x, "advoKeywords").equals(str(v, "advoKeywords"))))
                    .collect(Collectors.toList());
            return ok("videoList", shortList(BackendServer.arr(l)));
        });

        // Video modules (video goods) of the category's courses.
        s.routes.put("/index/getModuleListNew", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : s.where("courses", "examId", firstOf(r, "categoryId", "examId"))) {
                for (JsonObject g : s.where("videoGoods", "courseId", str(c, "id"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", str(g, "id"));
                    v.addProperty("title", str(g, "title"));
                    v.addProperty("courseId", str(c, "id"));
                    v.addProperty("courseName", str(c, "title"));
                    v.addProperty("shortTitle", str(c, "shortTitle"));
                    v.addProperty("module", str(g, "module"));
                    v.addProperty("moduleType", str(g, "module"));
                    v.addProperty("grade", g.get("grade").getAsInt());
                    v.addProperty("cover", str(g, "cover"));
                    v.addProperty("icon", str(g, "cover"));
                    v.addProperty("studyNum", String.valueOf(s.where("entitlements", "courseId", str(c, "id")).size()));
                    v.addProperty("salesVolume", s.find("orders", o -> str(c, "id").equals(str(o, "courseid")) && "1".equals(str(o, "status"))).size());
                    list.add(v);
                }
            }
            return ok("moduleList", list);
        });
    }

    static List<JsonObject> likes(BackendServer s, String id, String uid) {
        return s.find("microLikes", l -> id.equals(str(l, "id")) && (uid == null || uid.equals(str(l, "uid"))));
    }

    static JsonObject micro(BackendServer s, BackendServer.Req r, JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("file");
        v.addProperty("videocode", "{host}/media/" + str(m, "file"));
        v.addProperty("likeNum", likes(s, str(m, "id"), null).size());
        v.addProperty("isLike", likes(s, str(m, "id"), r.uid()).isEmpty() ? 0 : 1);
        return v;
    }

    /** The exam's short videos, newest first. */
    static List<JsonObject> shorts(BackendServer s, String examId) {
        return s.where("shortVideos", "examId", examId).stream()
                .sorted(Comparator.comparing((JsonObject v) -> str(v, "advoCaTime")).reversed()).collect(Collectors.toList());
    }

    static JsonArray shortList(JsonArray l) {
        JsonArray out = new JsonArray();
        l.forEach(e -> {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.remove("file");
            out.add(v);
        });
        return out;
    }
}
