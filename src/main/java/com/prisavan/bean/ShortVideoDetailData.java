/*
 * Wraps the detail of one short video in a Data object holding flow, times, level names, title,
 * summary, key id, graphic and url, all as strings. Everything is read-only here.
 */
package com.prisavan.bean;

public class ShortVideoDetailData {
    /**
     * Null when nothing was written, so reach the fields through getData() only after a null
     * check.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A static nested class, so it can be created without a surrounding ShortVideoDetailData.
     */
    public static class Data {
        private String advoFlow;
        private String advoCaTime;
        private String twoLevelName;
        private String typelevelname;
        private String advoTitle;
        private String advoSummary;
        private String advoKeyid;
        private String advoGraphic;
        private String advoUrl;

        public String getAdvoFlow() {
            return advoFlow;
        }

        public String getAdvoCaTime() {
            return advoCaTime;
        }

        public String getTwoLevelName() {
            return twoLevelName;
        }

        public String getTypelevelname() {
            return typelevelname;
        }

        public String getAdvoTitle() {
            return advoTitle;
        }

        public String getAdvoSummary() {
            return advoSummary;
        }

        public String getAdvoKeyid() {
            return advoKeyid;
        }

        public String getAdvoGraphic() {
            return advoGraphic;
        }

        public String getAdvoUrl() {
            return advoUrl;
        }
    }
}
