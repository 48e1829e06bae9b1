// Part of the backend stand-in (see BackendServer): the Discover tab's content (exam news
// columns and articles, recommended articles, headlines, exam guides, free study materials).
package server;

import com.google.gson.JsonObject;

import java.util.List;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.str;

final class Discover {
    private Discover() {
    }

    static void register(BackendServer s) {
        // the article columns (three-level classification) of an exam's master id
        s.routes.put("/typeLevel/getThreeSortLevel", r -> ok("list", arr(s.where("articleColumns", "masterId", r.get("id")))));
        // type 1 = 热点头条 (hot), type 2 = 备考干货, newest first
        s.routes.put("/article/selectArticleListSmall", r -> {
            List<JsonObject> all = s.find("articles", a -> str(a, "columnid2").equals(r.get("columnid2"))
                    && str(a, "type").equals(r.get("type")));
            all.sort((a, b) -> str(b, "insertdate").compareTo(str(a, "insertdate")));
            JsonObject o = ok("list", BackendServer.page(all, r));
            o.addProperty("count", all.size());
            return o;
        });
        // opening an article counts a visit; the reply recommends the column's other articles
        s.routes.put("/referral/findReferralList", r -> {
            JsonObject a = s.one("articles", "id", r.get("id"));
            if (a == null) {
                return err(40004, "文章不存在");
            }
            a.addProperty("visitnum", String.valueOf(Integer.parseInt(str(a, "visitnum")) + 1));
            JsonObject data = new JsonObject();
            data.add("referralArticle", arr(s.find("articles", x -> !x.equals(a)
                    && str(x, "columnid2").equals(str(a, "columnid2")))));
            return ok("data", data);
        });
        s.routes.put("/index/getTouTiaoDetail", r -> {
            JsonObject n = s.one("headlines", "id", r.get("id"));
            return n == null ? err(40004, "头条不存在") : ok("detail", n);
        });
        s.routes.put("/index/getExamGuide", r -> {
            JsonObject g = s.one("examGuides", "module", r.get("module"));
            JsonObject o = ok();
            o.addProperty("content", str(g, "content"));
            return o;
        });
        // 免费资料: the material groups of a category, and the PDF files of one group
        s.routes.put("/index/getStudyData", r -> ok("list", arr(s.where("studyData", "categoryId", r.get("categoryId")))));
        s.routes.put("/index/getKnowPointData", r -> ok("list", arr(s.where("studyFiles", "dataId", r.get("id")))));
    }
}
