// Part of the backend stand-in (see BackendServer): free audition videos (免费试听) — the terms of a
// course, their videos (flat for grade 1, grouped for grade 2), and each video's play address;
// every play is counted on its term.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class FreeVideo {
    private FreeVideo() {
    }

    static void register(BackendServer s) {
        s.routes.put("/video/getFreeTermList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : s.where("freeTerms", "courseId", firstOf(r, "courseid", "courseId"))) {
                JsonObject v = new JsonObject();
                for (String k : new String[]{"termid", "title", "grad", "cover", "watchedTimes"}) {
                    v.addProperty(k, str(t, k));
                }
                list.add(v);
            }
            return ok("list", list);
        });
        s.routes.put("/video/getFreeVideoList", r -> {
            JsonObject t = s.one("freeTerms", "termid", r.get("termid"));
            if (t == null) {
                return err(40004, "试听课程不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement g : t.getAsJsonArray("groups")) {
                JsonObject group = new JsonObject();
                group.addProperty("title", str(g.getAsJsonObject(), "title"));
                JsonArray videos = new JsonArray();
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("videoList")) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    v.remove("file");
                    videos.add(v);
                    if ("1".equals(str(t, "grad"))) {
                        list.add(v);
                    }
                }
                group.add("videoList", videos);
                if (!"1".equals(str(t, "grad"))) {
                    list.add(group);
                }
            }
            JsonObject o = ok("list", list);
            o.addProperty("limitedTime", t.get("limitedTime").getAsLong());
            return o;
        });
        s.routes.put("/video/getFreeVideoDetail", r -> withUser(r, u -> {
            for (JsonObject t : s.find("freeTerms", x -> true)) {
                for (JsonElement g : t.getAsJsonArray("groups")) {
                    for (JsonElement e : g.getAsJsonObject().getAsJsonArray("videoList")) {
                        JsonObject v = e.getAsJsonObject();
                        if (r.get("vid").equals(str(v, "id"))) {
                            t.addProperty("watchedTimes", String.valueOf(t.get("watchedTimes").getAsInt() + 1));
                            JsonObject o = ok();
                            o.addProperty("videocode", "{host}/media/" + str(v, "file"));
                            o.addProperty("title", str(v, "title"));
                            o.addProperty("cover", str(t, "cover"));
                            o.addProperty("isfree", "1");
                            o.addProperty("kejianurl", str(v, "kejianurl"));
                            o.addProperty("isEvaluation", "0");
                            o.addProperty("lastposition", MyCourses.position(s, r.uid(), str(v, "id")));
                            return o;
                        }
                    }
                }
            }
            return err(40004, "视频不存在");
        }));
    }

    /** The course of the free term that holds the video, or "". */
    static String courseOf(BackendServer s, String vid) {
        for (JsonObject t : s.find("freeTerms", x -> true)) {
            for (JsonElement g : t.getAsJsonArray("groups")) {
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("videoList")) {
                    if (vid.equals(str(e.getAsJsonObject(), "id"))) {
                        return str(t, "courseId");
                    }
                }
            }
        }
        return "";
    }
}
