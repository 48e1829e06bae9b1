// Part of the backend stand-in (see BackendServer): the "My" centre — wallet records, referral
// commissions, e-agreements and exam-period change.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class UserCentre {
    private UserCentre() {
    }

    static void register(BackendServer s) {
        // ---- wallet: what the user paid for ----
        s.routes.put("/order/buyAndRechargeList", r -> withUser(r, u -> {
            List<JsonObject> paid = s.find("orders", o -> r.uid().equals(str(o, "uid")) && "1".equals(str(o, "status")));
            JsonArray list = new JsonArray();
            int size = Math.max(1, r.num("pagesize", 10));
            int from = (Math.max(1, r.num("pagecurrent", 1)) - 1) * size;
            for (int i = from; i < Math.min(paid.size(), from + size); i++) {
                JsonObject o = paid.get(i);
                JsonObject d = new JsonObject();
                d.addProperty("orderid", str(o, "orderid"));
                d.addProperty("title", str(o, "commodityTitle"));
                d.addProperty("amount", (o.has("recharge") ? 1 : -1) * Shop.parse(str(o, "price")));
                d.addProperty("addtime", time(str(o, "payTime")));
                list.add(d);
            }
            JsonObject out = ok("list", list);
            out.addProperty("pagecount", (paid.size() + size - 1) / size);
            return out;
        }));

        // ---- referral commissions (type 1 income, type 2 withdrawal; status 10/20/30) ----
        s.routes.put("/fanli/datacount", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("all_income", money(income(s, r.uid())));
            o.addProperty("withdrawalsamount", money(withdrawable(s, r.uid())));
            o.addProperty("recommendNum", String.valueOf(s.where("referrals", "referrer", r.uid()).size()));
            o.addProperty("orderNum", String.valueOf(s.find("orders", x -> s.one("referrals", "uid", str(x, "uid")) != null
                    && r.uid().equals(str(s.one("referrals", "uid", str(x, "uid")), "referrer")) && "1".equals(str(x, "status"))).size()));
            return o;
        }));
        // The users the user brought in, what they paid and how many days the referral still runs.
        s.routes.put("/fanli/recommendUser", r -> withUser(r, u -> {
            List<JsonObject> refs = s.where("referrals", "referrer", r.uid());
            JsonArray rows = new JsonArray();
            page(refs, r).forEach(x -> {
                JsonObject who = s.one("users", "uid", str(x.getAsJsonObject(), "uid"));
                JsonObject c = new JsonObject();
                c.addProperty("nickname", str(who, "nickName"));
                c.addProperty("icon", str(who, "icon"));
                c.addProperty("dealPrice", money(s.find("orders", o -> str(who, "uid").equals(str(o, "uid")) && "1".equals(str(o, "status")))
                        .stream().mapToDouble(o -> Shop.parse(str(o, "price"))).sum()));
                c.addProperty("day", String.valueOf(Math.max(0, (long) (Shop.parse(str(x.getAsJsonObject(), "expire")) - s.now()) / 86400000L)));
                rows.add(c);
            });
            JsonObject o = ok("jsonArray", rows);
            o.addProperty("count", refs.size());
            return o;
        }));
        // The orders the commissions came from.
        s.routes.put("/fanli/recommendOrder", r -> withUser(r, u -> {
            List<JsonObject> l = s.find("commissions", c -> r.uid().equals(str(c, "uid")) && "1".equals(str(c, "type"))
                    && s.one("orders", "orderid", str(c, "orderid")) != null);
            JsonArray rows = new JsonArray();
            for (int i = (Math.max(1, r.num("pageIndex", 1)) - 1) * 10; i < Math.min(l.size(), Math.max(1, r.num("pageIndex", 1)) * 10); i++) {
                JsonObject order = s.one("orders", "orderid", str(l.get(i), "orderid"));
                JsonObject v = new JsonObject();
                v.addProperty("nickname", str(s.one("users", "uid", str(order, "uid")), "nickName"));
                v.addProperty("realPrice", str(order, "price"));
                v.addProperty("fanli", str(l.get(i), "money"));
                v.addProperty("title", str(order, "commodityTitle"));
                rows.add(v);
            }
            JsonObject o = ok("jsonArray", rows);
            o.addProperty("pageCount", (l.size() + 9) / 10);
            return o;
        }));
        s.routes.put("/fanli/getCommonProblem", r -> ok("list", s.coll("commonProblems")));
        // Whether the user follows the official account the withdrawals are paid through (40002: not yet).
        s.routes.put("/pc/recommend/checkwechatbind", r -> withUser(r, u -> {
            JsonObject o = str(u, "wxOpenId").isEmpty() ? err(40002, "未绑定公众号") : ok();
            o.addProperty("wechatMiniUrl", "{host}/mini/bindwechat?uid=" + r.uid());
            if (!str(u, "wxOpenId").isEmpty()) {
                o.addProperty("openid", str(u, "wxOpenId"));
                o.addProperty("nickname", java.util.Base64.getEncoder().encodeToString(str(u, "wxNickName").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                o.addProperty("headimage", str(u, "icon"));
            }
            return o;
        }));
        // The binding mini program (WeChat's part) opened at wechatMiniUrl by the WeChat user its wx.login
        // code names: that user follows the official account, which pays the withdrawals to its openid.
        s.routes.put("/mini/bindwechat", r -> {
            JsonObject u = s.one("users", "uid", r.get("uid"));
            JsonObject w = StartRoutes.wxUser(s, s.tokens.remove(r.get("code")), "wxcode:");
            if (u == null || w == null) {
                return err(40029, "invalid code");
            }
            u.addProperty("wxOpenId", "g" + str(w, "openid"));
            u.addProperty("wxNickName", str(w, "nickname"));
            return ok();
        });
        s.routes.put("/fanli/getCertificationInfo", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("idCardNo", str(u, "idCardNo"));
            o.addProperty("isBind", str(u, "wxOpenId").isEmpty() ? "0" : "1");
            o.addProperty("withdrawalsamount", money(withdrawable(s, r.uid())));
            return o;
        }));
        s.routes.put("/fanli/getAccountDetail", r -> withUser(r, u -> {
            String type = r.get("type");
            List<JsonObject> l = s.find("commissions", c -> r.uid().equals(str(c, "uid"))
                    && (!"2".equals(type) || "2".equals(str(c, "type"))));
            JsonObject o = new JsonObject();
            o.addProperty("errcode", 0);
            o.add("list", page(l, r));
            return o;
        }));
        s.routes.put("/fanli/withdrawals", r -> withUser(r, u -> {
            double amount = Shop.parse(r.get("amount"));
            if (r.get("openId").isEmpty()) {
                return err(40010, "请先绑定微信");
            }
            if (amount <= 0 || amount > withdrawable(s, r.uid())) {
                return err(40011, "可提现金额不足");
            }
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.uid());
            c.addProperty("type", "2");
            c.addProperty("status", "10");
            c.addProperty("title", "提现(" + str(u, "wxNickName") + ")");
            c.addProperty("money", "-" + money(amount));
            c.addProperty("applicationAmount", money(amount));
            c.addProperty("reason", "");
            c.addProperty("addTime", time(String.valueOf(s.now())));
            s.coll("commissions").add(c);
            JsonObject o = ok();
            o.addProperty("addTime", str(c, "addTime"));
            return o;
        }));

        // ---- shipping address confirmed as the one textbooks go to ----
        s.routes.put("/userInfo/checkUserReceiveinfo", r -> withUser(r, u -> {
            List<JsonObject> mine = s.where("addresses", "uid", r.uid());
            if (mine.stream().noneMatch(a -> r.get("id").equals(str(a, "id")))) {
                return err(40004, "地址不存在");
            }
            mine.forEach(a -> a.addProperty("isdefault", r.get("id").equals(str(a, "id")) ? "1" : "0"));
            // the personal data shows the address textbooks go to
            JsonObject a = s.one("addresses", "id", r.get("id"));
            String text = str(a, "province") + str(a, "city") + str(a, "county") + str(a, "address");
            u.addProperty("address", text);
            u.addProperty("newAddress", text);
            return ok();
        }));

        // ---- invoices: up to what the user has paid, less what was already invoiced ----
        s.routes.put("/userInfo/findInvoiceSurplus", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("suplus", money(invoiceable(s, r.uid())));
            return o;
        }));
        s.routes.put("/userInfo/AddInvoice", r -> withUser(r, u -> {
            double sum = Shop.parse(r.get("SumPrice"));
            if (sum <= 0 || sum > invoiceable(s, r.uid()) + 1e-9) {
                return err(40013, "开票金额超出可开票金额");
            }
            JsonObject i = new JsonObject();
            i.addProperty("id", s.newId());
            i.addProperty("uid", r.uid());
            i.addProperty("project", r.get("project"));
            i.addProperty("receipttype", r.get("receipttype"));
            i.addProperty("receiptName", r.get("ReceiptName"));
            i.addProperty("remarks", r.get("remark"));
            i.addProperty("sumPrice", money(sum));
            i.addProperty("state", "0");
            i.addProperty("addtime", time(String.valueOf(s.now())));
            for (String k : new String[]{"email", "address", "zipNum", "Addressee", "tel", "taxpayernumber"}) {
                i.addProperty(k, r.get(k));
            }
            s.coll("invoices").add(i);
            return ok();
        }));
        s.routes.put("/userInfo/findInvoiceinfo", r -> withUser(r, u -> {
            List<JsonObject> l = s.where("invoices", "uid", r.uid());
            int size = Math.max(1, r.num("pagesize", 10));
            int from = (Math.max(1, r.num("pageindex", 1)) - 1) * size;
            return ok("getReceiptlists", BackendServer.arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
        }));
        s.routes.put("/userInfo/findInvoiceDetail", r -> withUser(r, u -> {
            JsonObject i = s.find("invoices", x -> r.uid().equals(str(x, "uid")) && r.get("id").equals(str(x, "id")))
                    .stream().findFirst().orElse(null);
            if (i == null) {
                return err(40004, "发票不存在");
            }
            JsonObject o = ok();
            o.addProperty("receiptType", str(i, "receipttype"));
            o.addProperty("state", str(i, "state"));
            o.addProperty("receiptName", str(i, "receiptName"));
            o.addProperty("taxPayerNum", str(i, "taxpayernumber"));
            o.addProperty("project", str(i, "project"));
            o.addProperty("sumPrice", str(i, "sumPrice"));
            o.addProperty("email", str(i, "email"));
            o.addProperty("remark", str(i, "remarks"));
            o.addProperty("name", str(i, "Addressee"));
            o.addProperty("tel", str(i, "tel"));
            o.addProperty("address", str(i, "address"));
            o.addProperty("zipCode", str(i, "zipNum"));
            o.addProperty("expCompany", "");
            o.addProperty("expNum", "");
            return o;
        }));

        // ---- lucky draws: each user has drawNum draws of a draw activity ----
        s.routes.put("/coupon/getLuckDrawDetail", r -> withUser(r, u -> {
            JsonObject d = s.one("luckDraws", "id", r.get("luckId"));
            if (d == null) {
                return err(40004, "抽奖活动不存在");
            }
            JsonObject o = d.deepCopy();
            o.addProperty("errcode", 0);
            o.addProperty("errmsg", "ok");
            o.addProperty("restNum", restDraws(s, d, r.uid()));
            JsonArray urls = new JsonArray();
            d.getAsJsonArray("prizeList").forEach(p -> urls.add(str(p.getAsJsonObject(), "img")));
            o.add("drawurllist", urls);
            return o;
        }));
        s.routes.put("/coupon/addLuckDrawRecord", r -> withUser(r, u -> {
            JsonObject d = s.one("luckDraws", "id", r.get("luckId"));
            if (d == null || !str(d, "prizeIds").equals(r.get("prizeIds"))) {
                return err(40005, "抽奖活动已更新");
            }
            if (restDraws(s, d, r.uid()) <= 0) {
                return err(40009, "无抽奖机会");
            }
            int index = s.random.nextInt(d.getAsJsonArray("prizeList").size());
            JsonObject prize = d.getAsJsonArray("prizeList").get(index).getAsJsonObject();
            JsonObject rec = new JsonObject();
            rec.addProperty("uid", r.uid());
            rec.addProperty("luckId", str(d, "id"));
            rec.addProperty("prizeId", str(prize, "id"));
            s.coll("luckDrawRecords").add(rec);
            // a coupon prize is the user's coupon from now on, for its number of valid days
            if (prize.has("price")) {
                JsonObject c = new JsonObject();
                c.addProperty("couponId", s.newId());
                c.addProperty("uid", r.uid());
                c.addProperty("title", str(prize, "title"));
                c.addProperty("couponType", "2");
                c.addProperty("price", str(prize, "price"));
                c.addProperty("minPrice", str(prize, "minPrice"));
                c.addProperty("used", "0");
                c.addProperty("start", s.now());
                c.addProperty("expire", s.now() + prize.get("validDays").getAsLong() * 86400000L);
                s.coll("coupons").add(c);
            }
            JsonObject o = ok();
            o.addProperty("index", index);
            return o;
        }));

        // ---- deposit presale: an activity's goods with their deposit and the cut it earns ----
        s.routes.put("/commodity/getZYActivityCommodity", r -> withUser(r, u -> {
            JsonObject a = s.one("depositActivities", "id", r.get("activityId"));
            if (a == null) {
                return err(40004, "活动不存在");
            }
            JsonObject o = a.deepCopy();
            o.addProperty("errcode", 0);
            o.addProperty("errmsg", "ok");
            JsonArray list = new JsonArray();
            for (com.google.gson.JsonElement id : a.getAsJsonArray("commodityIds")) {
                JsonObject g = s.one("goods", "id", id.getAsString());
                JsonObject d = new JsonObject();
                d.addProperty("id", str(g, "id"));
                d.addProperty("title", str(g, "title"));
                d.addProperty("coursename", str(g, "courseName"));
                d.addProperty("price", str(g, "price"));
                d.addProperty("depositAmount", str(a, "depositAmount"));
                d.addProperty("cutPrice", str(a, "cutPrice"));
                d.addProperty("favorablePrice", money(Shop.parse(str(g, "price")) - Shop.parse(str(a, "cutPrice"))));
                d.addProperty("rate", str(a, "rate"));
                d.addProperty("isBuy", Shop.bought(s, r.uid(), "goods:" + str(g, "id")) ? "1" : "0");
                d.add("tagList", new JsonArray());
                list.add(d);
            }
            o.add("list", list);
            depositState(s, a, r.uid(), o);
            // how many users have paid the deposit
            o.addProperty("number", String.valueOf(depositOrders(s, a).stream().filter(x -> "1".equals(str(x, "status")))
                    .map(x -> str(x, "uid")).distinct().count()));
            return o;
        }));

        // ---- e-agreements: one per bought course that needs one (the supplement id is the entitlement id) ----
        s.routes.put("/setting/myAgreement", r -> withUser(r, u -> {
            boolean signed = "1".equals(r.get("state"));
            List<JsonObject> l = s.find("entitlements", e -> r.uid().equals(str(e, "uid")) && "1".equals(str(e, "needAgreement"))
                    && signed == "1".equals(str(e, "agreementSigned")));
            JsonArray data = new JsonArray();
            for (JsonObject e : l) {
                JsonObject a = new JsonObject();
                a.addProperty("agreementid", str(e, "id"));
                a.addProperty("courseid", str(e, "courseId"));
                a.addProperty("coursename", str(e, "courseName"));
                a.addProperty("coursetype", str(e, "banxing"));
                a.addProperty("suplementid", str(e, "id"));
                data.add(a);
            }
            int size = Math.max(1, r.num("pageSize", 10));
            JsonObject val = new JsonObject();
            val.addProperty("total", l.size());
            val.addProperty("pagecount", (l.size() + size - 1) / size);
            val.add("data", data);
            return ok("val", val);
        }));
        s.routes.put("/setting/getExamDay", r -> withUser(r, u -> {
            JsonObject info = new JsonObject();
            for (String k : new String[]{"linkman", "mobile", "idcard", "cardType", "email", "province", "city", "county",
                    "address", "detailAddress", "zip"}) {
                info.addProperty(k, str(u, k));
            }
            JsonObject o = ok("userInfo", info);
            JsonArray list = new JsonArray();
            for (JsonObject p : comingPeriods(s)) {
                JsonObject d = new JsonObject();
                d.addProperty("id", str(p, "kaoqi"));
                d.addProperty("startTime", str(p, "starttime"));
                list.add(d);
            }
            o.add("list", list);
            JsonArray cards = new JsonArray();
            cards.add("身份证");
            cards.add("护照");
            o.add("cardTypeList", cards);
            return o;
        }));
        // The agreement still to sign of a supplement (the entitlement, or the bought course it is of).
        s.routes.put("/setting/findAgreement", r -> withUser(r, u -> {
            JsonObject e = unsigned(s, r);
            if (e == null) {
                return err(40004, "暂无需签署的协议");
            }
            JsonObject o = ok();
            o.addProperty("content", AGREEMENT.replace("{Course}", str(e, "courseName") + str(e, "banxing")));
            JsonArray courses = new JsonArray();
            courses.add(str(e, "courseName"));
            o.add("courseList", courses);
            return o;
        }));
        s.routes.put("/setting/findSignedAgreement", r -> withUser(r, u -> {
            JsonObject e = s.find("entitlements", x -> r.uid().equals(str(x, "uid")) && r.get("agreementid").equals(str(x, "id"))
                    && "1".equals(str(x, "agreementSigned"))).stream().findFirst().orElse(null);
            return e == null ? err(40004, "协议不存在") : ok("content", e.get("agreementContent"));
        }));
        // Whether the e-mail given is the one the user has confirmed by its code.
        s.routes.put("/setting/checkemail", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("isvalid", !r.get("email").isEmpty() && r.get("email").equals(str(u, "email")) ? "1" : "0");
            return o;
        }));
        s.routes.put("/setting/signAgreement", r -> withUser(r, u -> {
            JsonObject e = unsigned(s, r);
            if (e == null) {
                return err(40004, "协议不存在");
            }
            if (r.get("linkman").isEmpty() || r.get("idcard").isEmpty()) {
                return err(40012, "请填写完整的签约信息");
            }
            e.addProperty("agreementSigned", "1");
            e.addProperty("agreementContent", AGREEMENT.replace("{Course}", str(e, "courseName") + str(e, "banxing"))
                    .replace("{LinkMan}", r.get("linkman")).replace("{IDCard}", r.get("idcard")).replace("{Tel}", r.get("mobile"))
                    .replace("{Email}", r.get("email")).replace("身份证号：", r.get("idcardtype") + "："));
            for (String k : new String[]{"linkman", "idcard", "email", "mobile", "province", "city", "county", "address"}) {
                u.addProperty(k, r.get(k));
            }
            return ok();
        }));

        // ---- exam period change: list, token, SMS check, change ----
        s.routes.put("/setting/getkqlist", r -> withUser(r, u -> {
            return ok("list", BackendServer.arr(comingPeriods(s)));
        }));
        s.routes.put("/study/getChangekaoqiToken", r -> withUser(r, u -> {
            if (s.find("examPeriods", p -> r.get("kaoqi").equals(str(p, "kaoqi"))).isEmpty()) {
                return err(40004, "考期不存在");
            }
            String token = BackendServer.md5("kq" + s.random.nextLong());
            s.tokens.put(token, "kaoqi:" + r.uid() + ":" + r.get("courseid") + ":" + r.get("kaoqi"));
            JsonObject o = ok();
            o.addProperty("token", token);
            return o;
        }));
        s.routes.put("/study/sendChangekaoqiSms", r -> withUser(r, u -> {
            if (kaoqiToken(s, r) == null) {
                return err(40001, "请求已失效，请重试");
            }
            Routes.issueSms(s, str(u, "mobile"));
            return ok();
        }));
        s.routes.put("/study/changeKaoqi", r -> withUser(r, u -> {
            String[] t = kaoqiToken(s, r);
            if (t == null) {
                return err(40001, "请求已失效，请重试");
            }
            if (!Routes.checkSms(s, str(u, "mobile"), r.get("yzm"))) {
                return err(40002, "验证码错误");
            }
            s.tokens.remove(r.get("token"));
            u.addProperty("kaoqi_" + t[2], t[3]);
            return ok();
        }));
    }

    static final String AGREEMENT = "<p>课程协议：{Course}</p><p>学员：{LinkMan}</p><p>身份证号：{IDCard}</p>"
            + "<p>电话：{Tel}</p><p>邮箱：{Email}</p><p>学员按本协议学习所购课程，本协议自签署之日起生效。</p>";

    /** The user's entitlement whose agreement is still to sign, by its id or its course's id (supplementid). */
    static JsonObject unsigned(BackendServer s, BackendServer.Req r) {
        String id = firstOf(r, "supplementid", "suplementid");
        return s.find("entitlements", x -> r.uid().equals(str(x, "uid")) && "1".equals(str(x, "needAgreement"))
                && !"1".equals(str(x, "agreementSigned")) && (id.equals(str(x, "id")) || id.equals(str(x, "courseId"))))
                .stream().findFirst().orElse(null);
    }

    /** The change token's parts {"kaoqi", uid, courseId, period} when it belongs to the caller. */
    static String[] kaoqiToken(BackendServer s, BackendServer.Req r) {
        String t = s.tokens.get(r.get("token"));
        String[] parts = t == null ? null : t.split(":", -1);
        return parts != null && parts.length == 4 && "kaoqi".equals(parts[0]) && r.uid().equals(parts[1]) ? parts : null;
    }

    /** The exam periods still to come, which a user may sign up for or change to. */
    static List<JsonObject> comingPeriods(BackendServer s) {
        String today = DailyPractice.day(s.now());
        return s.find("examPeriods", p -> str(p, "starttime").compareTo(today) > 0);
    }

    /** All users' deposit orders of a deposit activity. */
    static List<JsonObject> depositOrders(BackendServer s, JsonObject act) {
        return s.find("orders", o -> str(act, "id").equals(str(o, "zyActivityId")));
    }

    /** The user's own order of the activity's goods into o: zyOrderState -1 none, 0 deposit due, 1 deposit paid (the rest due), 2 the rest paid. */
    static void depositState(BackendServer s, JsonObject act, String uid, JsonObject o) {
        JsonObject mine = null;
        for (JsonObject x : depositOrders(s, act)) {
            if (uid.equals(str(x, "uid")) && (mine == null || !"1".equals(str(mine, "status")))) {
                mine = x;
            }
        }
        JsonObject rest = mine == null ? null : s.one("orders", "orderid", str(mine, "restOrderId"));
        o.addProperty("zyOrderState", mine == null ? "-1" : "1".equals(str(rest, "status")) ? "2" : "1".equals(str(mine, "status")) ? "1" : "0");
        o.addProperty("orderGuid", mine == null ? "" : str(mine, "orderguid"));
        o.addProperty("orderId", mine == null ? "" : str(mine, "orderid"));
    }

    static int restDraws(BackendServer s, JsonObject draw, String uid) {
        return draw.get("drawNum").getAsInt() - s.find("luckDrawRecords", x -> uid.equals(str(x, "uid"))
                && str(draw, "id").equals(str(x, "luckId"))).size();
    }

    static double invoiceable(BackendServer s, String uid) {
        double paid = s.find("orders", o -> uid.equals(str(o, "uid")) && "1".equals(str(o, "status")))
                .stream().mapToDouble(o -> Shop.parse(str(o, "price"))).sum();
        return paid - s.where("invoices", "uid", uid).stream().mapToDouble(i -> Shop.parse(str(i, "sumPrice"))).sum();
    }

    static double income(BackendServer s, String uid) {
        return s.find("commissions", c -> uid.equals(str(c, "uid")) && "1".equals(str(c, "type")))
                .stream().mapToDouble(c -> Shop.parse(str(c, "money"))).sum();
    }

    /** A paid order of a user brought in credits the referrer its goods' commission while the referral runs. */
    static void credit(BackendServer s, JsonObject order) {
        JsonObject ref = s.one("referrals", "uid", str(order, "uid"));
        JsonObject g = s.one("goods", "id", str(order, "commodityId"));
        if (ref == null || g == null || Shop.parse(str(ref, "expire")) < s.now()) {
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("uid", str(ref, "referrer"));
        c.addProperty("type", "1");
        c.addProperty("status", "20");
        c.addProperty("title", "推荐奖励");
        c.addProperty("orderid", str(order, "orderid"));
        c.addProperty("money", money(Shop.parse(str(order, "price")) * Shop.parse(str(g, "commissionProportion"))));
        c.addProperty("applicationAmount", str(c, "money"));
        c.addProperty("reason", "");
        c.addProperty("addTime", time(String.valueOf(s.now())));
        s.coll("commissions").add(c);
    }

    /** Income less what was withdrawn or is being withdrawn (refused withdrawals, status 30, give it back). */
    static double withdrawable(BackendServer s, String uid) {
        return income(s, uid) + s.find("commissions", c -> uid.equals(str(c, "uid")) && "2".equals(str(c, "type"))
                && !"30".equals(str(c, "status"))).stream().mapToDouble(c -> Shop.parse(str(c, "money"))).sum();
    }

    /** Epoch milliseconds as the screens show times. */
    static String time(String millis) {
        return millis.isEmpty() ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((long) Shop.parse(millis)));
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
