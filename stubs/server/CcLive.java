// Part of the backend stand-in (see BackendServer): what a live room screen asks besides the lesson
// itself: the chat-room (IM) token, the room's red envelopes (coupons, deposit activities, draws)
// and the user's prizes in a live.
package server;

import com.google.gson.JsonObject;

import static server.BackendServer.arr;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.withUser;

final class CcLive {
    private CcLive() {
    }

    static void register(BackendServer s) {
        // The IM login signature of the signed-in user.
        s.routes.put("/live/getchatroomtoken", r -> withUser(r, u -> ok("token",
                new com.google.gson.JsonPrimitive(BackendServer.md5("im:" + r.uid())))));
        s.routes.put("/zypublicclass/getadvertising_v2", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.add("couponList", arr(s.where("liveCoupons", "liveId", r.get("liveId"))));
            com.google.gson.JsonArray deposits = new com.google.gson.JsonArray();
            for (JsonObject d : s.where("liveDeposits", "liveId", r.get("liveId"))) {
                JsonObject v = d.deepCopy();
                UserCentre.depositState(s, s.one("depositActivities", "id", str(d, "id")), r.uid(), v);
                deposits.add(v);
            }
            o.add("djList", deposits);
            o.add("drawPrizeList", arr(s.where("liveDraws", "liveId", r.get("liveId"))));
            return o;
        }));
        s.routes.put("/coupon/getPrizeList", r -> withUser(r, u -> ok("list", arr(s.find("livePrizes",
                p -> r.uid().equals(str(p, "uid")) && r.get("liveId").equals(str(p, "liveId")))))));
    }
}
