// Part of the backend stand-in (see BackendServer): the download addresses of chapter lessons (the
// video files, or the BaijiaYun player parameters for videosource 3 goods) and of their handouts,
// and the handout PDFs themselves. Only free lessons and lessons of bought goods are given out.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class Downloads {
    private Downloads() {
    }

    static void register(BackendServer s) {
        // channelnumber lists the lesson ids joined by "|"; type is the module.
        s.routes.put("/knowPoint/getVideocodeBatch", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            JsonArray bjyList = new JsonArray();
            for (String vid : r.get("channelnumber").split("\\|")) {
                JsonObject[] found = lesson(s, r, vid);
                if (found == null) {
                    return err(40004, "视频不存在");
                }
                if (!allowed(s, r, found)) {
                    return err(10004, "购买后才能下载该视频");
                }
                JsonObject item = new JsonObject();
                item.addProperty("channelnumber", vid);
                if (found[0].get("videosource").getAsInt() == 3) {
                    String token = BjyVideo.token(r.uid(), vid);
                    s.tokens.put(token, vid);
                    JsonObject p = new JsonObject();
                    p.addProperty("vid", vid);
                    p.addProperty("token", token);
                    item.add("parameters", p);
                    bjyList.add(item);
                } else {
                    item.addProperty("url", "{host}/media/" + str(found[1], "file"));
                    list.add(item);
                }
            }
            JsonObject o = ok("list", list);
            o.add("bjy_list", bjyList);
            return o;
        }));
        s.routes.put("/knowPoint/getKejianList", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (String vid : r.get("channelnumber").split("\\|")) {
                JsonObject[] found = lesson(s, r, vid);
                if (found == null || s.one("handouts", "vid", vid) == null) {
                    return err(40004, "该课程暂无讲义");
                }
                if (!allowed(s, r, found)) {
                    return err(10004, "购买后才能下载该讲义");
                }
                JsonObject item = new JsonObject();
                item.addProperty("channelnumber", vid);
                item.addProperty("kejian", "{host}/handout/" + vid + ".pdf");
                list.add(item);
            }
            return ok("list", list);
        }));
    }

    /** The goods and the lesson of this id in the course and module asked for, or null. */
    private static JsonObject[] lesson(BackendServer s, BackendServer.Req r, String vid) {
        String course = firstOf(r, "courseid", "courseId");
        for (JsonObject g : s.find("videoGoods", g -> str(g, "courseId").equals(course) && str(g, "module").equals(r.get("type")))) {
            for (JsonElement e : g.getAsJsonArray("lessons")) {
                if (vid.equals(str(e.getAsJsonObject(), "id"))) {
                    return new JsonObject[]{g, e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static boolean allowed(BackendServer s, BackendServer.Req r, JsonObject[] found) {
        return "1".equals(str(found[1], "isfree")) || Courses.bought(s, r.uid(), found[0]);
    }

    /** The handout {@code /handout/<vid>.pdf}: a one-page PDF naming the lesson, or null. */
    static byte[] handout(BackendServer s, String name) {
        JsonObject h = s.one("handouts", "vid", name.replaceAll("\\.pdf$", ""));
        if (h == null) {
            return null;
        }
        return pdf(str(h, "text"));
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String line) {
        String text = line.replaceAll("[()\\\\]", "");
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
