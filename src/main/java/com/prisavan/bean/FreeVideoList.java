/*
 * Holds a list of free video entries, each with cover, grad, termid, title and watchedTimes as
 * text read through getters.
 */
package com.prisavan.bean;

import java.util.List;

public class FreeVideoList {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String cover;
        private String grad;
        private String termid;
        private String title;
        /**
         * watchedTimes is text, so a count has to be parsed before it can be compared.
         */
        private String watchedTimes;

        public String getCover() {
            return cover;
        }

        public String getGrad() {
            return grad;
        }

        public String getTermid() {
            return termid;
        }

        public String getTitle() {
            return title;
        }

        public String getWatchedTimes() {
            return watchedTimes;
        }
    }
}
