// Part of the backend stand-in (see BackendServer): start-path endpoints the other route files lack.
package server;

import static server.BackendServer.arr;
import static server.BackendServer.ok;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(BackendServer s) {
        // The home page reports whether the user's system notifications are on ("1") or off ("0").
        s.routes.put("/userInfo/updateNoticeAuthority", r -> Routes.withUser(r, u -> {
            u.addProperty("noticeAuthority", r.get("isOpen"));
            return ok();
        }));
        // 了解更多: the introduction cards of one exam category.
        s.routes.put("/index/getAboutMine", r -> ok("list", arr(s.where("aboutMine", "categoryId", r.get("categoryId")))));
    }
}
