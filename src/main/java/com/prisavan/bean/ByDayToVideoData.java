package com.prisavan.bean;

import java.util.List;

/**
 * Wraps a list of video entries, each with a key id, photo, title, a folw string and an int time.
 * The outer list is null unless filled.
 */
public class ByDayToVideoData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String folw;
        private String keyId;
        private String photo;
        private int time;
        private String title;

        public String getFolw() {
            return folw;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getPhoto() {
            return photo;
        }

        /**
         * A missing time reads as 0, which callers cannot tell apart from a real zero.
         */
        public int getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }
    }
}
