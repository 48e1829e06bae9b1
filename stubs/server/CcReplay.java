// Part of the backend stand-in (see BackendServer): the CC replay service the in-tree replay data
// engine (com.bokecc.sdk.mobile.live.engine.DataEngine) talks to: login, media, marked points, the
// content address and rule, and each kind of replay content, from the seeded "ccReplays".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;

final class CcReplay {
    /** The kinds of content a replay stores, as its rule names them. */
    static final String[] KINDS = {"broadcast", "chat", "qa", "practice", "page", "draw", "animation"};

    private CcReplay() {
    }

    static void register(BackendServer s) {
        s.routes.put("/cc/replay/login", r -> {
            JsonObject rep = replay(s, r);
            if (rep == null || !str(rep, "userId").equals(r.get("userid"))) {
                return err(40004, "回放不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("liveToken", token(rep));
            d.addProperty("roomId", str(rep, "roomId"));
            return ok("data", d);
        });
        s.routes.put("/cc/replay/media", r -> {
            JsonObject rep = replay(s, r);
            if (rep == null || !token(rep).equals(r.get("livetoken"))) {
                return err(40001, "未登录");
            }
            JsonObject d = new JsonObject();
            d.addProperty("url", str(rep, "mediaUrl"));
            return ok("data", d);
        });
        s.routes.put("/cc/replay/dot", r -> {
            JsonObject rep = replay(s, r);
            if (rep == null) {
                return err(40004, "回放不存在");
            }
            JsonObject d = new JsonObject();
            d.add("dots", rep.get("dots"));
            return ok("data", d);
        });
        s.routes.put("/cc/replay/address", r -> {
            JsonObject rep = replay(s, r);
            if (rep == null) {
                return err(40004, "回放不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("address", "{host}/cc/replay/rule?recordid=" + str(rep, "recordId"));
            return ok("data", d);
        });
        s.routes.put("/cc/replay/rule", r -> {
            JsonObject rep = s.one("ccReplays", "recordId", r.get("recordid"));
            if (rep == null) {
                return err(40004, "回放不存在");
            }
            JsonObject addresses = new JsonObject();
            for (String k : KINDS) {
                addresses.addProperty(k, "{host}/cc/replay/meta?recordid=" + str(rep, "recordId") + "&kind=" + k);
            }
            JsonObject d = new JsonObject();
            d.add("addresses", addresses);
            return ok("data", d);
        });
        s.routes.put("/cc/replay/meta", r -> {
            JsonObject rep = s.one("ccReplays", "recordId", r.get("recordid"));
            if (rep == null) {
                return err(40004, "回放不存在");
            }
            return ok("data", rep.has(r.get("kind")) ? rep.get(r.get("kind")) : new JsonArray());
        });
    }

    static JsonObject replay(BackendServer s, BackendServer.Req r) {
        JsonObject rep = s.one("ccReplays", "recordId", r.get("recordid"));
        return rep != null && str(rep, "roomId").equals(r.get("roomid")) ? rep : null;
    }

    static String token(JsonObject rep) {
        return BackendServer.md5("cc:" + str(rep, "roomId") + ":" + str(rep, "recordId"));
    }
}
