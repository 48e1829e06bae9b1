/*
 * Holds one page of Details entries with pagecount kept as a string; each entry has a title,
 * cover, channel number, module, addtime and duration, all strings.
 */
package com.prisavan.bean;

import java.util.List;

public class LiveOrVodListData {
    private List<Details> list;
    private String pagecount;

    public List<Details> getList() {
        return list;
    }

    /**
     * pagecount must be parsed before it is compared with a page number, for example
     * Integer.parseInt on "3" gives 3; it is null if never assigned.
     */
    public String getPagecount() {
        return pagecount;
    }

    public static class Details {
        private String addtime;
        private String channelnumber;
        private String coverurl;
        private String duration;
        private String module;
        private String title;

        public String getAddtime() {
            return addtime;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public String getDuration() {
            return duration;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }
    }
}
