// Part of the backend stand-in (see BackendServer): the RTC room-token service that
// app.proxy.BRTCAdapter asks before joining (BRTCAdapter.rtcApiUrl) and the SDK error report
// endpoint of app.proxy.ReportClient (BRTCAdapter.reportUrl).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static server.BackendServer.ok;

final class Rtc {
    /** Engine the token assigns: 1 = TRTC, anything else = BRTC (the native WebRTC engine). */
    static int engineMode = 1;

    private Rtc() {
    }

    static void register(BackendServer s) {
        // A signed room token: a JWT whose payload names the room, the user and the engine. A
        // request without room or user gets an empty "data" list.
        s.routes.put("/vrm/api/auth/token/vt", r -> {
            JsonObject reply = ok();
            if (r.get("room_id").isEmpty() || r.get("user_id").isEmpty()) {
                reply.add("data", new JsonArray());
                return reply;
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("r", r.get("room_id"));
            payload.addProperty("sub", r.get("user_id"));
            payload.addProperty("m", engineMode);
            payload.addProperty("c", 1400000000);
            payload.addProperty("l", "room-key-" + r.get("room_id"));
            payload.addProperty("sig", r.get("sig"));
            payload.addProperty("u", "1");
            payload.addProperty("p", 0);
            Base64.Encoder b64 = Base64.getEncoder().withoutPadding();
            // The parts use the standard Base64 alphabet, where JWT takes base64url, and the third
            // part is a fixed text rather than an HS256 signature.
            String token = b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".stand-in";
            JsonObject services = new JsonObject();
            services.addProperty("ip", "127.0.0.1");
            services.addProperty("timestamp", s.now());
            JsonObject data = new JsonObject();
            data.addProperty("ut", token);
            data.add("services", services);
            data.add("settings", new JsonObject());
            reply.add("data", data);
            s.coll("rtcTokens").add(payload);
            return reply;
        });
        // Error reports are kept so tests can read what the SDK reported.
        s.routes.put("/sdkreport", r -> {
            JsonObject report = new JsonObject();
            for (String key : r.p.keySet()) {
                report.addProperty(key, r.get(key));
            }
            s.coll("rtcReports").add(report);
            return ok();
        });
    }
}
