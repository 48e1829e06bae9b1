// Part of the backend stand-in (see BackendServer): start-path endpoints the other route files lack,
// WeChat's sign-in service (App.wxApiHost: a code it issued -> access token -> user info) and the
// binding of a WeChat user to an account (/bindThird/*).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(BackendServer s) {
        // The home page reports whether the user's system notifications are on ("1") or off ("0").
        s.routes.put("/userInfo/updateNoticeAuthority", r -> Routes.withUser(r, u -> {
            u.addProperty("noticeAuthority", r.get("isOpen"));
            return ok();
        }));
        // 了解更多: the introduction cards of one exam category.
        s.routes.put("/index/getAboutMine", r -> ok("list", arr(s.where("aboutMine", "categoryId", r.get("categoryId")))));

        // ---- WeChat's service answers in its own shape: no errcode on success ----
        s.routes.put("/sns/oauth2/access_token", r -> {
            // The code is used up on first exchange, as at WeChat, but an unused code never
            // expires here. WeChat lets an unused code lapse after five minutes.
            JsonObject w = wxUser(s, s.tokens.remove(r.get("code")), "wxcode:");
            if (w == null) {
                return err(40029, "invalid code");
            }
            String token = BackendServer.md5("a" + s.random.nextLong());
            s.tokens.put(token, "wxtoken:" + str(w, "openid"));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            // Nothing here removes the token, so it keeps working past the 7200 seconds reported.
            // WeChat's access token stops working once that time has passed.
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", str(w, "openid"));
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", str(w, "unionid"));
            return o;
        });
        s.routes.put("/sns/userinfo", r -> {
            JsonObject w = wxUser(s, s.tokens.get(r.get("access_token")), "wxtoken:");
            if (w == null || !str(w, "openid").equals(r.get("openid"))) {
                return err(40001, "invalid credential");
            }
            JsonObject o = w.deepCopy();
            o.addProperty("sex", 0);
            o.add("privilege", new JsonArray());
            return o;
        });

        // ---- binding: a bound WeChat user signs in; else phone -> SMS code -> bound (new account if none) ----
        s.routes.put("/bindThird/thirdauth", r -> {
            JsonObject u = s.find("users", x -> "1".equals(str(x, "wxBound")) && !r.get("unionid").isEmpty()
                    && r.get("unionid").equals(str(x, "unionid"))).stream().findFirst().orElse(null);
            return u == null ? err(-1, "请绑定账号") : Routes.login(s, u, false);
        });
        s.routes.put("/bindThird/bindinguser_step1", r -> {
            if (s.one("wxUsers", "unionid", r.get("unionid")) == null) {
                return err(40001, "微信授权已失效，请重试");
            }
            if (!r.get("mobile").matches("1\\d{10}")) {
                return err(40005, "手机号格式不正确");
            }
            String token = BackendServer.md5("b" + s.random.nextLong());
            s.tokens.put(token, "wxbind:" + r.get("mobile") + ":" + r.get("unionid"));
            JsonObject o = ok("token", new JsonPrimitive(token));
            o.addProperty("isregister", s.one("users", "mobile", r.get("mobile")) == null ? 0 : 1);
            return o;
        });
        s.routes.put("/bindThird/bindinguser_step2", r -> {
            String[] bind = binding(s, r.get("token"));
            if (bind == null || !bind[0].equals(r.get("mobile"))) {
                return err(40001, "请求已失效，请重试");
            }
            Routes.issueSms(s, bind[0]);
            return ok();
        });
        s.routes.put("/bindThird/bindinguser_step3", r -> {
            String[] bind = binding(s, r.get("token"));
            if (bind == null || !Routes.checkSms(s, bind[0], r.get("yzm"))) {
                return err(40002, "验证码错误");
            }
            s.tokens.remove(r.get("token"));
            JsonObject u = s.one("users", "mobile", bind[0]);
            boolean created = u == null;
            if (created) {
                u = Routes.newUser(s, bind[0]);
            }
            bind(u, s.one("wxUsers", "unionid", bind[1]));
            return Routes.login(s, u, created);
        });
        // 设置 -> bind WeChat to the signed-in account, no SMS.
        s.routes.put("/bindThird/bindingWXnuser", r -> Routes.withUser(r, u -> {
            JsonObject w = s.one("wxUsers", "unionid", r.get("unionid"));
            if (w == null) {
                return err(40001, "微信授权已失效，请重试");
            }
            if (!s.find("users", x -> x != u && "1".equals(str(x, "wxBound")) && str(w, "unionid").equals(str(x, "unionid"))).isEmpty()) {
                return err(40003, "该微信已绑定其他账号");
            }
            bind(u, w);
            return ok();
        }));
    }

    /** The WeChat user a token of this kind names, or null. */
    static JsonObject wxUser(BackendServer s, String token, String kind) {
        return token == null || !token.startsWith(kind) ? null : s.one("wxUsers", "openid", token.substring(kind.length()));
    }

    /** {mobile, unionid} of a binding under way, or null. */
    private static String[] binding(BackendServer s, String token) {
        String t = s.tokens.get(token);
        return t == null || !t.startsWith("wxbind:") ? null : t.substring(7).split(":", 2);
    }

    private static void bind(JsonObject u, JsonObject w) {
        u.addProperty("unionid", str(w, "unionid"));
        u.addProperty("openid", str(w, "openid"));
        u.addProperty("wxBound", "1");
        u.addProperty("wxNickName", str(w, "nickname"));
    }
}
