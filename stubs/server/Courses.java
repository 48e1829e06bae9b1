// Part of the backend stand-in (see BackendServer): my courses and recorded video — video goods with
// their lessons, the trial (free-watch) time each user has left, play addresses gated on purchase,
// and the lesson media itself.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
            o.addProperty("todayStudyTime", 0);
            o.addProperty("totalTime", 0);
            o.addProperty("studytime", "0");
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
            JsonArray fst = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.remove("file");
                fst.add(l);
            }
            d.add("fst", fst);
            return d;
        });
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
                    if (!"1".equals(str(l, "isfree")) && !bought(s, r.uid(), v)) {
                        if (v.get("freeWatchLength").getAsInt() <= 0 || restTrial(s, r.uid(), v) <= 0) {
                            return err(10004, "购买后才能观看该视频");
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
        for (JsonObject e : Shop.entitlementsFor(s, uid, str(videoGoods, "courseId"))) {
            if ("2".equals(Shop.state(s, e))) {
                return true;
            }
        }
        return false;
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
                    int data = l.get("duration").getAsInt() * 8000 * 2;
                    ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
                    b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
                    b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                            .putShort((short) 2).putShort((short) 16);
                    b.put("data".getBytes()).putInt(data);
                    return b.array();
                }
            }
        }
        return null;
    }
}
