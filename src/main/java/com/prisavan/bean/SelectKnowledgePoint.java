/*
 * Groups video entries into three lists under a Data wrapper: weekVideo, lastWeekVideo and
 * twoWeekAgoVideo. The three element classes declare the same four string fields, cover, examName,
 * id and title, but they are distinct types. An entry from one list therefore cannot be passed
 * where another's type is expected without copying. Everything is read-only here, and any level
 * may be null.
 */
package com.prisavan.bean;

import java.util.List;

public class SelectKnowledgePoint {
    /**
     * Null when nothing was written, so getData().getWeekVideo() needs a null check at both steps.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LastWeekVideo> lastWeekVideo;
        private List<TwoWeekAgoVideo> twoWeekAgoVideo;
        private List<WeekVideo> weekVideo;

        public List<LastWeekVideo> getLastWeekVideo() {
            return lastWeekVideo;
        }

        public List<TwoWeekAgoVideo> getTwoWeekAgoVideo() {
            return twoWeekAgoVideo;
        }

        public List<WeekVideo> getWeekVideo() {
            return weekVideo;
        }

        /**
         * Same shape as TwoWeekAgoVideo and WeekVideo; a field added to one is not seen in the
         * others.
         */
        public static class LastWeekVideo {
            private String cover;
            private String examName;
            private String id;
            private String title;

            public String getCover() {
                return cover;
            }

            public String getExamName() {
                return examName;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }

        /**
         * A separate type from LastWeekVideo despite identical fields.
         */
        public static class TwoWeekAgoVideo {
            private String cover;
            private String examName;
            private String id;
            private String title;

            public String getCover() {
                return cover;
            }

            public String getExamName() {
                return examName;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class WeekVideo {
            private String cover;
            private String examName;
            private String id;
            private String title;

            public String getCover() {
                return cover;
            }

            public String getExamName() {
                return examName;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
