package com.prisavan.bean;

import java.util.List;

/**
 * Models a course outline in three levels. The top level holds grade, a share flag, a member id
 * and total and watched time lengths; its list holds chapters (ListBean), each chapter holds
 * sections (OnelistBean), and each section may hold lessons (TwolistBean). Only a few flags can
 * change after filling: isshare at the top, isdownall on chapters and sections, and chechk on
 * sections. A flag set at one level is not copied to any other, so marking a chapter fully
 * downloaded leaves its sections' isdownall untouched.
 */
public class ChaptersAndLessons {
    private String grade;
    private String isshare;
    private List<ListBean> list;
    private String memberSysId;
    private String totalTimeLength;
    private String totalWatchTimeLength;

    public String getGrade() {
        return grade;
    }

    /**
     * isshare has a setter but no getter, so a value written here cannot be read back through this
     * class.
     */
    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    /**
     * Both time lengths are strings. Working out watched progress, such as 30 of 120 giving 25
     * percent, needs the caller to parse both and guard against a zero total.
     */
    public String getTotalTimeLength() {
        return totalTimeLength;
    }

    public String getTotalWatchTimeLength() {
        return totalWatchTimeLength;
    }

    public static class ListBean {
        private boolean isdownall;
        private String jindu;
        private String one;
        private List<OnelistBean> onelist;

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        /**
         * jindu is returned as filled; no progress is computed from the sections here.
         */
        public String getJindu() {
            return jindu;
        }

        public String getOne() {
            return one;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        /**
         * A section has its own vid, isbuy, isfree and kejian_size next to twolist. twolist may be
         * null, so code walking lessons needs a null check.
         */
        public static class OnelistBean {
            private boolean chechk;
            private String isbuy;
            private boolean isdownall;
            private String isfree;
            private String kejian_size;
            private String title;
            private String two;
            private List<TwolistBean> twolist;
            private String vid;

            /**
             * chechk defaults to false and changes only through setChechk.
             */
            public boolean isChechk() {
                return chechk;
            }

            public void setChechk(boolean chechk) {
                this.chechk = chechk;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            public String getIsfree() {
                return isfree;
            }

            public String getKejian_size() {
                return kejian_size;
            }

            public String getTitle() {
                return title;
            }

            public String getTwo() {
                return two;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            public String getVid() {
                return vid;
            }

            /**
             * A lesson is read-only. Unlike a section, it also has video_size, and all sizes are
             * strings for callers to parse.
             */
            public static class TwolistBean {
                private String isbuy;
                private String isfree;
                private String kejian_size;
                private String title;
                private String vid;
                private String video_size;

                public String getIsbuy() {
                    return isbuy;
                }

                public String getIsfree() {
                    return isfree;
                }

                public String getKejian_size() {
                    return kejian_size;
                }

                public String getTitle() {
                    return title;
                }

                public String getVid() {
                    return vid;
                }

                public String getVideo_size() {
                    return video_size;
                }
            }
        }
    }
}
