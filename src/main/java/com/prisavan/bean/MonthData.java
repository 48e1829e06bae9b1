/*
 * Holds a list of ListBean rows, each with a paper id, title, accuracy, start and end times, and a
 * state given twice: as the int state and as the string statename.
 */
package com.prisavan.bean;

import java.util.List;

public class MonthData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String accuracy;
        private String endtime;
        private String paperid;
        private String starttime;
        /**
         * state defaults to 0 when never set, and nothing here keeps it consistent with statename.
         */
        private int state;
        private String statename;
        private String title;

        public String getAccuracy() {
            return accuracy;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getPaperid() {
            return paperid;
        }

        public String getStarttime() {
            return starttime;
        }

        public int getState() {
            return state;
        }

        public String getStatename() {
            return statename;
        }

        public String getTitle() {
            return title;
        }
    }
}
