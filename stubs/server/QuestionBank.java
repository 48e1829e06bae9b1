// Part of the backend stand-in (see BackendServer): question details for the answering screen,
// ask-a-teacher questions and their conversations, wrong questions and favourites by unit, and
// practice history.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static server.BackendServer.arr;
import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.str;
import static server.Routes.firstOf;
import static server.Routes.withUser;

final class QuestionBank {
    private QuestionBank() {
    }

    static void register(BackendServer s) {
        // One question of a paper: text, options and explanation as the question XML, plus the
        // user's favourite and note.
        s.routes.put("/question/loadQuestion", r -> withUser(r, u -> {
            JsonArray main = new JsonArray();
            for (String qid : r.get("qid").split(",")) {
                JsonObject q = s.one("questions", "qid", qid.trim());
                if (q == null) {
                    return err(40004, "试题不存在");
                }
                JsonObject v = new JsonObject();
                v.addProperty("qid", str(q, "qid"));
                v.addProperty("struct", q.get("struct").getAsInt());
                v.addProperty("enginemode", q.get("enginemode").getAsInt());
                v.addProperty("fenzhi", q.get("fenzhi").getAsDouble());
                v.addProperty("quetypename", str(q, "quetypename"));
                v.addProperty("statistics", "");
                v.addProperty("collectstate", s.find("questionFavourites", f -> r.uid().equals(str(f, "uid"))
                        && qid.trim().equals(str(f, "qid"))).isEmpty() ? "0" : "1");
                JsonObject note = s.find("notes", n -> r.uid().equals(str(n, "uid")) && qid.trim().equals(str(n, "qid")))
                        .stream().findFirst().orElse(null);
                v.addProperty("notecontent", str(note, "notecontent"));
                v.addProperty("content", "<Question>" + tag("Title", str(q, "title")) + tag("UnitId", str(q, "unitId"))
                        + tag("QGuid", str(q, "qid")) + tag("Stem", str(q, "stem")) + tag("Extent", "0")
                        + tag("ThisType", str(q, "quetypename")) + tag("PageCode", "")
                        + tag("Explanation", str(q, "explanation")) + tag("Option", join(q, "option", "|b#k*w|"))
                        + tag("OptionID", join(q, "optionIDs", "|")) + tag("OptionList", join(q, "optionList", "|"))
                        + "</Question>");
                main.add(v);
            }
            return ok("mainque", main);
        }));

        // The question-bank tab of a course: the user's totals over the course's questions, and
        // the exam template's modules (paper modules 5/6/11/293 in the paper grid).
        s.routes.put("/index/getBKWQuestionBankData", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            List<String> qids = Reports.qidsOfCourse(s, course);
            List<JsonObject> answers = s.find("answers", a -> r.uid().equals(str(a, "uid")) && qids.contains(str(a, "qid")));
            JsonObject exam = Routes.exam(s, r.get("categoryId"));
            JsonArray modules = new JsonArray();
            JsonArray papers = new JsonArray();
            for (JsonObject m : s.where("modules", "templateId", str(exam, "templateId"))) {
                (java.util.Arrays.asList("5", "6", "11", "293").contains(str(m, "module")) ? papers : modules).add(m);
            }
            JsonObject o = ok();
            o.addProperty("courseId", course);
            o.addProperty("accuracy", Reports.accuracy(Reports.stats(s, r.uid(), qids)));
            o.addProperty("totalNum", String.valueOf(answers.size()));
            o.addProperty("totalDay", String.valueOf(answers.stream().map(a -> DailyPractice.day(a.get("time").getAsLong())).distinct().count()));
            o.addProperty("shuatiTimeLength", String.valueOf(s.find("papers", p -> r.uid().equals(str(p, "uid"))
                    && course.equals(str(p, "courseId"))).stream().mapToLong(p -> p.get("wastetime").getAsLong()).sum()));
            o.add("moduleList", modules);
            o.add("authArray", papers);
            o.add("middleAdList", new JsonArray());
            return o;
        }));

        // The question-bank page of one course (tab 12): the user's totals and the exam template's
        // modules, each for this course.
        s.routes.put("/index/getModuleList", r -> withUser(r, u -> {
            String course = firstOf(r, "courseId", "courseid");
            List<String> qids = Reports.qidsOfCourse(s, course);
            List<JsonObject> answers = s.find("answers", a -> r.uid().equals(str(a, "uid")) && qids.contains(str(a, "qid")));
            JsonArray modules = new JsonArray();
            for (JsonObject m : s.where("modules", "templateId", str(Routes.exam(s, r.get("categoryId")), "templateId"))) {
                JsonObject v = m.deepCopy();
                v.addProperty("courseId", course);
                modules.add(v);
            }
            JsonObject o = ok("moduleList", modules);
            o.addProperty("shuatiCount", String.valueOf(answers.size()));
            o.addProperty("accury", Reports.accuracy(Reports.stats(s, r.uid(), qids)));
            o.addProperty("studyDay", String.valueOf(answers.stream().map(a -> DailyPractice.day(a.get("time").getAsLong())).distinct().count()));
            return o;
        }));

        // ---- ask a teacher ----
        s.routes.put("/study/isBuyCourse", r -> withUser(r, u -> {
            JsonObject o = ok();
            o.addProperty("isBuy", "2".equals(Shop.holding(s, r.uid(), "course:" + r.get("courseid"))) ? "1" : "0");
            return o;
        }));
        // A picture of a question or a live feedback, stored; its address goes with the text.
        s.routes.put("/study/uploadImg", r -> withUser(r, u -> {
            JsonObject o = ok("url", new JsonPrimitive(s.store(r.file)));
            o.addProperty("error", 0);
            return o;
        }));
        s.routes.put("/study/addQuestion", r -> withUser(r, u -> {
            if (r.get("content").trim().isEmpty()) {
                return err(40001, "请输入问题描述");
            }
            if (!"2".equals(Shop.holding(s, r.uid(), "course:" + r.get("courseid")))) {
                return err(40003, "您尚未购买，无法提问本课程内容");
            }
            JsonObject q = new JsonObject();
            q.addProperty("orderid", s.newId());
            q.addProperty("uid", r.uid());
            q.addProperty("categoryid", r.get("categoryid"));
            q.addProperty("courseid", r.get("courseid"));
            q.addProperty("problem_title", r.get("content"));
            q.addProperty("problem_description", r.get("content"));
            q.addProperty("problem_attachment", r.get("problem_attachment"));
            q.addProperty("addtime", time(s));
            q.addProperty("state", "1");
            q.addProperty("isRead", "1");
            q.addProperty("isDefault", "1"); // "0" only once a teacher's reply is there to show
            q.addProperty("reply_content", "");
            q.addProperty("workername", "");
            q.add("conversation", new JsonArray());
            s.coll("teacherQuestions").add(q);
            return ok();
        }));
        // state -1 (absent) lists all, 1 in progress, 4 completed.
        s.routes.put("/study/getQuestionList", r -> withUser(r, u -> {
            List<JsonObject> l = s.find("teacherQuestions", q -> r.uid().equals(str(q, "uid"))
                    && (r.get("courseid").isEmpty() || r.get("courseid").equals(str(q, "courseid")))
                    && (r.get("state").isEmpty() || r.get("state").equals(str(q, "state"))));
            int size = Math.max(1, r.num("pagesize", 10));
            JsonArray list = new JsonArray();
            for (JsonElement e : page(l, pageReq(r, size))) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.remove("conversation");
                list.add(v);
            }
            JsonObject o = ok("list", list);
            o.addProperty("pagecount", String.valueOf(Math.max(1, (l.size() + size - 1) / size)));
            return o;
        }));
        s.routes.put("/study/getQuestionListGroupbyCourse", r -> withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : s.find("courses", c -> true)) {
                JsonObject exam = Routes.exam(s, str(c, "examId"));
                if (!r.get("categoryid").isEmpty() && exam != null && !r.get("categoryid").equals(str(exam, "id"))) {
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty("courseid", str(c, "id"));
                v.addProperty("courseName", str(c, "title"));
                v.addProperty("isreadnum", "0");
                list.add(v);
            }
            JsonObject o = ok("list", list);
            o.addProperty("pagecount", "1");
            o.addProperty("recordcount", String.valueOf(list.size()));
            return o;
        }));
        s.routes.put("/study/addQuestionDetails", r -> withUser(r, u -> converse(s, r, "addDetails", "replyAttachment")));
        s.routes.put("/study/addConversation", r -> withUser(r, u -> converse(s, r, "content", "reply_attachment")));
        // The question (title), its replies and follow-ups (list), and the user's rating or complaint.
        s.routes.put("/study/getConversation", r -> withUser(r, u -> {
            JsonObject q = teacherQuestion(s, r);
            if (q == null) {
                return err(40004, "提问不存在");
            }
            q.addProperty("isRead", "1"); // opened: its reply is read
            JsonObject title = new JsonObject();
            title.addProperty("userid", r.uid());
            title.addProperty("username", str(u, "nickName"));
            for (String k : new String[]{"problem_description", "problem_attachment", "addtime", "state"}) {
                title.addProperty(k, str(q, k));
            }
            JsonArray titles = new JsonArray();
            titles.add(title);
            JsonObject o = ok("title", titles);
            o.add("list", q.get("conversation"));
            JsonObject complaint = s.find("complaints", c -> str(q, "orderid").equals(str(c, "orderid"))).stream().findFirst().orElse(null);
            if (q.has("starrank") || complaint != null) {
                JsonObject c = new JsonObject();
                c.addProperty("starrank", q.has("starrank") ? str(q, "starrank") : "0");
                c.addProperty("judge", str(q, "judge"));
                c.addProperty("content", str(complaint, "content"));
                c.addProperty("complainttime", q.has("starrank") ? str(q, "judgetime") : str(complaint, "time"));
                o.add("complaint", c);
            }
            return o;
        }));
        s.routes.put("/study/addjudge", r -> withUser(r, u -> {
            JsonObject q = teacherQuestion(s, r);
            if (q == null) {
                return err(40004, "提问不存在");
            }
            q.addProperty("starrank", String.valueOf((int) Float.parseFloat(r.get("starrank"))));
            q.addProperty("judge", r.get("judge"));
            q.addProperty("judgetime", time(s));
            q.addProperty("state", "5");
            return ok();
        }));
        // state 1 marks the question solved (completed, 4), 0 closes it (also 4).
        s.routes.put("/study/modifyConversationState", r -> withUser(r, u -> {
            JsonObject q = teacherQuestion(s, r);
            if (q == null) {
                return err(40004, "提问不存在");
            }
            q.addProperty("state", "4");
            return ok();
        }));
        s.routes.put("/study/addcomplaint", r -> withUser(r, u -> {
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.uid());
            c.addProperty("orderid", r.get("orderid"));
            c.addProperty("content", r.get("content"));
            c.addProperty("time", time(s));
            s.coll("complaints").add(c);
            return ok();
        }));

        // ---- wrong questions and favourites, grouped by unit ----
        s.routes.put("/myStudyCenter/findWrongUnitList", r -> withUser(r, u -> units(s, r, true)));
        s.routes.put("/myStudyCenter/findCollectUnitList", r -> withUser(r, u -> units(s, r, false)));
        s.routes.put("/study/studyhistory", r -> withUser(r, u -> {
            String state = r.get("state").isEmpty() ? "2" : r.get("state");
            List<JsonObject> l = s.find("papers", p -> r.uid().equals(str(p, "uid")) && state.equals(str(p, "state"))
                    && (r.get("courseid").isEmpty() || r.get("courseid").equals(str(p, "courseId"))));
            JsonArray list = new JsonArray();
            for (JsonElement e : page(l, pageReq(r, Math.max(1, r.num("pagesize", 10))))) {
                JsonObject p = e.getAsJsonObject();
                JsonObject unit = s.one("units", "unitid", str(p, "unitid"));
                JsonObject v = new JsonObject();
                v.addProperty("paperid", str(p, "paperid"));
                v.addProperty("unitid", str(p, "unitid"));
                v.addProperty("courseid", str(p, "courseId"));
                v.addProperty("type", str(p, "learnType").isEmpty() ? "31" : str(p, "learnType"));
                v.addProperty("typename", str(unit, "title"));
                v.addProperty("title", str(unit, "title"));
                list.add(v);
            }
            JsonObject o = ok("list", list);
            o.addProperty("count", l.size());
            return o;
        }));
    }

    /** Units of the course that hold wrong (or favourite) questions of the user, with counts. */
    static JsonObject units(BackendServer s, BackendServer.Req r, boolean wrong) {
        String courses = firstOf(r, "courseids", "courseid", "courseId");
        JsonArray list = new JsonArray();
        for (JsonObject unit : s.find("units", x -> courses.isEmpty() || (',' + courses + ',').contains(',' + str(x, "courseId") + ','))) {
            long n = s.where("questions", "unitId", str(unit, "unitid")).stream().filter(q -> wrong
                    ? !s.find("answers", a -> r.uid().equals(str(a, "uid")) && str(q, "qid").equals(str(a, "qid"))
                    && a.get("isright").getAsInt() == 0).isEmpty()
                    : !s.find("questionFavourites", f -> r.uid().equals(str(f, "uid")) && str(q, "qid").equals(str(f, "qid"))).isEmpty())
                    .count();
            if (n > 0) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(unit, "unitid"));
                v.addProperty("unitid", str(unit, "unitid"));
                v.addProperty("unitId", str(unit, "unitid"));
                v.addProperty("title", str(unit, "title"));
                v.addProperty("courseId", str(unit, "courseId"));
                v.addProperty("count", n);
                v.addProperty("quecount", String.valueOf(n));
                list.add(v);
            }
        }
        return ok("list", list);
    }

    static JsonObject converse(BackendServer s, BackendServer.Req r, String textKey, String attachmentKey) {
        JsonObject q = teacherQuestion(s, r);
        if (q == null) {
            return err(40004, "提问不存在");
        }
        if (r.get(textKey).trim().isEmpty()) {
            return err(40001, "请输入内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("reply_content", r.get(textKey));
        c.addProperty("reply_attachment", r.get(attachmentKey));
        c.addProperty("addtime", time(s));
        c.addProperty("workerid", "0"); // the asker's own follow-up
        q.getAsJsonArray("conversation").add(c);
        q.addProperty("state", "1");
        return ok();
    }

    static JsonObject teacherQuestion(BackendServer s, BackendServer.Req r) {
        return s.find("teacherQuestions", q -> r.uid().equals(str(q, "uid")) && firstOf(r, "orderid", "questionid").equals(str(q, "orderid")))
                .stream().findFirst().orElse(null);
    }

    /** The request with its pageindex/pagesize under the names page() reads. */
    static BackendServer.Req pageReq(BackendServer.Req r, int size) {
        BackendServer.Req p = new BackendServer.Req(r.path);
        p.p.put("pageIndex", firstOf(r, "pageindex", "pagecurrent"));
        p.p.put("pageSize", String.valueOf(size));
        return p;
    }

    static String time(BackendServer s) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()));
    }

    static String join(JsonObject q, String key, String sep) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : q.getAsJsonArray(key)) {
            sb.append(sb.length() == 0 ? "" : sep).append(e.getAsString());
        }
        return sb.toString();
    }

    static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
