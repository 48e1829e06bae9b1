/*
 * Holds a top-level limitedTime and titled groups of videos, where each video has an id, a title
 * and its own optional limit. The outer limit is a primitive long that reads 0 when unset. Each
 * Video keeps a boxed Long instead, so it can be null to mean no limit.
 */
package com.prisavan.bean;

import java.util.List;

public class FreeVideo {
    private long limitedTime;
    private List<ListBean> list;

    public long getLimitedTime() {
        return limitedTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<Video> videoList) {
            this.videoList = videoList;
        }

        public static class Video {
            private String id;
            private Long limitedTime;
            private String title;

            public String getId() {
                return id;
            }

            /**
             * This returns null when there is no limit, so unboxing the result into a long without
             * a null check throws NullPointerException.
             */
            public Long getLimitedTime() {
                return limitedTime;
            }

            public String getTitle() {
                return title;
            }

            /**
             * Takes the trial length as text; text that is not a whole number leaves no limit (null).
             */
            public void setLimitedTime(String limitedTime) {
                // For example, "300" gives 300, while "-5", "1.5" or "" give null. A digit string
                // beyond the range of long passes the pattern, but Long.valueOf then throws
                // NumberFormatException.
                this.limitedTime = limitedTime != null && limitedTime.matches("\\d+") ? Long.valueOf(limitedTime) : null;
            }
        }
    }
}
