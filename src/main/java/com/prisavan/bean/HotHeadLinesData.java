/*
 * Wraps a count with a list of HotHeadList entries, each an article summary whose fields,
 * including visitnum and insertdate, are kept as raw strings. Nothing here assigns the fields, so
 * they keep their defaults unless written from outside.
 */
package com.prisavan.bean;

import java.util.List;

public class HotHeadLinesData {
    /**
     * Nothing in the code ties count to list: it is whatever was stored, may differ from
     * list.size(), and reads 0 when never set.
     */
    private int count;
    private List<HotHeadList> list;

    public int getCount() {
        return count;
    }

    public List<HotHeadList> getList() {
        return list;
    }

    public static class HotHeadList {
        private String articlecontent;
        private String headimg;
        private String id;
        private String insertdate;
        private String title;
        private String typelevel3id;
        private String typelevel3name;
        private String typelevel3urlname;
        private String username;
        private String visitnum;

        public String getArticlecontent() {
            return articlecontent;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getId() {
            return id;
        }

        public String getInsertdate() {
            return insertdate;
        }

        public String getTitle() {
            return title;
        }

        public String getTypelevel3id() {
            return typelevel3id;
        }

        public String getTypelevel3name() {
            return typelevel3name;
        }

        public String getTypelevel3urlname() {
            return typelevel3urlname;
        }

        public String getUsername() {
            return username;
        }

        public String getVisitnum() {
            return visitnum;
        }
    }
}
