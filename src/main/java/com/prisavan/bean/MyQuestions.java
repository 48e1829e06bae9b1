/*
 * Holds one page of ListBean rows together with a pagecount string. Each row records a question
 * with its title, description, reply, time added, order, course and category ids, and status
 * strings. Only workername can be changed after creation.
 */
package com.prisavan.bean;

import java.util.List;

public class MyQuestions {
    private List<ListBean> list;
    /**
     * Kept as text, so it must be parsed, for example Integer.parseInt("2") gives 2, before any
     * page arithmetic.
     */
    private String pagecount;

    public List<ListBean> getList() {
        return list;
    }

    public String getPagecount() {
        return pagecount;
    }

    /**
     * Each row is read-only except workername, which a caller can replace in place; isRead,
     * isDefault and state are strings, so checks on them use equals.
     */
    public static class ListBean {
        private String addtime;
        private String categoryid;
        private String courseid;
        private String isDefault;
        private String isRead;
        private String orderid;
        private String problem_description;
        private String problem_title;
        private String reply_content;
        private String state;
        private String workername;

        public String getAddtime() {
            return addtime;
        }

        public String getCategoryid() {
            return categoryid;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getIsRead() {
            return isRead;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getProblem_description() {
            return problem_description;
        }

        public String getProblem_title() {
            return problem_title;
        }

        public String getReply_content() {
            return reply_content;
        }

        public String getState() {
            return state;
        }

        public String getWorkername() {
            return workername;
        }

        public void setWorkername(String workername) {
            this.workername = workername;
        }
    }
}
