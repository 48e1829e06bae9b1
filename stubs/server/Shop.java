// Part of the backend stand-in (see BackendServer): goods, orders, payment, balance, entitlements,
// favourites, coupons and addresses.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Function;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Shop {
    private Shop() {
    }

    static void register(BackendServer s) {
        // a presale runs from a month before the stand-in's start to a month after; its rest is due a fortnight later
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject a : s.find("depositActivities", x -> true)) {
            a.addProperty("startTime", time.format(new Date(s.now() - 30 * 86400000L)));
            a.addProperty("endTime", time.format(new Date(s.now() + 30 * 86400000L)));
            a.addProperty("deadline", time.format(new Date(s.now() + 44 * 86400000L)));
        }
        // ---- goods ----
        Function<BackendServer.Req, JsonObject> goodsList = r -> {
            String course = r.get("courseId");
            String cat = r.get("categoryId");
            // isZFActivity 1: only the goods of a free-course activity (免费领课)
            List<JsonObject> l = s.find("goods", g -> (course.isEmpty() || "0".equals(course) || course.equals(str(g, "courseId")))
                    && (cat.isEmpty() || cat.equals(str(g, "categoryId")))
                    && (!"1".equals(r.get("isRecommend")) || "1".equals(str(g, "recommend")))
                    && (!"1".equals(r.get("isZFActivity")) || g.has("zfActivityId")));
            JsonArray rows = new JsonArray();
            page(l, r).forEach(g -> {
                JsonObject v = g.getAsJsonObject().deepCopy();
                v.addProperty("coursename", str(v, "courseName"));
                // a free goods is drawn once the user holds it
                v.addProperty("isDraw", r.user != null && held(s, r.uid(), "goods:" + str(v, "id")) != null ? "1" : "0");
                rows.add(v);
            });
            JsonObject o = ok("commodityList", rows);
            o.add("list", rows);
            o.addProperty("count", l.size());
            return "/commodity/commoditylist".equals(r.path) ? o : decodable(o);
        };
        for (String p : new String[]{"/fanli/getCommodityList", "/commodity/commoditylist", "/commodity/getCommodityList"}) {
            s.routes.put(p, goodsList);
        }
        Function<BackendServer.Req, JsonObject> detail = r -> {
            JsonObject g = s.one("goods", "id", firstOf(r, "id", "commodityid", "commodityId"));
            if (g == null) {
                return err(40004, "商品不存在");
            }
            JsonObject d = g.deepCopy();
            boolean bought = r.user != null && bought(s, r.uid(), "goods:" + str(g, "id"));
            d.addProperty("isBuy", bought ? "1" : "0");
            d.addProperty("isBuyMember", bought ? "1" : "0");
            d.addProperty("isCollect", r.user != null && favourite(s, r.uid(), str(g, "id")) != null ? "1" : "0");
            d.add("teacherList", Checkout.teachersOf(s, g));
            d.addProperty("coursename", str(g, "courseName"));
            JsonObject o = ok("commodityDetail", d);
            o.add("data", d);
            d.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return decodable(o);
        };
        s.routes.put("/fanli/getCommodityDetail", detail);
        s.routes.put("/commodity/commoditydetail", detail);

        // ---- favourites: a goods, or a video goods (type 2) ----
        s.routes.put("/commodity/commodityCollect", r -> withUser(r, u -> {
            String id = firstOf(r, "commodityId", "commodityid", "id");
            if (s.one("2".equals(r.get("type")) ? "videoGoods" : "goods", "id", id) == null) {
                return err(40004, "商品不存在");
            }
            if (favourite(s, r.uid(), id) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", r.uid());
                f.addProperty("commodityId", id);
                f.addProperty("type", r.get("type"));
                s.coll("favourites").add(f);
            }
            return ok();
        }));
        s.routes.put("/commodity/deleteCommodityCollect", r -> withUser(r, u -> {
            s.coll("favourites").remove(favourite(s, r.uid(), firstOf(r, "commodityId", "commodityid", "id")));
            return ok();
        }));
        s.routes.put("/commodity/getCommodityCollectList", r -> withUser(r, u -> {
            JsonArray l = new JsonArray();
            for (JsonObject f : s.where("favourites", "uid", r.uid())) {
                JsonObject g = s.one("2".equals(str(f, "type")) ? "videoGoods" : "goods", "id", str(f, "commodityId")).deepCopy();
                g.addProperty("type", str(f, "type"));
                g.addProperty("courseid", str(g, "courseId"));
                g.addProperty("cover", g.has("cover") ? str(g, "cover") : str(g, "coverUrl"));
                l.add(g);
            }
            return ok("list", l);
        }));

        // ---- orders and payment ----
        Function<BackendServer.Req, JsonObject> buy = r -> withUser(r, u -> {
            JsonObject g = s.one("goods", "id", firstOf(r, "commodityid", "memberSystemid", "membersysId", "id"));
            if (g == null) {
                return err(40004, "商品不存在");
            }
            JsonObject order = new JsonObject();
            String id = number(s, order);
            order.addProperty("uid", r.uid());
            order.addProperty("commodityId", str(g, "id"));
            order.addProperty("commodityIds", str(g, "id"));
            order.addProperty("commodityTitle", str(g, "title"));
            order.addProperty("coursename", str(g, "courseName"));
            order.addProperty("courseid", str(g, "courseId"));
            order.addProperty("categoryId", str(g, "categoryId"));
            order.addProperty("cover", str(g, "coverUrl"));
            order.addProperty("price", str(g, "price"));
            order.addProperty("orderType", str(g, "memberType"));
            order.addProperty("goodsNum", 1);
            order.addProperty("addTime", s.now());
            order.addProperty("status", "0");
            // a presale activity's order is for its deposit (ytkOrderType 12); the rest is ordered once it is paid
            JsonObject act = s.one("depositActivities", "id", r.get("zyActivityId"));
            if (act != null && (!act.getAsJsonArray("commodityIds").contains(new JsonPrimitive(str(g, "id")))
                    || Live.millis(str(act, "startTime")) > s.now() || Live.millis(str(act, "endTime")) < s.now())) {
                return err(40006, "活动已结束");
            }
            if (act != null) {
                order.addProperty("zyActivityId", str(act, "id"));
                order.addProperty("ytkOrderType", "12");
                order.addProperty("price", str(act, "depositAmount"));
            }
            s.coll("orders").add(order);
            JsonObject o = ok();
            o.addProperty("orderguid", str(order, "orderguid"));
            o.addProperty("orderid", id);
            o.addProperty("orderprice", str(order, "price"));
            return o;
        });
        for (String p : new String[]{"/order/buycourse", "/order/buymember", "/order/buyAllUnit", "/order/buyVideoGoods"}) {
            s.routes.put(p, buy);
        }
        s.routes.put("/order/getOrderDetail", r -> withUser(r, u -> {
            JsonObject order = order(s, r);
            if (order == null) {
                return err(40004, "订单不存在");
            }
            JsonObject o = ok("order", view(s, order));
            JsonObject g = s.one("goods", "id", str(order, "commodityId"));
            // each goods as the order pages read it: type open (membership), signgoods (with an agreement) or goods
            JsonObject item = new JsonObject();
            item.addProperty("type", "4".equals(str(g, "memberType")) ? "open" : "1".equals(str(g, "needAgreement")) ? "signgoods" : "goods");
            item.addProperty("courseid", str(g, "courseId"));
            item.addProperty("coursename", str(g, "courseName"));
            item.addProperty("commodity_title", str(g, "title"));
            item.addProperty("commodity_cover", str(g, "coverUrl"));
            item.addProperty("memberSystemTitle", str(g, "title"));
            item.addProperty("memberSystemCover", str(g, "coverUrl"));
            item.addProperty("price", str(g, "price"));
            JsonArray courses = new JsonArray();
            courses.add(item);
            o.add("courselist", courses);
            JsonObject deposit = s.one("orders", "orderid", str(order, "depositOrderId"));
            o.addProperty("totalprice", UserCentre.money(parse(str(order, order.has("listPrice") ? "listPrice" : "price"))
                    + parse(str(deposit, "price"))));
            // an order costs its price (with its coupon); an unpaid one is due at its price before the coupon (the payment page takes its coupon off)
            String due = str(order, !"1".equals(str(order, "status")) && order.has("listPrice") ? "listPrice" : "price");
            o.addProperty("realprice", str(order, "price"));
            o.addProperty("amountdue", due);
            o.addProperty("costprice", str(g, "costPrice"));
            o.addProperty("cutPrice", "");
            o.addProperty("orderguid", str(order, "orderguid"));
            o.addProperty("orderid", str(order, "orderid"));
            o.addProperty("state", str(order, "status"));
            return o;
        }));
        // Decides how an order is settled: free or covered by the balance -> paid now ("donothing");
        // otherwise the outside payment ("zhifu"), which stays unpaid until it is confirmed.
        s.routes.put("/order/checkorder", r -> withUser(r, u -> {
            JsonObject order = order(s, r);
            if (order == null) {
                return err(40004, "订单不存在");
            }
            if (!"1".equals(str(order, "status"))) {
                applyCoupon(s, order, r);
            }
            JsonObject o = ok();
            double price = Double.parseDouble(str(order, "price"));
            double fromBalance = parse(r.get("balance"));
            if ("1".equals(str(order, "status"))) {
                o.addProperty("step", "donothing");
            } else if (price <= 0 || (fromBalance >= price && u.get("balance").getAsDouble() >= price)) {
                u.addProperty("balance", u.get("balance").getAsDouble() - Math.max(price, 0));
                Routes.payOrder(s, order);
                o.addProperty("step", "donothing");
            } else if (fromBalance > 0) {
                return err(40006, "余额不足");
            } else {
                o.addProperty("step", "zhifu");
            }
            return o;
        }));
        s.routes.put("/order/createpayorder", r -> withUser(r, u -> {
            JsonObject order = order(s, r);
            if (order == null) {
                return err(40004, "订单不存在");
            }
            JsonObject o = ok();
            o.addProperty("out_trade_no", str(order, "orderid"));
            // An order string for the Alipay SDK carries app_id, biz_content and a sign parameter;
            // this one holds only the trade number and the amount, unsigned.
            o.addProperty("alipay_orderinfo", "out_trade_no=" + str(order, "orderid") + "&total_amount=" + str(order, "price"));
            return o;
        }));
        s.routes.put("/order/myOrderList", r -> withUser(r, u -> {
            // state 0 due, 1 paid; a deposit's rest shows as its deposit order, recharges are not goods orders
            String state = r.get("state");
            List<JsonObject> l = s.find("orders", x -> r.uid().equals(str(x, "uid")) && !x.has("depositOrderId") && !x.has("recharge")
                    && (state.isEmpty() || "-1".equals(state) || state.equals("3".equals(str(view(s, x), "curState")) ? "1" : "0")));
            JsonArray views = new JsonArray();
            page(l, r).forEach(e -> views.add(view(s, e.getAsJsonObject())));
            JsonObject o = ok("data", views);
            int size = Math.max(1, r.num("pageSize", 10));
            o.addProperty("pagecount", (l.size() + size - 1) / size);
            o.addProperty("count", l.size());
            o.addProperty("total", l.size());
            return o;
        }));
        s.routes.put("/userInfo/myBalance", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("balance", u.get("balance").getAsDouble());
            o.addProperty("group", str(u, "level"));
            return o;
        }));
        s.routes.put("/order/rechargeNumList", r -> ok("list", s.coll("rechargeOptions")));

        // ---- entitlements (what a paid order unlocks) ----
        s.routes.put("/myStudyCenter/checkUserPower", r -> withUser(r, u -> {
            JsonObject e = held(s, r.uid(), "course:" + r.get("courseid"));
            JsonObject o = ok();
            if (e == null) {
                o.addProperty("state", "0");
                return o;
            }
            o.addProperty("state", state(s, e));
            o.addProperty("id", str(e, "id"));
            o.addProperty("banxing", str(e, "banxing"));
            return o;
        }));
        s.routes.put("/myStudyCenter/findMyCourseLists", r -> withUser(r, u -> {
            // state 1 valid, 2 expired, 3 frozen (the tabs of the my-courses screen)
            String want = r.get("state");
            List<JsonObject> l = s.find("entitlements", e -> r.uid().equals(str(e, "uid"))
                    && (want.isEmpty() || want.equals(tab(state(s, e)))));
            JsonArray out = new JsonArray();
            page(l, r).forEach(e -> out.add(MyCourses.row(s, e.getAsJsonObject(), state(s, e.getAsJsonObject()))));
            return ok("myCourseList", out);
        }));
        s.routes.put("/myStudyCenter/freezeOrThawCourse", r -> withUser(r, u -> {
            JsonObject e = s.find("entitlements", x -> r.uid().equals(str(x, "uid"))
                    && firstOf(r, "id", "courseRecordId").equals(str(x, "id"))).stream().findFirst().orElse(null);
            if (e == null) {
                return err(40004, "课程不存在");
            }
            e.addProperty("frozen", "1".equals(str(e, "frozen")) ? "0" : "1");
            return ok();
        }));

        // ---- coupons and addresses ----
        // A coupon's state for its holder: 0 unused, 1 used, 2 expired (the tabs of my coupons).
        s.routes.put("/coupon/myCoupon", r -> withUser(r, u -> {
            List<JsonObject> mine = s.where("coupons", "uid", r.uid());
            JsonArray views = new JsonArray();
            page(mine.stream().filter(c -> r.get("state").equals(couponState(s, c))).collect(Collectors.toList()), r)
                    .forEach(c -> views.add(coupon(s, c.getAsJsonObject())));
            JsonObject o = ok("couponList", views);
            o.addProperty("unUseCount", mine.stream().filter(c -> "0".equals(couponState(s, c))).count());
            o.addProperty("useCount", mine.stream().filter(c -> "1".equals(couponState(s, c))).count());
            o.addProperty("expireCount", mine.stream().filter(c -> "2".equals(couponState(s, c))).count());
            return o;
        }));
        // The holder's unused coupons; the app itself checks each one's threshold against the price.
        s.routes.put("/coupon/useableCoupon", r -> withUser(r, u -> {
            List<JsonObject> l = s.find("coupons", c -> r.uid().equals(str(c, "uid")) && "0".equals(couponState(s, c)));
            JsonArray views = new JsonArray();
            page(l, r).forEach(c -> views.add(coupon(s, c.getAsJsonObject())));
            JsonObject o = ok("couponList", views);
            o.addProperty("count", l.size());
            return o;
        }));
        // The goods a coupon (the user's own, or a live room's offer) can buy: priced at its threshold or more.
        s.routes.put("/coupon/useableGoods", r -> withUser(r, u -> {
            JsonObject mine = s.find("coupons", c -> r.uid().equals(str(c, "uid")) && r.get("couponId").equals(str(c, "couponId")))
                    .stream().findFirst().orElse(null);
            JsonObject offer = s.one("liveCoupons", "id", r.get("couponId"));
            if (mine == null && offer == null) {
                return err(40004, "优惠券不存在");
            }
            double min = parse(mine != null ? str(mine, "minPrice") : str(offer, "needMoney"));
            String course = r.get("courseId");
            List<JsonObject> l = s.find("goods", g -> parse(str(g, "price")) > 0 && parse(str(g, "price")) >= min
                    && (course.isEmpty() || course.equals(str(g, "courseId"))));
            JsonObject o = ok("goodsList", page(l, r));
            o.addProperty("count", String.valueOf(l.size()));
            return decodable(o);
        }));
        // A recharge of study coins: an order of its own, paid like any other (the balance grows once it is paid).
        s.routes.put("/order/accountRecharge", r -> withUser(r, u -> {
            JsonObject option = s.one("rechargeOptions", "id", r.get("rechargeid"));
            double amount = option != null ? option.get("price").getAsDouble() : parse(r.get("orderprice"));
            if (amount <= 0) {
                return err(40001, "请输入或选择正确的金额");
            }
            JsonObject order = new JsonObject();
            String id = number(s, order);
            order.addProperty("uid", r.uid());
            order.addProperty("recharge", "1");
            order.addProperty("commodityTitle", "充值" + UserCentre.money(amount) + "学币");
            order.addProperty("price", UserCentre.money(amount));
            order.addProperty("gateway", r.get("gateway"));
            order.addProperty("addTime", s.now());
            order.addProperty("status", "0");
            s.coll("orders").add(order);
            JsonObject o = ok();
            o.addProperty("out_trade_no", id);
            // As in createpayorder, only the trade number and amount are given, with no sign
            // parameter, unlike an order string the Alipay SDK takes.
            o.addProperty("alipay_orderinfo", "out_trade_no=" + id + "&total_amount=" + str(order, "price"));
            return o;
        }));
        // A coupon's detail with the user's own copy of it (if drawn) and the goods it can buy.
        s.routes.put("/coupon/findConponById", r -> withUser(r, u -> {
            // a live room's coupon (its envelope) or one a user holds
            JsonObject offer = s.one("liveCoupons", "id", r.get("couponId"));
            List<JsonObject> copies = s.find("coupons", c -> r.uid().equals(str(c, "uid"))
                    && (r.get("couponId").equals(str(c, "couponId")) || r.get("couponId").equals(str(c, "offerId"))));
            JsonObject mine = copies.isEmpty() ? null : copies.get(copies.size() - 1);
            if (offer == null && mine == null) {
                return err(40004, "优惠券不存在");
            }
            JsonObject info = offer != null ? offer.deepCopy() : coupon(s, mine);
            info.addProperty("couponId", r.get("couponId"));
            info.addProperty("commodityScope", "all");
            info.addProperty("commidityType", 1);
            if (offer == null) {
                info.addProperty("limitPerPerson", 1);
                info.addProperty("rest", 0);
            } else {
                info.addProperty("rest", offer.get("totalNum").getAsInt() - offer.get("totalDrawCouponCount").getAsInt()
                        - offer.get("receivingCardinality").getAsInt());
            }
            info.addProperty("drawCouponCount", copies.size());
            info.addProperty("isDraw", mine == null ? "0" : "1");
            info.addProperty("myCouponId", mine == null ? "" : str(mine, "couponId"));
            info.addProperty("mystate", mine == null ? "" : couponState(s, mine));
            JsonArray goods = new JsonArray();
            for (JsonObject g : s.find("goods", g -> true)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(g, "id"));
                v.addProperty("commodityTitle", str(g, "title"));
                v.addProperty("courseName", str(g, "courseName"));
                v.addProperty("cover", str(g, "coverUrl"));
                v.addProperty("price", str(g, "price"));
                v.addProperty("needMoney", str(info, "needMoney"));
                v.addProperty("favorablePrice", UserCentre.money(Math.max(0, parse(str(g, "price")) - parse(str(info, "discountMoney")))));
                goods.add(v);
            }
            info.add("list", goods);
            return ok("couponInfo", info);
        }));
        // Claiming a live room's coupon (its red envelope): the user gets an own copy while the envelope
        // runs, has coupons left and the user is under the per-person limit.
        s.routes.put("/coupon/drawCoupon", r -> withUser(r, u -> {
            JsonObject offer = s.one("liveCoupons", "id", r.get("couponId"));
            if (offer == null || Live.millis(str(offer, "starttime")) > s.now() || Live.millis(str(offer, "endtime")) <= s.now()) {
                return err(40006, "活动已结束");
            }
            long drawn = s.find("coupons", c -> r.uid().equals(str(c, "uid")) && str(offer, "id").equals(str(c, "offerId"))).size();
            if (offer.get("totalNum").getAsInt() - offer.get("totalDrawCouponCount").getAsInt()
                    - offer.get("receivingCardinality").getAsInt() <= 0 || drawn >= offer.get("limitPerPerson").getAsInt()) {
                return err(40007, "红包已抢完");
            }
            JsonObject c = new JsonObject();
            c.addProperty("couponId", s.newId());
            c.addProperty("offerId", str(offer, "id"));
            c.addProperty("uid", r.uid());
            c.addProperty("title", str(offer, "title"));
            c.addProperty("couponType", str(offer, "couponType"));
            c.addProperty("price", str(offer, "discountMoney"));
            c.addProperty("minPrice", str(offer, "needMoney"));
            c.addProperty("used", "0");
            c.addProperty("start", Live.millis(str(offer, "starttime")));
            c.addProperty("expire", Live.millis(str(offer, "endtime")));
            s.coll("coupons").add(c);
            offer.addProperty("totalDrawCouponCount", offer.get("totalDrawCouponCount").getAsInt() + 1);
            return ok("couponId", new JsonPrimitive(str(c, "couponId")));
        }));
        s.routes.put("/userInfo/getUserReceiveinfoList", r -> withUser(r, u -> ok("list", arr(s.where("addresses", "uid", r.uid())))));
        Function<BackendServer.Req, JsonObject> saveAddress = r -> withUser(r, u -> {
            String id = r.get("id");
            JsonObject a = id.isEmpty() ? null : s.find("addresses", x -> id.equals(str(x, "id")) && r.uid().equals(str(x, "uid")))
                    .stream().findFirst().orElse(null);
            if (a == null) {
                if (!id.isEmpty()) {
                    return err(40004, "地址不存在");
                }
                a = new JsonObject();
                a.addProperty("id", s.newId());
                a.addProperty("uid", r.uid());
                s.coll("addresses").add(a);
            }
            for (String k : r.p.keySet()) {
                if (!k.equalsIgnoreCase("sessionid") && !k.equalsIgnoreCase("uid") && !k.equalsIgnoreCase("id")) {
                    a.addProperty(k, r.p.get(k));
                }
            }
            return ok("id", new JsonPrimitive(str(a, "id")));
        });
        s.routes.put("/userInfo/addUserReceiveinfo", saveAddress);
        s.routes.put("/userInfo/updateUserReceiveinfo", saveAddress);
    }

    /** A reply for screens that URL-decode the whole reply: the characters decoding would change are encoded. */
    static JsonObject decodable(JsonObject o) {
        return com.google.gson.JsonParser.parseString(o.toString().replace("%", "%25").replace("+", "%2B")).getAsJsonObject();
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Prices an unpaid order with the coupon the payment page sends, when the holder may use it on this price. */
    static void applyCoupon(BackendServer s, JsonObject order, BackendServer.Req r) {
        if (!order.has("listPrice")) {
            order.addProperty("listPrice", str(order, "price"));
        }
        double list = parse(str(order, "listPrice"));
        JsonObject c = r.get("couponId").isEmpty() ? null : s.find("coupons", x -> r.uid().equals(str(x, "uid"))
                && r.get("couponId").equals(str(x, "couponId"))).stream().findFirst().orElse(null);
        boolean usable = c != null && "0".equals(couponState(s, c)) && list >= parse(str(c, "minPrice"));
        // couponType 1 is a discount rate (0.85 = 8.5折), otherwise a sum off
        double off = !usable ? 0 : "1".equals(str(c, "couponType")) ? list * (1 - parse(str(c, "price"))) : parse(str(c, "price"));
        order.addProperty("price", UserCentre.money(Math.max(0, list - off)));
        order.addProperty("couponId", usable ? str(c, "couponId") : "");
        // a coupon discounts one order: another unpaid order of the holder checked with it goes back to its price before it
        for (JsonObject other : s.find("orders", x -> usable && x != order && r.uid().equals(str(x, "uid"))
                && !"1".equals(str(x, "status")) && str(c, "couponId").equals(str(x, "couponId")))) {
            other.addProperty("price", str(other, "listPrice"));
            other.addProperty("couponId", "");
        }
    }

    static String couponState(BackendServer s, JsonObject c) {
        return "1".equals(str(c, "used")) ? "1" : parse(str(c, "expire")) <= s.now() ? "2" : "0";
    }

    /** A stored coupon in the app's coupon shape: couponType 2 takes discountMoney off at needMoney or more, 1 is a rate. */
    static JsonObject coupon(BackendServer s, JsonObject c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject v = new JsonObject();
        v.addProperty("couponId", str(c, "couponId"));
        v.addProperty("id", str(c, "couponId"));
        v.addProperty("title", str(c, "title"));
        v.addProperty("couponType", "1".equals(str(c, "couponType")) ? "1" : "2");
        v.addProperty("discountMoney", str(c, "price"));
        v.addProperty("needMoney", str(c, "minPrice"));
        v.addProperty("rulesOfUse", parse(str(c, "minPrice")) > 0 ? "2" : "1");
        v.addProperty("starttime", c.has("start") ? f.format(new Date((long) parse(str(c, "start")))) : "");
        v.addProperty("endtime", f.format(new Date((long) parse(str(c, "expire")))));
        v.addProperty("status", couponState(s, c));
        v.addProperty("cType", "0");
        v.addProperty("commodityScope", c.has("commodityScope") ? str(c, "commodityScope") : "all");
        return v;
    }

    static JsonObject favourite(BackendServer s, String uid, String goodsId) {
        return s.find("favourites", f -> uid.equals(str(f, "uid")) && goodsId.equals(str(f, "commodityId")))
                .stream().findFirst().orElse(null);
    }

    /** The order asked for; a paid deposit's guid stands for the order of its rest. */
    static JsonObject order(BackendServer s, BackendServer.Req r) {
        String guid = r.get("orderguid");
        String id = r.get("orderid");
        JsonObject o = s.find("orders", x -> r.uid().equals(str(x, "uid"))
                && ((!guid.isEmpty() && guid.equals(str(x, "orderguid"))) || (!id.isEmpty() && id.equals(str(x, "orderid")))))
                .stream().findFirst().orElse(null);
        return o != null && o.has("restOrderId") && !guid.isEmpty() ? s.one("orders", "orderid", str(o, "restOrderId")) : o;
    }

    /** A paid deposit: the rest (price less the activity's cut and the deposit) becomes the user's next order. */
    static void depositPaid(BackendServer s, JsonObject deposit) {
        JsonObject act = s.one("depositActivities", "id", str(deposit, "zyActivityId"));
        JsonObject rest = deposit.deepCopy();
        String id = number(s, rest);
        rest.addProperty("depositOrderId", str(deposit, "orderid"));
        rest.remove("zyActivityId");
        rest.remove("payTime");
        rest.remove("listPrice");
        rest.remove("couponId");
        rest.addProperty("status", "0");
        rest.addProperty("price", UserCentre.money(parse(str(s.one("goods", "id", str(deposit, "commodityId")), "price"))
                - parse(str(act, "cutPrice")) - parse(str(act, "depositAmount"))));
        s.coll("orders").add(rest);
        deposit.addProperty("restOrderId", id);
    }

    /**
     * An order as the order screens read it: curState 1 due, 3 paid; a deposit order (ytkOrderType 12) is paid with
     * its rest (zyState 0 deposit due, 1 rest due, 2 paid); agreementId "0" to sign, the signed one's id, or "-1".
     */
    static JsonObject view(BackendServer s, JsonObject order) {
        JsonObject v = order.deepCopy();
        JsonObject rest = s.one("orders", "orderid", str(order, "restOrderId"));
        JsonObject last = rest != null ? rest : order;
        boolean deposit = order.has("zyActivityId");
        boolean paid = "1".equals(str(last, "status")) && (rest != null || !deposit);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        v.addProperty("curState", paid ? "3" : "1");
        v.addProperty("statename", paid ? "已付款" : "待付款");
        v.addProperty("createtime", f.format(new Date((long) parse(str(order, "addTime")))));
        v.addProperty("ytkOrderType", deposit ? "12" : "1");
        if (deposit) {
            v.addProperty("zyState", rest == null ? "0" : paid ? "2" : "1");
            v.addProperty("zyDingjin", str(order, "price"));
            v.addProperty("zyRest", rest == null ? "" : str(rest, "price"));
        }
        String agreement = "-1";
        if (paid) {
            JsonObject g = s.one("goods", "id", str(order, "commodityId"));
            v.addProperty("finishtime", f.format(new Date((long) parse(str(last, "payTime")))));
            v.addProperty("validTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) parse(str(last, "payTime"))
                    + (g != null && g.has("validDays") ? g.get("validDays").getAsLong() : 365) * 86400000L)));
            JsonObject e = s.find("entitlements", x -> str(last, "orderid").equals(str(x, "orderid"))
                    && "1".equals(str(x, "needAgreement"))).stream().findFirst().orElse(null);
            agreement = e == null ? "-1" : "1".equals(str(e, "agreementSigned")) ? str(e, "id") : "0";
        }
        v.addProperty("agreementId", agreement);
        return v;
    }

    static List<JsonObject> entitlementsFor(BackendServer s, String uid, String courseId) {
        return s.find("entitlements", e -> uid.equals(str(e, "uid")) && courseId.equals(str(e, "courseId")));
    }

    /**
     * The entitlement by which uid holds any of the items, the best of them (may study, then agreement
     * unsigned, frozen, expired), or null. An item is a goods ("goods:5001") or what a goods holds:
     * a whole course ("course:201") or one module of a course ("module:301:6"), see grant.
     */
    static JsonObject held(BackendServer s, String uid, String... items) {
        return s.find("entitlements", e -> uid.equals(str(e, "uid")) && covers(e, items)).stream()
                .min(Comparator.comparing(e -> "2154".indexOf(state(s, e)))).orElse(null);
    }

    /** Whether the entitlement holds any of the items, whatever its state. */
    static boolean covers(JsonObject e, String... items) {
        return e.has("holds") && Arrays.stream(items).anyMatch(i -> e.getAsJsonArray("holds").contains(new JsonPrimitive(i)));
    }

    /** The state (see state) in which uid holds the items now; "0" when nothing holds them. */
    static String holding(BackendServer s, String uid, String... items) {
        JsonObject e = held(s, uid, items);
        return e == null ? "0" : state(s, e);
    }

    /** Whether uid has the items bought now: held, not expired nor frozen (an agreement may still be due). */
    static boolean bought(BackendServer s, String uid, String... items) {
        return "21".contains(holding(s, uid, items));
    }

    /** The items that open a course's content of a module: the whole course, or that module of it. */
    static String[] content(String courseId, String module) {
        return new String[]{"course:" + courseId, "module:" + courseId + ":" + module};
    }

    /** checkUserPower state: 2 may study, 1 agreement unsigned, 5 frozen, 4 expired. */
    static String state(BackendServer s, JsonObject e) {
        if ("1".equals(str(e, "frozen"))) {
            return "5";
        }
        if (parse(str(e, "expire")) < s.now()) {
            return "4";
        }
        if ("1".equals(str(e, "needAgreement")) && !"1".equals(str(e, "agreementSigned"))) {
            return "1";
        }
        return "2";
    }

    static String tab(String state) {
        return "5".equals(state) ? "3" : "4".equals(state) ? "2" : "1";
    }

    /** A paid order gives its buyer each goods and what it holds for the goods' number of valid days. */
    static void grant(BackendServer s, JsonObject order) {
        String ids = str(order, "commodityIds");
        for (String id : (ids.isEmpty() ? str(order, "commodityId") : ids).split(",")) {
            JsonObject g = s.one("goods", "id", id);
            JsonObject e = new JsonObject();
            e.addProperty("id", s.newId());
            e.addProperty("uid", str(order, "uid"));
            e.addProperty("orderid", str(order, "orderid"));
            e.addProperty("courseId", str(g, "courseId"));
            JsonArray holds = new JsonArray();
            holds.add("goods:" + id);
            if (g.has("holds")) {
                holds.addAll(g.getAsJsonArray("holds"));
            }
            e.add("holds", holds);
            e.addProperty("courseName", str(g, "courseName"));
            e.addProperty("categoryId", str(g, "categoryId"));
            e.addProperty("title", str(g, "title"));
            e.addProperty("cover", str(g, "coverUrl"));
            e.addProperty("banxing", str(g, "banxing"));
            e.addProperty("needAgreement", str(g, "needAgreement"));
            e.addProperty("agreementSigned", "0");
            e.addProperty("frozen", "0");
            long days = g.has("validDays") ? g.get("validDays").getAsLong() : 365;
            e.addProperty("expire", s.now() + days * 86400000L);
            s.coll("entitlements").add(e);
        }
    }

    /** Gives order a new id under each name the app reads it by; returns the id. */
    static String number(BackendServer s, JsonObject order) {
        String id = s.newId();
        order.addProperty("orderid", id);
        order.addProperty("orderId", id);
        order.addProperty("orderguid", BackendServer.md5("o" + id));
        return id;
    }
}
