/*
 * Read-only list of entries with an id, a question count and a title. The count is kept as a
 * string.
 */
package com.prisavan.bean;

import java.util.List;

public class WrongOrCollectListData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String quecount;
        private String title;

        public String getId() {
            return id;
        }

        public String getQuecount() {
            return quecount;
        }

        public String getTitle() {
            return title;
        }
    }
}
