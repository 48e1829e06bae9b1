// Part of the backend stand-in (see BackendServer): the lesson lists of recorded-video modules, and
// for goods whose videos the BaijiaYun player plays (videosource 3) the player parameters (video id
// and a play token) and the video service that serves a lesson's media to a valid token.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class BjyVideo {
    private BjyVideo() {
    }

    /** Registered after Courses, whose play-address route it extends. */
    static void register(BackendServer s) {
        // The lessons of one module of a course, nested as the goods' grade says, with the user's
        // purchase and trial state.
        s.routes.put("/video/getvideolist", r -> withUser(r, u -> {
            String course = firstOf(r, "courseid", "courseId");
            String module = firstOf(r, "type", "module");
            JsonObject v = s.find("videoGoods", g -> str(g, "courseId").equals(course) && str(g, "module").equals(module))
                    .stream().findFirst().orElse(null);
            if (v == null) {
                return err(40004, "暂无视频");
            }
            boolean buy = Courses.bought(s, r.uid(), v);
            int free = v.get("freeWatchLength").getAsInt();
            String grade = str(v, "grade");
            JsonArray lessons = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("vid", str(l, "id"));
                o.addProperty("title", str(l, "name"));
                o.addProperty("cover", str(l, "cover"));
                o.addProperty("isfree", Integer.parseInt(str(l, "isfree")));
                o.addProperty("isbuy", buy ? 1 : 0);
                o.addProperty("video_size", str(l, "video_size"));
                byte[] handout = Downloads.handout(s, str(l, "id"));
                o.addProperty("kejian_size", handout == null ? "0" : (handout.length + 1023) / 1024 + "K");
                lessons.add(o);
            }
            JsonArray list = lessons;
            if (!"1".equals(grade)) {
                JsonObject section = new JsonObject();
                section.addProperty("two", str(v, "moduleName"));
                section.add("twolist", lessons);
                JsonArray sections = new JsonArray();
                sections.add(section);
                JsonObject chapter = new JsonObject();
                chapter.addProperty("one", str(v, "title"));
                chapter.addProperty("jindu", "0");
                chapter.add("onelist", "2".equals(grade) ? lessons : sections);
                list = new JsonArray();
                list.add(chapter);
            }
            JsonObject o = ok("list", list);
            o.addProperty("grade", Integer.parseInt(grade));
            o.addProperty("memberSysId", s.find("goods", g -> Shop.covers(g, Shop.content(course, module)))
                    .stream().map(g -> str(g, "id")).findFirst().orElse(""));
            o.addProperty("isshare", Courses.shared(s, r.uid(), course, module) ? "1" : "0");
            o.addProperty("isBuy", buy ? 1 : 0);
            o.addProperty("freeWatchLength", free);
            o.addProperty("restWatchTimeLength", buy ? 0 : Courses.restTrial(s, r.uid(), v));
            o.addProperty("isShowFreeCard", !buy && free > 0 && Courses.trial(s, r.uid(), v) == null ? 1 : 0);
            return o;
        }));
        // A lesson of BaijiaYun goods that may be played also gets the player's parameters.
        Function<BackendServer.Req, JsonObject> playAddress = s.routes.get("/video/getvideocode");
        s.routes.put("/video/getvideocode", r -> {
            JsonObject o = playAddress.apply(r);
            JsonObject goods = goodsOf(s, r.get("vid"));
            if (o.get("errcode").getAsInt() == 0 && goods != null && goods.get("videosource").getAsInt() == 3) {
                String token = token(r.uid(), r.get("vid"));
                s.tokens.put(token, r.get("vid"));
                JsonObject p = new JsonObject();
                p.addProperty("vid", r.get("vid"));
                p.addProperty("token", token);
                o.add("parameters", p);
            }
            return o;
        });
    }

    /** The play token a user gets for a video (the same one each time, so a test can name it). */
    static String token(String uid, String vid) {
        return BackendServer.md5("bjy:" + uid + ":" + vid);
    }

    /** The media of {@code <domain>/vod/video/<videoId>?token=..}, or null without a valid token. */
    static byte[] media(BackendServer s, String videoId, String token) {
        JsonObject goods = goodsOf(s, videoId);
        if (goods == null || !videoId.equals(s.tokens.get(token))) {
            return null;
        }
        for (JsonElement e : goods.getAsJsonArray("lessons")) {
            if (videoId.equals(str(e.getAsJsonObject(), "id"))) {
                return Courses.media(s, str(e.getAsJsonObject(), "file"));
            }
        }
        return null;
    }

    private static JsonObject goodsOf(BackendServer s, String vid) {
        for (JsonObject v : s.find("videoGoods", x -> true)) {
            for (JsonElement e : v.getAsJsonArray("lessons")) {
                if (vid.equals(str(e.getAsJsonObject(), "id"))) {
                    return v;
                }
            }
        }
        return null;
    }
}
