/*
 * Wraps a list of teacher reviews; each ListBean holds a reviewer nickname and icon, an add time,
 * the advice text and an int xing.
 */
package com.prisavan.bean;

import java.util.List;

public class TeacherDetailsData {
    /**
     * Null until filled from outside.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String addtime;
        private String advise;
        private String icon;
        private String usernick;
        /**
         * An int, so an absent value reads as 0.
         */
        private int xing;

        public String getAddtime() {
            return addtime;
        }

        public String getAdvise() {
            return advise;
        }

        public String getIcon() {
            return icon;
        }

        public String getUsernick() {
            return usernick;
        }

        public int getXing() {
            return xing;
        }
    }
}
