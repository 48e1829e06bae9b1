// Part of the backend stand-in (see BackendServer): the My tab's settings and account security
// (settings info, questions per round, phone change and account deletion by SMS, e-mail check,
// feedback, head teacher), push reports, and the mini-program pages.
package server;

import com.google.gson.JsonObject;

import java.util.Arrays;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.withUser;

final class Settings {
    private Settings() {
    }

    static void register(BackendServer s) {
        s.routes.put("/setting/getSettingInfo", r -> withUser(r, u -> {
            JsonObject info = new JsonObject();
            info.addProperty("telNum", str(u, "mobile"));
            info.addProperty("isBind", "1".equals(str(u, "wxBound")));
            info.addProperty("nickName", str(u, "wxNickName"));
            info.addProperty("email", str(u, "email"));
            return ok("info", info);
        }));
        s.routes.put("/study/getBrushQuestionNum", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("num", str(u, "brushNum").isEmpty() ? "20" : str(u, "brushNum"));
            return o;
        }));
        s.routes.put("/study/SaveSetBrushQuenum", r -> withUser(r, u -> {
            if (!Arrays.asList("5", "10", "20", "30", "40", "50", "60").contains(r.get("questionnumber"))) {
                return err(40001, "刷题数量不正确");
            }
            u.addProperty("brushNum", r.get("questionnumber"));
            return ok();
        }));
        s.routes.put("/setting/unBinding", r -> withUser(r, u -> {
            u.addProperty("wxBound", "0");
            return ok();
        }));

        // ---- SMS checks: random+token -> SMS to the number -> code checked on the last step ----
        for (String p : Arrays.asList("/setting/getRandom", "/setting/logoffGetRandom")) {
            s.routes.put(p, r -> withUser(r, u -> {
                String token = BackendServer.md5("s" + s.random.nextLong());
                s.tokens.put(token, "setting:" + r.uid());
                JsonObject o = ok();
                o.addProperty("random", String.valueOf(s.random.nextInt(1000000)));
                o.addProperty("sendsms_token", token);
                return o;
            }));
        }
        s.routes.put("/setting/sendsms", r -> sendSms(s, r, false));
        s.routes.put("/setting/logoffSendsms", r -> sendSms(s, r, true));
        s.routes.put("/setting/checksms", r -> withUser(r, u -> {
            if (!Routes.checkSms(s, r.get("mobile"), r.get("yzm"))) {
                return err(40002, "验证码错误");
            }
            u.addProperty("mobile", r.get("mobile"));
            return ok();
        }));
        s.routes.put("/setting/logoff", r -> withUser(r, u -> {
            if (!r.get("mobile").equals(str(u, "mobile")) || !Routes.checkSms(s, r.get("mobile"), r.get("yzm"))) {
                return err(40002, "验证码错误");
            }
            s.coll("users").remove(u);
            s.sessions.values().removeIf(v -> v[0].equals(str(u, "uid")));
            return ok();
        }));
        s.routes.put("/userInfo/sendEmail", r -> withUser(r, u -> {
            if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return err(40005, "邮箱格式不正确");
            }
            Routes.issueSms(s, r.get("email"));
            return ok();
        }));
        s.routes.put("/userInfo/checkEmailCode", r -> withUser(r, u -> {
            boolean right = Routes.checkSms(s, r.get("email"), r.get("emailCode"));
            if (right) {
                u.addProperty("email", r.get("email"));
            }
            JsonObject o = ok();
            o.addProperty("state", right ? "0" : "1");
            return o;
        }));

        s.routes.put("/userInfo/addUserAdvise", r -> withUser(r, u -> {
            if (r.get("advise").trim().isEmpty()) {
                return err(40001, "请输入反馈内容");
            }
            record(s, r);
            return ok();
        }));
        // 班主任: the head teacher of the course, with the course's free materials contact.
        s.routes.put("/index/getStudyModule", r -> withUser(r, u -> {
            JsonObject t = s.one("headTeachers", "courseId", r.get("courseId"));
            JsonObject o = ok();
            if (t != null) {
                JsonObject ti = new JsonObject();
                ti.addProperty("qrcode", str(t, "qrcode"));
                ti.addProperty("weixinhao", str(t, "weixinhao"));
                o.add("teacherInfo", ti);
            }
            return o;
        }));

        // ---- push and in-app message reports: kept as records ----
        for (String p : Arrays.asList("/index/addCIDMsg", "/index/addOpenDayJGMsg", "/index/addAppInsideMsg")) {
            s.routes.put(p, r -> {
                record(s, r);
                return ok();
            });
        }

        // ---- mini-program pages shown in AppletActivity ----
        s.routes.put("/mini-program/getWxminiSalerInfo", r -> {
            String uid = r.get("recordId").isEmpty() ? r.uid() : r.get("recordId");
            if (uid.isEmpty()) {
                return Routes.NOT_LOGGED_IN;
            }
            JsonObject o = ok();
            o.addProperty("emp_weixinimg", "{host}/static/saler_qrcode.png");
            o.addProperty("wxMiniBackgroundImg", "{host}/static/wx_public.png");
            return o;
        });
        s.routes.put("/mini-program/getWxminiArticleUrl", r -> {
            JsonObject a = s.one("articles", "id", r.get("id"));
            if (a == null) {
                return err(40004, "文章不存在");
            }
            JsonObject o = ok();
            o.addProperty("articleUrl", "{host}/article/" + str(a, "id") + ".html");
            return o;
        });
    }

    /** Step 3 of the SMS checks: the token of step 1 is used up and a code goes to the number. */
    private static JsonObject sendSms(BackendServer s, BackendServer.Req r, boolean logoff) {
        return withUser(r, u -> {
            if (!("setting:" + r.uid()).equals(s.tokens.remove(r.get("sendsms_token")))) {
                return err(40001, "请求已失效，请重试");
            }
            String mobile = r.get("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return err(40005, "手机号格式不正确");
            }
            if (logoff && !mobile.equals(str(u, "mobile"))) {
                return err(40007, "请输入本账号绑定的手机号");
            }
            if (!logoff && s.one("users", "mobile", mobile) != null) {
                return err(40008, "该手机号已绑定其他账号");
            }
            Routes.issueSms(s, mobile);
            return ok();
        });
    }

    private static void record(BackendServer s, BackendServer.Req r) {
        JsonObject rec = BackendServer.GSON.toJsonTree(r.p).getAsJsonObject();
        rec.addProperty("path", r.path);
        rec.addProperty("time", s.now());
        s.coll("records").add(rec);
    }
}
