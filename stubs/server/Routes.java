// Part of the backend stand-in (see BackendServer): the table of paths and what each answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;

final class Routes {
    private Routes() {
    }

    static final JsonObject NOT_LOGGED_IN = err(20004, "请先登录");

    static void register(BackendServer s) {
        Function<BackendServer.Req, JsonObject> clientInfo = r -> {
            JsonObject o = new JsonObject();
            o.addProperty("clientip", "127.0.0.1");
            o.addProperty("isuploadlog", false);
            o.addProperty("useapigateway", false);
            return o;
        };
        s.routes.put("/userInfo/getClientInfo", clientInfo);

        // ---- accounts: password, SMS code, visitor, sessions ----
        s.routes.put("/userInfo/applogin", r -> {
            JsonObject u = s.find("users", x -> !str(x, "username").isEmpty()
                    && (r.get("user").equals(str(x, "username")) || r.get("user").equals(str(x, "mobile"))))
                    .stream().findFirst().orElse(null);
            // The password screen sends the MD5 under an empty key.
            if (u == null || str(u, "pwd").isEmpty() || !str(u, "pwd").equalsIgnoreCase(firstOf(r, "pwd", ""))) {
                return err(40003, "用户名或密码错误");
            }
            return login(s, u, false);
        });
        s.routes.put("/userInfo/getrandom", r -> {
            JsonObject o = ok();
            String token = BackendServer.md5("t" + s.random.nextLong());
            s.tokens.put(token, "sendsms");
            o.addProperty("random", String.valueOf(s.random.nextInt(1000000)));
            o.addProperty("sendsms_token", token);
            return o;
        });
        s.routes.put("/userInfo/sendsms", r -> {
            if (!"sendsms".equals(s.tokens.remove(r.get("sendsms_token")))) {
                return err(40001, "请求已失效，请重试");
            }
            if (!r.get("mobile").matches("1\\d{10}")) {
                return err(40005, "手机号格式不正确");
            }
            issueSms(s, r.get("mobile"));
            return ok();
        });
        s.routes.put("/userInfo/checksms", r -> {
            String mobile = r.get("mobile");
            if (!checkSms(s, mobile, r.get("yzm"))) {
                return err(40002, "验证码错误");
            }
            JsonObject u = s.one("users", "mobile", mobile);
            boolean created = u == null;
            if (created) {
                u = newUser(s, mobile);
            }
            return login(s, u, created);
        });
        s.routes.put("/userInfo/uuidlogin", r -> {
            String uuid = firstOf(r, "uuid", "deviceid", "phone_uuid", "imei");
            JsonObject u = uuid.isEmpty() ? null : s.one("users", "uuid", uuid);
            boolean created = u == null;
            if (created) {
                u = newUser(s, "");
                u.addProperty("uuid", uuid);
                u.addProperty("isVisitor", "1");
            }
            return login(s, u, created);
        });
        s.routes.put("/userInfo/refreshSession", r -> {
            String[] sess = s.sessions.get(r.get("sessionid"));
            if (r.user == null || sess == null) {
                return NOT_LOGGED_IN;
            }
            sess[1] = String.valueOf(s.now() + BackendServer.SESSION_TTL);
            return ok();
        });
        s.routes.put("/setting/logout", r -> {
            s.sessions.remove(r.get("sessionid"));
            return ok();
        });
        s.routes.put("/userInfo/findUserInfo", r -> {
            if (r.user == null) {
                return NOT_LOGGED_IN;
            }
            JsonObject info = new JsonObject();
            for (String k : Arrays.asList("nickName", "sex", "icon", "level", "validay", "address", "newAddress", "cardType", "mobile")) {
                info.addProperty(k, str(r.user, k));
            }
            return ok("userInfo", info);
        });
        s.routes.put("/userInfo/updateUserSaleInfo", r -> withUser(r, u -> {
            u.add("saleInfo", BackendServer.GSON.toJsonTree(r.p));
            return ok();
        }));
        s.routes.put("/userInfo/updateNickName", r -> withUser(r, u -> {
            u.addProperty("nickName", firstOf(r, "nickname", "nickName"));
            return ok();
        }));
        s.routes.put("/userInfo/updateSex", r -> withUser(r, u -> {
            u.addProperty("sex", r.get("sex"));
            return ok();
        }));
        s.routes.put("/userInfo/uploadHeadImg", r -> withUser(r, u -> {
            u.addProperty("icon", s.store(r.file));
            return ok("headImg", u.get("icon"));
        }));
        s.routes.put("/setting/changePassword", r -> withUser(r, u -> {
            if (!str(u, "pwd").isEmpty() && !str(u, "pwd").equalsIgnoreCase(firstOf(r, "oldpwd", "oldPwd", "pwd"))) {
                return err(40003, "原密码错误");
            }
            u.addProperty("pwd", firstOf(r, "newpwd", "newPwd"));
            return ok();
        }));

        // ---- password recovery: find user -> SMS to the user's mobile -> check -> reset ----
        s.routes.put("/findPwd/finduser", r -> {
            String name = r.get("username");
            JsonObject u = s.find("users", x -> !name.isEmpty() && (name.equals(str(x, "username")) || name.equals(str(x, "mobile"))))
                    .stream().findFirst().orElse(null);
            if (u == null || str(u, "mobile").isEmpty()) {
                return err(40004, "用户不存在");
            }
            String infoid = BackendServer.md5("i" + s.random.nextLong());
            s.tokens.put(infoid, "find:" + str(u, "uid"));
            return ok("infoid", new JsonPrimitive(infoid));
        });
        s.routes.put("/findPwd/sendinfo", r -> {
            JsonObject u = recoveryUser(s, r.get("infoid"));
            if (u == null) {
                return err(40001, "请求已失效，请重试");
            }
            issueSms(s, str(u, "mobile"));
            return ok();
        });
        s.routes.put("/findPwd/checkcode", r -> {
            JsonObject u = recoveryUser(s, r.get("infoid"));
            if (u == null || !checkSms(s, str(u, "mobile"), r.get("code"))) {
                return err(40002, "验证码错误");
            }
            s.tokens.put(r.get("infoid"), "reset:" + str(u, "uid"));
            return ok();
        });
        s.routes.put("/findPwd/resetpwd", r -> {
            String t = s.tokens.get(r.get("infoid"));
            if (t == null || !t.startsWith("reset:") || r.get("newpwd").isEmpty()) {
                return err(40001, "请先验证手机号");
            }
            s.tokens.remove(r.get("infoid"));
            s.one("users", "uid", t.substring(6)).addProperty("pwd", r.get("newpwd"));
            return ok();
        });

        // ---- exams, subjects and the home screens ----
        s.routes.put("/exam/findExamByCategory", r -> ok("industryList", s.coll("categories")));
        s.routes.put("/exam/findCourceByExamId", r -> {
            JsonObject exam = exam(s, r.get("examId"));
            if (exam == null) {
                return err(40004, "考试不存在");
            }
            JsonObject o = ok();
            o.addProperty("categoryId", Integer.parseInt(str(exam, "id")));
            o.addProperty("examTitle", str(exam, "title"));
            o.addProperty("isShowUnit", exam.get("isShowUnit").getAsInt());
            o.addProperty("templateId", exam.get("templateId").getAsInt());
            JsonArray courses = new JsonArray();
            for (JsonObject c : s.where("courses", "examId", str(exam, "id"))) {
                JsonObject v = c.deepCopy();
                if ("2".equals(r.get("dataType"))) { // the ask-a-teacher list: the user's questions, those with a reply not yet opened
                    List<JsonObject> asked = s.find("teacherQuestions", q -> r.uid().equals(str(q, "uid"))
                            && str(c, "id").equals(str(q, "courseid")));
                    v.addProperty("queNum", String.valueOf(asked.size()));
                    v.addProperty("unReadNum", String.valueOf(asked.stream().filter(q -> "0".equals(str(q, "isRead"))).count()));
                }
                courses.add(v);
            }
            o.add("courseList", courses);
            o.add("appTabbarList", exam.has("appTabbarList") ? exam.get("appTabbarList") : new JsonArray());
            return o;
        });
        s.routes.put("/exam/addUserInterestCourse", r -> withUser(r, u -> {
            u.addProperty("examId", r.get("categoryId"));
            u.addProperty("courseIdList", r.get("courseIdList"));
            return ok();
        }));
        s.routes.put("/userInfo/changeExamId", r -> {
            if (r.user != null) {
                r.user.addProperty("examId", firstOf(r, "examId", "categoryId"));
            }
            return ok("MasterId", new JsonPrimitive(firstOf(r, "examId", "categoryId")));
        });
        s.routes.put("/exam/findClassTabbar", r -> {
            JsonObject exam = exam(s, r.get("categoryId"));
            JsonObject o = ok();
            o.addProperty("isShow", exam != null && "1".equals(str(exam, "hasClass")) ? "1" : "0");
            o.addProperty("redDot", "0");
            return o;
        });
        s.routes.put("/userInfo/getAdList", r -> {
            List<String> types = Arrays.asList(r.get("type").split(","));
            String cat = r.get("categoryid");
            JsonObject o = ok("list", arr(s.find("ads", a -> types.contains(str(a, "position"))
                    && (cat.isEmpty() || str(a, "categoryid").isEmpty() || cat.equals(str(a, "categoryid"))))));
            o.addProperty("isShowTryLogin", "1");
            return o;
        });
        for (String p : Arrays.asList("/userInfo/addAdRecord", "/index/addGIOMsg", "/zy/collectLog", "/userInfo/addUserAppPush")) {
            s.routes.put(p, r -> {
                JsonObject rec = BackendServer.GSON.toJsonTree(r.p).getAsJsonObject();
                rec.addProperty("path", r.path);
                rec.addProperty("time", s.now());
                s.coll("records").add(rec);
                return ok();
            });
        }
        s.routes.put("/index/getIndexData", r -> {
            JsonObject exam = exam(s, r.get("categoryId"));
            JsonObject o = ok();
            o.add("moduleList", arr(s.where("modules", "templateId", r.get("templateId"))));
            o.add("adList", arr(s.where("ads", "position", "topBanner")));
            o.add("recommendList", recommend(s, r.get("courseId")));
            o.addProperty("examDay", exam == null ? "" : str(exam, "examDay"));
            o.addProperty("newUserCoupon", "");
            o.addProperty("isShowGZHModal", "0");
            return o;
        });
        s.routes.put("/index/getBKWIndexData", r -> {
            JsonObject o = ok();
            JsonObject day = DailyPractice.today(s, r.get("courseId"));
            o.addProperty("paperId", str(day, "paperid"));
            o.addProperty("isStudy", r.user != null && day != null && DailyPractice.done(s, r.uid(), day) ? "1" : "0");
            // The user's check-ins: today's, and all.
            o.addProperty("signCount", r.user == null || ClassCentre.signIn(s, r.uid(), DailyPractice.day(s.now())) == null ? 0 : 1);
            o.addProperty("totalSign", s.where("signIns", "uid", r.uid()).size());
            o.addProperty("topAdType", "1");
            o.addProperty("middleAdType", "1");
            o.add("adList", arr(s.where("ads", "position", "topBanner")));
            o.add("middleAdList", arr(s.where("ads", "position", "middleBanner")));
            o.add("moduleList", arr(s.where("modules", "templateId", "4")));
            o.add("recommendList", recommend(s, r.get("courseId")));
            // 限时福利: the course's member goods (memberType 4), where it has one.
            Vip.tiers(s, r.get("courseId")).stream().findFirst().ifPresent(g -> {
                JsonObject info = new JsonObject();
                for (String k : new String[]{"id", "title", "price", "memberType"}) {
                    info.add(k, g.get(k));
                }
                info.add("cover", g.get("coverUrl"));
                info.add("description", g.get("longTitle"));
                o.add("goodsInfo", info);
            });
            // 最近直播: the recent lives' rows, without their day groups.
            JsonArray lives = new JsonArray();
            JsonObject recent = s.routes.get("/zypublicclass/getRecentLiveList").apply(r);
            if (recent.has("list")) {
                recent.getAsJsonArray("list").forEach(g -> lives.addAll(g.getAsJsonObject().getAsJsonArray("list")));
            }
            o.add("liveList", lives);
            return o;
        });
        s.routes.put("/userInfo/getAppGZHInfo", r -> {
            JsonObject o = ok();
            o.addProperty("isShow", "0");
            return o;
        });

        // ---- notices: read state per user ----
        s.routes.put("/notice/getNoticeList", r -> withUser(r, u -> {
            JsonArray l = new JsonArray();
            for (JsonObject n : s.find("notices", x -> true)) {
                JsonObject v = n.deepCopy();
                v.addProperty("read", read(s, r.uid(), str(n, "id")));
                l.add(v);
            }
            return ok("noticeList", l);
        }));
        s.routes.put("/notice/getUnreadNum", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("unRead", s.find("notices", n -> !read(s, r.uid(), str(n, "id"))).size());
            return o;
        }));
        s.routes.put("/notice/getNoticeDetail", r -> withUser(r, u -> {
            JsonObject n = s.one("notices", "id", r.get("noticeId"));
            if (n == null) {
                return err(40004, "通知不存在");
            }
            if (!read(s, r.uid(), str(n, "id"))) {
                JsonObject rd = new JsonObject();
                rd.addProperty("uid", r.uid());
                rd.addProperty("noticeId", str(n, "id"));
                s.coll("noticeReads").add(rd);
            }
            return ok("noticeInfo", n);
        }));

        Shop.register(s);
        Study.register(s);
        StartRoutes.register(s);
        Rtc.register(s);
        BLive.register(s);
        Checkout.register(s);
        Courses.register(s);
        BjyVideo.register(s);
        Downloads.register(s);
        UserCentre.register(s);
        QuestionBank.register(s);
        Settings.register(s);
        Discover.register(s);
        Live.register(s);
        CcLive.register(s);
        CcReplay.register(s);
        DailyPractice.register(s);
        Reports.register(s);
        SmartPapers.register(s);
        MyCourses.register(s);
        FreeVideo.register(s);
        MicroClass.register(s);
        Vip.register(s);
        ClassCentre.register(s);
    }

    // ---- shared helpers ----

    static JsonObject withUser(BackendServer.Req r, Function<JsonObject, JsonObject> f) {
        return r.user == null ? NOT_LOGGED_IN : f.apply(r.user);
    }

    static String firstOf(BackendServer.Req r, String... keys) {
        for (String k : keys) {
            if (!r.get(k).isEmpty()) {
                return r.get(k);
            }
        }
        return "";
    }

    static boolean read(BackendServer s, String uid, String noticeId) {
        return !s.find("noticeReads", x -> uid.equals(str(x, "uid")) && noticeId.equals(str(x, "noticeId"))).isEmpty();
    }

    static JsonObject exam(BackendServer s, String id) {
        for (JsonObject c : s.find("categories", x -> true)) {
            for (int i = 0; i < c.getAsJsonArray("examList").size(); i++) {
                JsonObject e = c.getAsJsonArray("examList").get(i).getAsJsonObject();
                if (str(e, "id").equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    static JsonArray recommend(BackendServer s, String courseId) {
        return arr(s.find("goods", g -> "1".equals(str(g, "recommend"))
                && (courseId.isEmpty() || courseId.equals(str(g, "courseId")))));
    }

    static JsonObject newUser(BackendServer s, String mobile) {
        JsonObject u = new JsonObject();
        String uid = s.newId();
        u.addProperty("uid", uid);
        u.addProperty("username", mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("pwd", "");
        u.addProperty("nickName", "");
        u.addProperty("icon", "{host}/static/avatar.png");
        u.addProperty("balance", 0);
        s.coll("users").add(u);
        return u;
    }

    /** The Account the login screens read: uid, sessionid, username, balance, isNewRegister ... */
    static JsonObject login(BackendServer s, JsonObject u, boolean created) {
        JsonObject o = ok();
        o.addProperty("uid", str(u, "uid"));
        o.addProperty("sessionid", s.newSession(str(u, "uid")));
        o.addProperty("username", str(u, "username"));
        o.addProperty("nickname", str(u, "nickName"));
        o.addProperty("balance", u.get("balance").getAsDouble());
        o.addProperty("isNewRegister", created ? "1" : "0");
        o.addProperty("newRegister", created ? "1" : "0");
        o.addProperty("isBindWx", 0);
        return o;
    }

    static void issueSms(BackendServer s, String mobile) {
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.smsCodes.put(mobile, new String[]{code, String.valueOf(s.now() + BackendServer.SMS_TTL)});
    }

    /** True once for a right, unexpired code; the code is then used up. */
    static boolean checkSms(BackendServer s, String mobile, String code) {
        String[] c = s.smsCodes.get(mobile);
        if (c == null || code.isEmpty() || !c[0].equals(code) || Long.parseLong(c[1]) < s.now()) {
            return false;
        }
        s.smsCodes.remove(mobile);
        return true;
    }

    static JsonObject recoveryUser(BackendServer s, String infoid) {
        String t = s.tokens.get(infoid);
        return t == null || !t.startsWith("find:") ? null : s.one("users", "uid", t.substring(5));
    }

    /** What a paid order unlocks: its goods' courses become the user's, and the order is paid. */
    static void payOrder(BackendServer s, JsonObject order) {
        if ("1".equals(str(order, "status"))) {
            return;
        }
        order.addProperty("status", "1");
        order.addProperty("payTime", s.now());
        // a paid order uses up the coupon it was priced with
        s.find("coupons", c -> str(order, "uid").equals(str(c, "uid")) && !str(order, "couponId").isEmpty()
                && str(order, "couponId").equals(str(c, "couponId"))).forEach(c -> c.addProperty("used", "1"));
        if (order.has("addedHours")) {
            MyCourses.addHours(s, order);
        } else if (order.has("recharge")) {
            s.one("users", "uid", str(order, "uid")).addProperty("balance",
                    s.one("users", "uid", str(order, "uid")).get("balance").getAsDouble() + Shop.parse(str(order, "price")));
        } else if (order.has("zyActivityId")) {
            Shop.depositPaid(s, order);
        } else {
            Shop.grant(s, order);
            UserCentre.credit(s, order);
        }
    }
}
