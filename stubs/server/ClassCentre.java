// Part of the backend stand-in (see BackendServer): the class study centre — the chapter-lesson
// modules (terms) of a course, each a video goods with a term.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.Routes.firstOf;

final class ClassCentre {
    private ClassCentre() {
    }

    static void register(BackendServer s) {
        s.routes.put("/video/getKnowPointVideoModuleList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : s.find("videoGoods", g -> str(g, "courseId").equals(firstOf(r, "courseid", "courseId"))
                    && !str(g, "term").isEmpty())) {
                JsonObject m = new JsonObject();
                for (String k : new String[]{"module", "term", "title", "grade"}) {
                    m.addProperty(k, str(g, k));
                }
                list.add(m);
            }
            return ok("list", list);
        });
    }
}
