// Part of the backend stand-in (see BackendServer): live lessons and free (public) lives, bookings,
// room parameters, chat logs, replay positions, the replays' media and lesson evaluations.
package server;

import com.google.gson.JsonObject;

import java.util.List;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Live {
    private Live() {
    }

    static void register(BackendServer s) {
        // Open (public) lessons of the exam's courses: type 1 upcoming/live, type 2 replays; isBook tells the user's booking.
        s.routes.put("/live/getOpenLiveList", r -> {
            boolean replays = "2".equals(r.get("type"));
            JsonObject o = ok();
            o.add("list", arr(s.find("liveLessons", l -> "1".equals(str(l, "open")) && replays == "vod".equals(str(l, "state"))
                    && r.get("categoryId").equals(str(s.one("courses", "id", str(l, "courseId")), "examId")))
                    .stream().map(l -> {
                        JsonObject v = l.deepCopy();
                        v.addProperty("isBook", booked(s, r.uid(), str(l, "channelNumber")) ? "1" : "0");
                        // The row's day and "HH:mm-HH:mm" span, from the lesson's times.
                        v.addProperty("liveday", str(l, "startTime").substring(0, 10));
                        v.addProperty("liveDuration", str(l, "startTime").substring(11, 16) + "-" + str(l, "endTime").substring(11, 16));
                        return v;
                    }).collect(java.util.stream.Collectors.toList())));
            return o;
        });
        s.routes.put("/index/addLiveBooking", r -> withUser(r, u -> {
            String channel = firstOf(r, "channelNumber", "channelnumber");
            if (s.one("liveLessons", "channelNumber", channel) == null) {
                return err(40004, "直播不存在");
            }
            if (!booked(s, r.uid(), channel)) {
                JsonObject b = new JsonObject();
                b.addProperty("uid", r.uid());
                b.addProperty("channelNumber", channel);
                s.coll("liveBookings").add(b);
            }
            JsonObject o = ok();
            o.addProperty("state", "0");
            return o;
        }));
        // A lesson's room parameters; a lesson that is not free needs its course open to study (bought, agreement signed).
        s.routes.put("/live/getvideocodebychannelnumber_v2", r -> withUser(r, u -> {
            JsonObject l = s.one("liveLessons", "channelNumber", r.get("channelnumber"));
            if (l == null) {
                return err(40004, "直播不存在");
            }
            String held = Shop.holding(s, r.uid(), "course:" + str(l, "courseId"));
            if (!"1".equals(str(l, "free")) && !"2".equals(held)) {
                return "1".equals(held) ? err(10003, "请先签署协议") : err(10004, "您还未购买此课程");
            }
            JsonObject o = l.getAsJsonObject("room").deepCopy();
            JsonObject p = o.getAsJsonObject("parameters");
            if (p != null && p.has("bjy_uid")) {
                // A BaijiaYun room knows the viewer by the user's number.
                p.addProperty("bjy_uid", r.uid());
            }
            for (String k : new String[]{"title", "state", "starttime", "endtime", "cover", "talkroomid"}) {
                o.addProperty(k, str(l, k));
            }
            o.addProperty("errcode", 0);
            o.addProperty("errmsg", "ok");
            return o;
        }));
        // The room screens ask a user's chat name by uid alone.
        s.routes.put("/live/getnickname_v2", r -> {
            JsonObject u = r.user != null ? r.user : s.one("users", "uid", r.get("uid"));
            if (u == null) {
                return err(40004, "用户不存在");
            }
            JsonObject o = ok();
            o.addProperty("nickName", str(u, "nickName"));
            o.addProperty("icon", str(u, "icon"));
            return o;
        });
        // The room's signature for one of its users (the screens send no session with it).
        s.routes.put("/live/bjySign", r -> {
            if (r.get("roomId").isEmpty() || r.get("userNumber").isEmpty()) {
                return err(40001, "参数错误");
            }
            JsonObject o = ok();
            o.addProperty("sign", BackendServer.md5(r.get("roomId") + ":" + r.get("userNumber")));
            return o;
        });
        s.routes.put("/live/addchatlog", r -> withUser(r, u -> {
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.uid());
            c.addProperty("channelnumber", r.get("channelnumber"));
            c.addProperty("nickname", firstOf(r, "nickname").isEmpty() ? str(u, "nickName") : r.get("nickname"));
            c.addProperty("icourl", str(u, "icon"));
            c.addProperty("chatcontent", firstOf(r, "chatcontent", "content", "msg"));
            c.addProperty("timestamp", s.now() / 1000);
            s.coll("chatLogs").add(c);
            return ok();
        }));
        // A lesson's chat, oldest first, a page at a time.
        s.routes.put("/live/getchatlog", r -> withUser(r, u -> ok("chatloglist",
                BackendServer.page(s.where("chatLogs", "channelnumber", r.get("channelnumber")), r))));
        s.routes.put("/live/addplayposition", r -> withUser(r, u -> {
            JsonObject p = position(s, r);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("uid", r.uid());
                p.addProperty("code", r.get("code"));
                p.addProperty("courseid", r.get("courseid"));
                s.coll("playPositions").add(p);
            }
            p.addProperty("lastposition", r.num("lastposition", 0));
            p.addProperty("time", s.now());
            return ok();
        }));
        s.routes.put("/live/getlastplayposition", r -> withUser(r, u -> {
            JsonObject p = position(s, r);
            JsonObject o = ok();
            o.addProperty("lastposition", p == null ? 0 : p.get("lastposition").getAsInt());
            return o;
        }));
        // The BaijiaYun video service's record of a replay: the media of the room's playback, for its token.
        s.routes.put("/vod/playback", r -> {
            List<JsonObject> l = s.find("liveLessons", x -> "vod".equals(str(x, "state")) && !r.get("room_id").isEmpty()
                    && r.get("room_id").equals(str(roomParameters(x), "room_id")));
            if (l.isEmpty()) {
                return err(40004, "回放不存在");
            }
            if (!r.get("token").equals(str(roomParameters(l.get(0)), "token"))) {
                return err(40001, "token无效");
            }
            JsonObject o = ok();
            o.addProperty("url", "{host}/media/" + str(l.get(0), "playback"));
            return o;
        });
        s.routes.put("/video/evaluateAuditionClass", r -> withUser(r, u -> {
            if (r.get("evaluation").isEmpty()) {
                return err(40001, "请先评分");
            }
            JsonObject e = new JsonObject();
            for (String k : new String[]{"courseid", "module", "Type", "vid", "evaluation", "advise"}) {
                e.addProperty(k, r.get(k));
            }
            e.addProperty("uid", r.uid());
            s.coll("lessonEvaluations").add(e);
            return ok();
        }));
        s.routes.put("/video/checkEvaluateAuditionClass", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("evaluated", !s.find("lessonEvaluations", e -> r.uid().equals(str(e, "uid"))
                    && r.get("vid").equals(str(e, "vid")) && r.get("courseid").equals(str(e, "courseid"))).isEmpty());
            return o;
        }));
        // A free live's details; stateNum -1 not started, 0 live, 1 ended, from the server clock.
        s.routes.put("/zypublicclass/getlivedclass", r -> {
            JsonObject l = s.one("freeLives", "id", r.get("liveId"));
            if (l == null) {
                return err(40004, "直播不存在");
            }
            JsonObject d = l.deepCopy();
            if (d.getAsJsonObject("parameters").has("bjy_uid")) {
                d.getAsJsonObject("parameters").addProperty("bjy_uid", r.uid());
            }
            long now = s.now();
            long start = millis(str(l, "starttime"));
            long end = millis(str(l, "endtime"));
            d.addProperty("stateNum", now < start ? "-1" : now < end ? "0" : "1");
            d.addProperty("isSubscribe", subscribed(s, r.uid(), str(l, "id")) ? "1" : "0");
            d.addProperty("subscribeNumber", s.where("liveSubscriptions", "liveId", str(l, "id")).size());
            JsonObject o = ok("data", d);
            o.addProperty("code", 0);
            return o;
        });
        // The free lives not yet ended, a group per start day ("MM月dd日"), each group's lives in start order.
        s.routes.put("/zypublicclass/getRecentLiveList", r -> withUser(r, u -> {
            java.util.Map<String, com.google.gson.JsonArray> days = new java.util.TreeMap<>();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
            String today = day.format(new java.util.Date(s.now()));
            String tomorrow = day.format(new java.util.Date(s.now() + 86400000L));
            s.find("freeLives", l -> s.now() < millis(str(l, "endtime"))).stream()
                    .sorted(java.util.Comparator.comparing(l -> str(l, "starttime"))).forEach(l -> {
                        JsonObject v = l.deepCopy();
                        String date = str(l, "starttime").substring(0, 10);
                        v.addProperty("stateNum", s.now() < millis(str(l, "starttime")) ? "-1" : "0");
                        v.addProperty("isSubscribe", subscribed(s, r.uid(), str(l, "id")) ? "1" : "0");
                        v.addProperty("subscribeNumber", String.valueOf(s.where("liveSubscriptions", "liveId", str(l, "id")).size()));
                        v.addProperty("theDay", date.equals(today) ? 1 : date.equals(tomorrow) ? 2 : 0);
                        days.computeIfAbsent(date, k -> new com.google.gson.JsonArray()).add(v);
                    });
            List<JsonObject> groups = new java.util.ArrayList<>();
            days.forEach((date, lives) -> {
                JsonObject g = new JsonObject();
                g.addProperty("date", date.substring(5, 7) + "月" + date.substring(8) + "日");
                g.add("list", lives);
                groups.add(g);
            });
            return ok("list", BackendServer.page(groups, r));
        }));
        s.routes.put("/zypublicclass/subscribeliveclass", r -> withUser(r, u -> {
            if (s.one("freeLives", "id", r.get("liveId")) == null) {
                return err(40004, "直播不存在");
            }
            if (!subscribed(s, r.uid(), r.get("liveId"))) {
                JsonObject b = new JsonObject();
                b.addProperty("uid", r.uid());
                b.addProperty("liveId", r.get("liveId"));
                s.coll("liveSubscriptions").add(b);
            }
            return ok();
        }));
    }

    static boolean booked(BackendServer s, String uid, String channel) {
        return !s.find("liveBookings", b -> uid.equals(str(b, "uid")) && channel.equals(str(b, "channelNumber"))).isEmpty();
    }

    static boolean subscribed(BackendServer s, String uid, String liveId) {
        return !s.find("liveSubscriptions", b -> uid.equals(str(b, "uid")) && liveId.equals(str(b, "liveId"))).isEmpty();
    }

    static JsonObject position(BackendServer s, BackendServer.Req r) {
        List<JsonObject> l = s.find("playPositions", p -> r.uid().equals(str(p, "uid"))
                && r.get("code").equals(str(p, "code")) && r.get("courseid").equals(str(p, "courseid")));
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject roomParameters(JsonObject lesson) {
        return lesson.getAsJsonObject("room").getAsJsonObject("parameters");
    }

    static long millis(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
