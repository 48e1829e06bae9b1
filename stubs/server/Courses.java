// Part of the backend stand-in (see BackendServer): my courses and recorded video — video goods with
// their lessons, the trial (free-watch) time each user has left, play addresses gated on purchase,
// the chapters and lessons of a goods, course knowledge-point videos, share-to-unlock, and the lesson
// media itself.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Courses {
    private Courses() {
    }

    static void register(BackendServer s) {
        // My courses of one subject: bought video goods ("jsonVodArray"), with the study totals.
        s.routes.put("/myStudyCenter/findMyCourseDetailNew", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            JsonArray vod = new JsonArray();
            for (JsonObject v : s.where("videoGoods", "courseId", course)) {
                if (bought(s, r.uid(), v)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", str(v, "title"));
                    o.addProperty("cover", str(v, "cover"));
                    o.addProperty("grade", str(v, "grade"));
                    o.addProperty("module", str(v, "module"));
                    o.addProperty("memberSystemId", str(v, "id"));
                    o.addProperty("type", "videogoods");
                    o.addProperty("isBuy", "1");
                    vod.add(o);
                }
            }
            JsonObject o = ok("jsonVodArray", vod);
            o.add("courseList", new JsonArray());
            o.add("jsonLiveArray", new JsonArray());
            // Study logged in the course (seconds): today, in all, and on how many days.
            o.addProperty("todayStudyTime", ClassCentre.studySeconds(s, r.uid(), course, ClassCentre.dayStart(s)));
            o.addProperty("totalTime", ClassCentre.studySeconds(s, r.uid(), course, 0));
            o.addProperty("studytime", String.valueOf(s.find("studyLog", l -> r.uid().equals(str(l, "uid"))
                    && course.equals(str(l, "courseId"))).stream().map(l -> DailyPractice.day(l.get("time").getAsLong())).distinct().count()));
            return o;
        }));
        // Which player a module's videos use: 3 BaijiaYun, anything else the app's own player.
        s.routes.put("/video/getModuleVideoSource", r -> {
            JsonObject v = s.find("videoGoods", g -> str(g, "courseId").equals(firstOf(r, "courseid", "courseId"))
                    && str(g, "module").equals(r.get("module"))).stream().findFirst().orElse(null);
            JsonObject o = ok();
            o.addProperty("videosource", v == null ? 1 : v.get("videosource").getAsInt());
            return o;
        });
        s.routes.put("/ytkVideo/findVideoGoodsDetail", r -> {
            JsonObject v = s.one("videoGoods", "id", r.get("id"));
            if (v == null) {
                return err(40004, "课程不存在");
            }
            JsonObject d = v.deepCopy();
            d.remove("lessons");
            boolean buy = r.user != null && bought(s, r.uid(), v);
            int free = v.get("freeWatchLength").getAsInt();
            d.addProperty("errcode", 0);
            d.addProperty("errmsg", "ok");
            d.addProperty("videoMemberId", str(v, "id"));
            d.addProperty("isBuy", buy ? 1 : 0);
            d.addProperty("isCollect", r.user != null && Shop.favourite(s, r.uid(), str(v, "id")) != null ? "1" : "0");
            d.addProperty("restWatchTimeLength", r.user == null ? 0 : restTrial(s, r.uid(), v));
            d.addProperty("isShowFreeCard", !buy && free > 0 && r.user != null && trial(s, r.uid(), v) == null ? 1 : 0);
            // Grade-1 goods list their lessons; other goods their one chapter (named as the goods),
            // whose lessons findChildVideo gives.
            JsonArray fst = lessons(v);
            if (!"1".equals(str(v, "grade"))) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", str(v, "id"));
                chapter.addProperty("name", str(v, "title"));
                fst = new JsonArray();
                fst.add(chapter);
            }
            d.add("fst", fst);
            return d;
        });
        // The children of a goods' chapter: its lessons, or for grade 3 one section holding them.
        s.routes.put("/ytkVideo/findChildVideo", r -> {
            JsonObject v = s.one("videoGoods", "id", r.get("id"));
            if (v == null) {
                return err(40004, "暂无视频");
            }
            JsonArray snd = lessons(v);
            if ("3".equals(str(v, "grade"))) {
                JsonObject section = new JsonObject();
                section.addProperty("id", str(v, "id") + "_1");
                section.addProperty("name", str(v, "moduleName"));
                section.add("list", snd);
                snd = new JsonArray();
                snd.add(section);
            }
            JsonObject o = ok("snd", snd);
            o.addProperty("grade", str(v, "grade"));
            o.addProperty("id", str(v, "id"));
            return o;
        });
        // The knowledge-point videos of a course, as chapter / section / point, with the user's
        // purchase state; a point plays when free or bought.
        s.routes.put("/knowPoint/getlist", r -> withUser(r, u -> {
            Map<String, JsonObject> sections = new LinkedHashMap<>();
            JsonArray fst = new JsonArray();
            for (JsonObject p : s.where("pointVideos", "courseId", firstOf(r, "courseid", "courseId"))) {
                JsonObject section = sections.get(str(p, "chapter") + "/" + str(p, "section"));
                if (section == null) {
                    JsonObject chapter = null;
                    for (JsonElement c : fst) {
                        if (str(c.getAsJsonObject(), "name").equals(str(p, "chapter"))) {
                            chapter = c.getAsJsonObject();
                        }
                    }
                    if (chapter == null) {
                        chapter = new JsonObject();
                        chapter.addProperty("name", str(p, "chapter"));
                        chapter.add("snd", new JsonArray());
                        fst.add(chapter);
                    }
                    section = new JsonObject();
                    section.addProperty("name", str(p, "section"));
                    section.add("trd", new JsonArray());
                    chapter.getAsJsonArray("snd").add(section);
                    sections.put(str(p, "chapter") + "/" + str(p, "section"), section);
                }
                JsonObject t = new JsonObject();
                t.addProperty("id", str(p, "id"));
                t.addProperty("name", str(p, "name"));
                t.addProperty("isfree", p.get("isfree").getAsInt());
                t.addProperty("isbuy", bought(s, r.uid(), p) ? "1" : "0");
                section.getAsJsonArray("trd").add(t);
            }
            return ok("fst", fst);
        }));
        s.routes.put("/knowPoint/getdetail", r -> withUser(r, u -> {
            JsonObject p = s.one("pointVideos", "id", r.get("kpid"));
            if (p == null) {
                return err(40004, "视频不存在");
            }
            if (p.get("isfree").getAsInt() != 1 && !bought(s, r.uid(), p)) {
                return err(40036, "您尚未购买，无法学习本视频内容");
            }
            JsonObject o = ok();
            o.addProperty("name", str(p, "name"));
            o.addProperty("cover", str(p, "cover"));
            o.addProperty("videocode", "{host}/media/" + str(p, "file"));
            o.addProperty("lecturenotes", str(p, "lecturenotes"));
            o.addProperty("isEvaluation", "0");
            o.addProperty("lastposition", String.valueOf(MyCourses.position(s, r.uid(), str(p, "id"))));
            return o;
        }));
        // Sharing a module unlocks its share-to-unlock lessons (isfree 2) for the user.
        s.routes.put("/knowPoint/sharingUnlock", r -> withUser(r, u -> {
            if (!shared(s, r.uid(), firstOf(r, "courseid", "courseId"), r.get("module"))) {
                JsonObject share = new JsonObject();
                share.addProperty("uid", r.uid());
                share.addProperty("courseId", firstOf(r, "courseid", "courseId"));
                share.addProperty("module", r.get("module"));
                s.coll("videoShares").add(share);
            }
            return ok();
        }));
        // The play address of one lesson: free lessons and bought goods play; otherwise only while
        // the user's trial time lasts (the first request starts the trial).
        s.routes.put("/video/getvideocode", r -> withUser(r, u -> {
            String vid = r.get("vid");
            for (JsonObject v : s.find("videoGoods", x -> true)) {
                for (JsonElement e : v.getAsJsonArray("lessons")) {
                    JsonObject l = e.getAsJsonObject();
                    if (!vid.equals(str(l, "id"))) {
                        continue;
                    }
                    if (!"1".equals(str(l, "isfree")) && !bought(s, r.uid(), v)
                            && !("2".equals(str(l, "isfree")) && shared(s, r.uid(), str(v, "courseId"), str(v, "module")))) {
                        if (v.get("freeWatchLength").getAsInt() <= 0 || restTrial(s, r.uid(), v) <= 0) {
                            return err(40036, "您尚未购买，无法学习本视频内容");
                        }
                        if (trial(s, r.uid(), v) == null) {
                            JsonObject t = new JsonObject();
                            t.addProperty("uid", r.uid());
                            t.addProperty("goodsId", str(v, "id"));
                            t.addProperty("start", s.now());
                            s.coll("videoTrials").add(t);
                        }
                    }
                    JsonObject o = ok();
                    o.addProperty("videocode", "{host}/media/" + str(l, "file"));
                    o.addProperty("title", str(l, "name"));
                    o.addProperty("cover", str(v, "cover"));
                    o.addProperty("isfree", str(l, "isfree"));
                    o.addProperty("kejianurl", str(l, "kejianUrl"));
                    o.addProperty("isEvaluation", str(l, "isEvaluation"));
                    o.addProperty("lastposition", MyCourses.position(s, r.uid(), vid));
                    return o;
                }
            }
            return err(40004, "视频不存在");
        }));
    }

    static boolean bought(BackendServer s, String uid, JsonObject videoGoods) {
        return "2".equals(Shop.holding(s, uid, Shop.content(str(videoGoods, "courseId"), str(videoGoods, "module"))));
    }

    static boolean shared(BackendServer s, String uid, String courseId, String module) {
        return !s.find("videoShares", x -> uid.equals(str(x, "uid")) && courseId.equals(str(x, "courseId"))
                && module.equals(str(x, "module"))).isEmpty();
    }

    /** A goods' lessons as the app lists them (without the media file name). */
    static JsonArray lessons(JsonObject v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.remove("file");
            out.add(l);
        }
        return out;
    }

    static JsonObject trial(BackendServer s, String uid, JsonObject v) {
        return s.find("videoTrials", t -> uid.equals(str(t, "uid")) && str(v, "id").equals(str(t, "goodsId")))
                .stream().findFirst().orElse(null);
    }

    /** Seconds of trial left: the goods' free length, counted down from the first trial play. */
    static int restTrial(BackendServer s, String uid, JsonObject v) {
        int free = v.get("freeWatchLength").getAsInt();
        JsonObject t = trial(s, uid, v);
        if (t == null) {
            return free;
        }
        long used = (s.now() - t.get("start").getAsLong()) / 1000;
        return (int) Math.max(0, free - used);
    }

    /** The media file of a lesson (a silent mono 8 kHz 16-bit WAV of its duration), or null. */
    static byte[] media(BackendServer s, String file) {
        for (JsonObject v : s.find("videoGoods", x -> true)) {
            for (JsonElement e : v.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                if (file.equals(str(l, "file"))) {
                    return BackendServer.wav(l.get("duration").getAsInt());
                }
            }
        }
        return null;
    }
}
