// Part of the backend stand-in (see BackendServer): the VIP centre (a course's member goods, their
// price tiers and rights) and the deposit figures of presale orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

import static server.BackendServer.arr;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Vip {
    private Vip() {
    }

    static void register(BackendServer s) {
        // Price tiers of a course's member goods (goods of memberType 4); months from valid days.
        s.routes.put("/commodity/getUpgradeMembersByCourse", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject g : tiers(s, firstOf(r, "courseid", "courseId"))) {
                int months = Math.max(1, g.get("validDays").getAsInt() / 30);
                JsonObject t = new JsonObject();
                t.addProperty("memberSystemid", str(g, "id"));
                t.addProperty("title", str(g, "title"));
                t.addProperty("price", str(g, "price"));
                t.addProperty("expirationDate", String.valueOf(months));
                t.addProperty("dayPrice", UserCentre.money(Shop.parse(str(g, "price")) / months));
                t.addProperty("isActivity", str(g, "isActivity"));
                l.add(t);
            }
            return ok("list", l);
        });
        // The VIP centre page of a course: rights (moduleList), display sections and whether bought.
        s.routes.put("/commodity/getMemberGoods", r -> withUser(r, u -> {
            String course = r.get("courseId");
            List<JsonObject> tiers = tiers(s, course);
            JsonObject o = ok("moduleList", arr(s.where("vipEquities", "courseId", course)));
            o.addProperty("isBuy", bought(s, r.uid(), tiers) ? "1" : "0");
            o.addProperty("isActivity", "0");
            o.addProperty("price", tiers.isEmpty() ? "" : str(tiers.get(0), "price"));
            o.addProperty("costPrice", tiers.isEmpty() ? "" : str(tiers.get(0), "costPrice"));
            o.addProperty("endTime", "");
            JsonArray modules = new JsonArray();
            for (JsonObject m : s.find("modules", m -> "1".equals(str(m, "templateId")))) {
                JsonObject v = new JsonObject();
                v.addProperty("title", str(m, "title"));
                v.addProperty("module", str(m, "module"));
                v.addProperty("cover", str(m, "icon"));
                v.addProperty("memberSysId", tiers.isEmpty() ? "" : str(tiers.get(0), "id"));
                modules.add(v);
            }
            JsonObject section = new JsonObject();
            section.addProperty("type", "3");
            section.addProperty("title", "会员题库");
            section.add("moduleList", modules);
            JsonArray list = new JsonArray();
            list.add(section);
            o.add("list", list);
            return o;
        }));
        s.routes.put("/commodity/getMemberEquity", r -> withUser(r, u -> {
            String course = r.get("courseId");
            JsonObject o = ok("moduleList", arr(s.where("vipEquities", "courseId", course)));
            o.addProperty("isBuy", bought(s, r.uid(), tiers(s, course)) ? "1" : "0");
            return o;
        }));
        // 限时特惠: the time-limited goods of an exam category.
        s.routes.put("/index/getIndexDataTwo", r -> ok("commodityList", arr(s.find("goods", g -> "1".equals(str(g, "isActivity"))
                && r.get("categoryId").equals(str(g, "categoryId"))))));
        // 推荐有礼: the QR code picture of a category's free-course activity.
        s.routes.put("/fanli/getQrCode", r -> {
            JsonObject o = ok();
            o.addProperty("qrCodeUrl", "{host}/static/qr_" + r.get("categoryId") + "_" + r.get("zfActivityId") + ".png");
            o.addProperty("title", "推荐有礼");
            return o;
        });
        // Presale orders: the order detail also tells the deposit, the rest due and how far it is paid.
        Function<BackendServer.Req, JsonObject> detail = s.routes.get("/order/getOrderDetail");
        s.routes.put("/order/getOrderDetail", r -> {
            JsonObject o = detail.apply(r);
            JsonObject order = r.user == null ? null : Shop.order(s, r);
            JsonObject act = order == null ? null : s.one("depositActivities", "commodityId", str(order, "commodityId"));
            if (act != null) {
                double price = Shop.parse(str(order, "price"));
                double deposit = Shop.parse(str(act, "depositAmount"));
                o.addProperty("zyDingjin", str(act, "depositAmount"));
                o.addProperty("zyRest", UserCentre.money(price - Shop.parse(str(act, "cutPrice")) - deposit));
                o.addProperty("zyState", "1".equals(str(order, "status")) ? "1" : "0");
                for (com.google.gson.JsonElement c : o.getAsJsonArray("courselist")) {
                    c.getAsJsonObject().addProperty("commodity_title", str(order, "commodityTitle"));
                }
            }
            return o;
        });
    }

    static List<JsonObject> tiers(BackendServer s, String courseId) {
        return s.find("goods", g -> "4".equals(str(g, "memberType")) && courseId.equals(str(g, "courseId")));
    }

    static boolean bought(BackendServer s, String uid, List<JsonObject> tiers) {
        return tiers.stream().anyMatch(g -> !s.find("orders", o -> uid.equals(str(o, "uid")) && "1".equals(str(o, "status"))
                && str(g, "id").equals(str(o, "commodityId"))).isEmpty());
    }
}
