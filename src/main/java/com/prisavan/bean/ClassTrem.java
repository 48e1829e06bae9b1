package com.prisavan.bean;

import java.util.List;

/**
 * A list of entries, each with grade, module, term and title strings.
 */
public class ClassTrem {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String grade;
        private String module;
        private String term;
        private String title;

        public String getGrade() {
            return grade;
        }

        public String getModule() {
            return module;
        }

        public String getTerm() {
            return term;
        }

        /**
         * term is the only field with a setter, so it can be changed after filling while grade,
         * module and title stay as read.
         */
        public void setTerm(String term) {
            this.term = term;
        }

        public String getTitle() {
            return title;
        }
    }
}
