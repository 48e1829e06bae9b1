// Part of the backend stand-in (see BackendServer): payment parameters, payment-page coupons,
// UnionPay instalments (refused, like an unreachable service), teachers and their ratings,
// the head-teacher contact shown after a purchase.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.str;
import static server.Routes.withUser;

final class Checkout {
    /** Shared secret of the pay parameters: the key SafePaymentActivity decrypts them with (PopupWindowPayActivity's differs). */
    static final String PAY_PARAM_KEY = "YOUR_KEY";

    private Checkout() {
    }

    static void register(BackendServer s) {
        // Pay parameters of the gateways asked for ("type" = gateway names separated by "|"),
        // each encrypted as the app expects (AES-CBC, key = SHA-256 of the secret, IV first, Base64).
        s.routes.put("/order/getrechargeinfo", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (String type : r.get("type").split("\\|")) {
                if (type.isEmpty()) {
                    continue;
                }
                JsonObject p = new JsonObject();
                if (type.contains("weixinpay")) {
                    p.addProperty("WX_APP_ID", "wx_app_id");
                    p.addProperty("unifiedorderurl", "{host}/order/wxUnifiedOrder");
                } else {
                    p.addProperty("DEFAULT_PARTNER", "partner");
                }
                JsonObject e = new JsonObject();
                e.addProperty("type", type);
                e.addProperty("gateway", type);
                // URL-encoded like the rest of a reply the app URL-decodes: Base64's '+' would become ' '
                e.addProperty("parameter", java.net.URLEncoder.encode(encrypt(p.toString().replace("{host}", s.url()),
                        PAY_PARAM_KEY), StandardCharsets.UTF_8));
                list.add(e);
            }
            return ok("list", list);
        }));
        s.routes.put("/coupon/getBKWCouponList", r -> withUser(r, u -> ok("list", page(s.find("bkwCoupons",
                c -> r.uid().equals(str(c, "uid")) && "0".equals(str(c, "used"))), r))));

        // UnionPay instalments: the bank service can't be reached, so nothing is ever paid this way.
        s.routes.put("/unionFenqiPay/getYinlianList", r -> withUser(r, u -> ok("list", new JsonArray())));
        for (String p : new String[]{"/unionFenqiPay/Token_OpenCard", "/unionFenqiPay/getShopYzm",
                "/unionFenqiPay/get_yinlianfenqi_info", "/unionFenqiPay/shopping_yinlian"}) {
            s.routes.put(p, r -> withUser(r, u -> err(50001, "银联分期服务暂不可用")));
        }

        // ---- teachers ----
        s.routes.put("/commodity/getTeacherEvaluation", r -> withUser(r, u -> {
            JsonObject t = s.one("teachers", "teacherId", r.get("teacherid"));
            if (t == null) {
                return err(40004, "老师不存在");
            }
            JsonObject o = ok();
            t.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            List<JsonObject> all = s.where("teacherEvaluations", "teacherId", r.get("teacherid"));
            int[] count = new int[6];
            int sum = 0;
            for (JsonObject e : all) {
                int x = Math.max(1, Math.min(5, (int) Shop.parse(str(e, "xing"))));
                count[x]++;
                sum += x;
            }
            for (int i = 1; i <= 5; i++) {
                o.addProperty("xing" + i, count[i]);
            }
            o.addProperty("avgXing", all.isEmpty() ? 0 : Math.round((float) sum / all.size()));
            o.addProperty("xing", String.valueOf(all.size()));
            return o;
        }));
        s.routes.put("/knowPoint/getEvaluationList", r -> withUser(r, u -> {
            List<JsonObject> all = s.where("teacherEvaluations", "teacherId", r.get("teacherid"));
            JsonObject o = ok("list", page(all, r));
            int size = Math.max(1, r.num("pageSize", 10));
            o.addProperty("pagecount", (all.size() + size - 1) / size);
            return o;
        }));

        // Head teacher of bought goods, shown on the success page; only a buyer sees the contact.
        s.routes.put("/fanli/getTeacherQrcode", r -> withUser(r, u -> {
            JsonObject g = s.one("goods", "id", r.get("id"));
            if (g == null) {
                return err(40004, "商品不存在");
            }
            boolean bought = Shop.bought(s, r.uid(), "goods:" + str(g, "id"));
            JsonObject t = new JsonObject();
            t.addProperty("courseId", str(g, "courseId"));
            t.addProperty("isBuy", bought ? "1" : "0");
            t.addProperty("isShowBanzhuren", bought && g.has("banzhurenwx") ? "1" : "0");
            t.addProperty("banzhurenLabelTitle", "添加班主任");
            t.addProperty("Banzhurenwx", bought ? str(g, "banzhurenwx") : "");
            return ok("teacherInfo", t);
        }));
    }

    /** The goods' teachers with their average rating, for the goods detail. */
    static JsonArray teachersOf(BackendServer s, JsonObject goods) {
        JsonArray out = new JsonArray();
        if (goods.has("teacherIds")) {
            goods.getAsJsonArray("teacherIds").forEach(id -> {
                JsonObject t = s.one("teachers", "teacherId", id.getAsString());
                if (t != null) {
                    JsonObject v = t.deepCopy();
                    List<JsonObject> ev = s.where("teacherEvaluations", "teacherId", id.getAsString());
                    int sum = ev.stream().mapToInt(e -> (int) Shop.parse(str(e, "xing"))).sum();
                    v.addProperty("avgXing", String.valueOf(ev.isEmpty() ? 0 : Math.round((float) sum / ev.size())));
                    out.add(v);
                }
            });
        }
        return out;
    }

    static String encrypt(String plain, String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
            byte[] data = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
