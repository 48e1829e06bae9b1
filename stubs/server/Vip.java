// Part of the backend stand-in (see BackendServer): the VIP centre (a course's member goods, their
// price tiers and rights), module goods (pre-exam papers ...) and the deposit figures of presale orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Vip {
    private Vip() {
    }

    static void register(BackendServer s) {
        // Price tiers of a course's member goods (goods of memberType 4); months from valid days.
        // From a video module (type 2 with its module) the goods that hold its course or module.
        s.routes.put("/commodity/getUpgradeMembersByCourse", r -> {
            if ("2".equals(r.get("type"))) {
                return services(s, r, s.find("goods", g -> Shop.covers(g, Shop.content(firstOf(r, "courseid", "courseId"), r.get("module")))));
            }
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
            o.addProperty("endTime", endTime(s, r.uid(), tiers));
            // the course's own check-in cards, signed once the user has checked in today
            JsonArray modules = new JsonArray();
            for (JsonObject m : s.where("vipCheckins", "courseId", course)) {
                JsonObject v = m.deepCopy();
                v.addProperty("memberSysId", tiers.isEmpty() ? "" : str(tiers.get(0), "id"));
                v.addProperty("isToDaySign", ClassCentre.signIn(s, r.uid(), DailyPractice.day(s.now())) == null ? "0" : "1");
                modules.add(v);
            }
            JsonObject section = new JsonObject();
            section.addProperty("type", "3");
            section.addProperty("title", "会员打卡");
            section.addProperty("miniPage", "");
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
        // Module goods of a course (考前押题 6, 高频 20/21 ...); module may list several ids.
        s.routes.put("/commodity/getMembersByModule", r -> {
            List<String> modules = Arrays.asList(r.get("module").split(","));
            return services(s, r, moduleGoods(s, r, g -> modules.contains(str(g, "module"))));
        });
        // The duration choices of one node (the goods sharing its parentId); from a free audition
        // (module 99999, the node its lesson) the goods that hold the lesson's course.
        s.routes.put("/commodity/getMembersByChildid", r -> {
            if ("99999".equals(r.get("module"))) {
                String course = FreeVideo.courseOf(s, r.get("childId"));
                return services(s, r, s.find("goods", g -> Shop.covers(g, "course:" + course)));
            }
            JsonObject child = s.one("goods", "id", r.get("childId"));
            String parent = child == null ? "" : str(child, "parentId");
            return services(s, r, s.find("goods", g -> !parent.isEmpty() && parent.equals(str(g, "parentId"))));
        });
        // One unpaid order for every node of the module not bought yet, at the chosen duration.
        s.routes.put("/order/buyAllNotBuy", r -> withUser(r, u -> {
            List<JsonObject> l = moduleGoods(s, r, g -> r.get("module").equals(str(g, "module"))
                    && r.get("ExpirationDate").equals(str(g, "expirationDate")) && !paid(s, r.uid(), str(g, "id")));
            if (l.isEmpty()) {
                return err(40004, "没有未购买的课时");
            }
            BackendServer.Req one = new BackendServer.Req("/order/buymember");
            one.p.putAll(r.p);
            one.p.put("memberSystemid", str(l.get(0), "id"));
            one.user = r.user;
            JsonObject o = s.routes.get("/order/buymember").apply(one);
            JsonObject order = s.one("orders", "orderid", str(o, "orderid"));
            String total = UserCentre.money(l.stream().mapToDouble(g -> Shop.parse(str(g, "price"))).sum());
            order.addProperty("price", total);
            order.addProperty("commodityIds", String.join(",", l.stream().map(g -> str(g, "id")).toArray(String[]::new)));
            o.addProperty("orderprice", total);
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
        // Presale orders: the order detail also tells the deposit, the rest due and how far it is paid
        // (zyState 0 deposit due, 1 rest due, 2 paid); a paid deposit's guid asks for its rest.
        Function<BackendServer.Req, JsonObject> detail = s.routes.get("/order/getOrderDetail");
        s.routes.put("/order/getOrderDetail", r -> {
            JsonObject o = detail.apply(r);
            JsonObject order = r.user == null ? null : Shop.order(s, r);
            JsonObject deposit = order == null ? null : order.has("depositOrderId") ? s.one("orders", "orderid", str(order, "depositOrderId")) : order;
            JsonObject act = deposit == null ? null : s.one("depositActivities", "id", str(deposit, "zyActivityId"));
            if (act != null) {
                double price = Shop.parse(str(s.one("goods", "id", str(order, "commodityId")), "price"));
                double paid = Shop.parse(str(act, "depositAmount"));
                o.addProperty("zyDingjin", str(act, "depositAmount"));
                o.addProperty("zyRest", UserCentre.money(price - Shop.parse(str(act, "cutPrice")) - paid));
                o.addProperty("zyState", order == deposit ? "0" : "1".equals(str(order, "status")) ? "2" : "1");
            }
            return o;
        });
    }

    static List<JsonObject> moduleGoods(BackendServer s, BackendServer.Req r, Predicate<JsonObject> test) {
        String course = firstOf(r, "courseid", "courseId");
        return s.find("goods", g -> course.equals(str(g, "courseId")) && !str(g, "module").isEmpty() && test.test(g));
    }

    /** The purchase choices (SelectServices): each with its end date and the module's nodes not bought yet. */
    static JsonObject services(BackendServer s, BackendServer.Req r, List<JsonObject> goods) {
        JsonArray l = new JsonArray();
        for (JsonObject g : goods) {
            List<JsonObject> rest = moduleGoods(s, r, x -> str(g, "module").equals(str(x, "module")) && !str(g, "parentId").equals(str(x, "parentId"))
                    && str(g, "expirationDate").equals(str(x, "expirationDate")) && !paid(s, r.uid(), str(x, "id")));
            JsonObject v = new JsonObject();
            for (String k : new String[]{"title", "price", "costPrice", "coverUrl", "expirationDate", "isActivity", "parentId"}) {
                v.addProperty(k, str(g, k));
            }
            v.addProperty("memberSystemid", str(g, "id"));
            v.addProperty("endtime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(s.now() + g.get("validDays").getAsLong() * 86400000L));
            v.addProperty("commissionProportion", "0");
            v.addProperty("isShowFree", "0");
            v.addProperty("isJoinExtension", "0");
            v.addProperty("notBuyCount", rest.size());
            v.addProperty("notBuyPrice", rest.stream().mapToDouble(x -> Shop.parse(str(x, "price"))).sum() + Shop.parse(str(g, "price")));
            v.addProperty("buyAllDiscount", 1);
            l.add(v);
        }
        JsonObject course = s.one("courses", "id", firstOf(r, "courseid", "courseId"));
        JsonObject o = ok("list", l);
        o.addProperty("courseName", course == null ? "" : str(course, "title"));
        return o;
    }

    /** Whether uid holds the goods now (bought, not expired nor frozen). */
    static boolean paid(BackendServer s, String uid, String goodsId) {
        return Shop.bought(s, uid, "goods:" + goodsId);
    }

    /** The day the user's membership of the tiers runs to: the last paid tier's payment plus its valid days. */
    static String endTime(BackendServer s, String uid, List<JsonObject> tiers) {
        long end = 0;
        for (JsonObject g : tiers) {
            for (JsonObject o : s.find("orders", o -> uid.equals(str(o, "uid")) && "1".equals(str(o, "status")) && str(g, "id").equals(str(o, "commodityId")))) {
                end = Math.max(end, (long) Shop.parse(str(o, "payTime")) + g.get("validDays").getAsLong() * 86400000L);
            }
        }
        return end == 0 ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end));
    }

    static List<JsonObject> tiers(BackendServer s, String courseId) {
        return s.find("goods", g -> "4".equals(str(g, "memberType")) && courseId.equals(str(g, "courseId")));
    }

    static boolean bought(BackendServer s, String uid, List<JsonObject> tiers) {
        return tiers.stream().anyMatch(g -> Shop.bought(s, uid, "goods:" + str(g, "id")));
    }
}
