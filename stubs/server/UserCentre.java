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
                d.addProperty("amount", -Shop.parse(str(o, "price")));
                d.addProperty("addtime", str(o, "payTime"));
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
                    && r.uid().equals(str(s.one("referrals", "uid", str(x, "uid")), "referrer"))).size()));
            return o;
        }));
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
            c.addProperty("title", "提现(" + r.get("nickName") + ")");
            c.addProperty("money", "-" + money(amount));
            c.addProperty("applicationAmount", money(amount));
            c.addProperty("reason", "");
            c.addProperty("addTime", String.valueOf(s.now()));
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
            i.addProperty("addtime", String.valueOf(s.now()));
            s.coll("invoices").add(i);
            return ok();
        }));
        s.routes.put("/userInfo/findInvoiceinfo", r -> withUser(r, u -> {
            List<JsonObject> l = s.where("invoices", "uid", r.uid());
            int size = Math.max(1, r.num("pagesize", 10));
            int from = (Math.max(1, r.num("pageindex", 1)) - 1) * size;
            return ok("getReceiptlists", BackendServer.arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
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
            JsonObject rec = new JsonObject();
            rec.addProperty("uid", r.uid());
            rec.addProperty("luckId", str(d, "id"));
            rec.addProperty("prizeId", str(d.getAsJsonArray("prizeList").get(index).getAsJsonObject(), "id"));
            s.coll("luckDrawRecords").add(rec);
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
                a.addProperty("agreementid", str(e, "courseId"));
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
            for (JsonObject p : s.find("examPeriods", x -> true)) {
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
        s.routes.put("/setting/signAgreement", r -> withUser(r, u -> {
            JsonObject e = s.find("entitlements", x -> r.uid().equals(str(x, "uid"))
                    && firstOf(r, "supplementid", "suplementid").equals(str(x, "id"))).stream().findFirst().orElse(null);
            if (e == null) {
                return err(40004, "协议不存在");
            }
            if (r.get("linkman").isEmpty() || r.get("idcard").isEmpty()) {
                return err(40012, "请填写完整的签约信息");
            }
            e.addProperty("agreementSigned", "1");
            for (String k : new String[]{"linkman", "idcard", "email", "mobile", "province", "city", "county", "address"}) {
                u.addProperty(k, r.get(k));
            }
            return ok();
        }));

        // ---- exam period change: list, token, SMS check, change ----
        s.routes.put("/setting/getkqlist", r -> withUser(r, u -> {
            String today = DailyPractice.day(s.now());
            return ok("list", BackendServer.arr(s.find("examPeriods", p -> str(p, "starttime").compareTo(today) > 0)));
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

    /** The change token's parts {"kaoqi", uid, courseId, period} when it belongs to the caller. */
    static String[] kaoqiToken(BackendServer s, BackendServer.Req r) {
        String t = s.tokens.get(r.get("token"));
        String[] parts = t == null ? null : t.split(":", -1);
        return parts != null && parts.length == 4 && "kaoqi".equals(parts[0]) && r.uid().equals(parts[1]) ? parts : null;
    }

    /** All users' orders of a deposit activity's goods. */
    static List<JsonObject> depositOrders(BackendServer s, JsonObject act) {
        List<String> ids = new java.util.ArrayList<>();
        act.getAsJsonArray("commodityIds").forEach(id -> ids.add(id.getAsString()));
        return s.find("orders", o -> ids.contains(str(o, "commodityId")));
    }

    /** The user's own order of the activity's goods into o: zyOrderState -1 none, 0 deposit due, 1 deposit paid (the rest due). */
    static void depositState(BackendServer s, JsonObject act, String uid, JsonObject o) {
        JsonObject mine = null;
        for (JsonObject x : depositOrders(s, act)) {
            if (uid.equals(str(x, "uid")) && (mine == null || !"1".equals(str(mine, "status")))) {
                mine = x;
            }
        }
        o.addProperty("zyOrderState", mine == null ? "-1" : "1".equals(str(mine, "status")) ? "1" : "0");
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

    /** Income less what was withdrawn or is being withdrawn (refused withdrawals, status 30, give it back). */
    static double withdrawable(BackendServer s, String uid) {
        return income(s, uid) + s.find("commissions", c -> uid.equals(str(c, "uid")) && "2".equals(str(c, "type"))
                && !"30".equals(str(c, "status"))).stream().mapToDouble(c -> Shop.parse(str(c, "money"))).sum();
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
