/*
 * Holds one question bank page's data: summary text (accuracy, totals, time length), a courseId
 * and three lists, authArray, middleAdList and moduleList. AuthArrayBean and ModuleListBean have
 * the same three fields (icon, module, title) but are separate types, so one cannot be passed
 * where the other is expected. Each MiddleAdListBean carries a PushBean with many target fields,
 * such as jumpUrl, isUrl, type and several ids. All values are read through getters; nothing in
 * this class sets or checks them.
 */
package com.prisavan.bean;

import java.util.List;

public class FragmentQuestionBankData {
    private String accuracy;
    /**
     * Each list is null until assigned, and its getter returns the list itself rather than a copy.
     */
    private List<AuthArrayBean> authArray;
    private String courseId;
    private List<MiddleAdListBean> middleAdList;
    private List<ModuleListBean> moduleList;
    /**
     * The summary values are text, so any numeric use needs parsing and must handle null.
     */
    private String shuatiTimeLength;
    private String totalDay;
    private String totalNum;

    public String getAccuracy() {
        return accuracy;
    }

    public List<AuthArrayBean> getAuthArray() {
        return authArray;
    }

    public String getCourseId() {
        return courseId;
    }

    public List<MiddleAdListBean> getMiddleAdList() {
        return middleAdList;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getShuatiTimeLength() {
        return shuatiTimeLength;
    }

    public String getTotalDay() {
        return totalDay;
    }

    public String getTotalNum() {
        return totalNum;
    }

    /**
     * This entry has the same shape as ModuleListBean but is a separate type, so changing one
     * class does not change the other.
     */
    public static class AuthArrayBean {
        private String icon;
        private String module;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class MiddleAdListBean {
        private String id;
        private String imgUrl;
        private String position;
        /**
         * The push target stays null unless assigned, so callers must check it before reading its
         * fields.
         */
        private PushBean push;
        private String title;

        public String getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPosition() {
            return position;
        }

        public PushBean getPush() {
            return push;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Every field here is a String, isUrl included, so a flag test is a text comparison. Any
         * of the fields may be null.
         */
        public static class PushBean {
            private String anyPage;
            private String body;
            private String categoryId;
            private String commodityId;
            private String couponsActivityId;
            private String courseId;
            /**
             * This flag is text, so testing it means comparing strings, and a null value has to be
             * allowed for.
             */
            private String isUrl;
            private String jumpUrl;
            private String knot;
            private String moduleId;
            private String shortTitle;
            private String smallProgramAppId;
            private String specifiedPageId;
            private String specifiedPageTitle;
            private String taskId;
            private String type;
            private String videoId;

            public String getAnyPage() {
                return anyPage;
            }

            public String getBody() {
                return body;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public String getCommodityId() {
                return commodityId;
            }

            public String getCouponsActivityId() {
                return couponsActivityId;
            }

            public String getCourseId() {
                return courseId;
            }

            public String getIsUrl() {
                return isUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getKnot() {
                return knot;
            }

            public String getModuleId() {
                return moduleId;
            }

            public String getShortTitle() {
                return shortTitle;
            }

            public String getSmallProgramAppId() {
                return smallProgramAppId;
            }

            public String getSpecifiedPageId() {
                return specifiedPageId;
            }

            public String getSpecifiedPageTitle() {
                return specifiedPageTitle;
            }

            public String getTaskId() {
                return taskId;
            }

            public String getType() {
                return type;
            }

            public String getVideoId() {
                return videoId;
            }
        }
    }

    /**
     * This has the same three fields as AuthArrayBean, but the two types are unrelated and cannot
     * be used in place of each other.
     */
    public static class ModuleListBean {
        private String icon;
        private String module;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }
    }
}
