/*
 * Membership centre page data. The outer class carries prices, an end time, two string flags and
 * two lists. The outer list holds ListBean sections, and each section has its own moduleList of
 * ModuleListBeanX entries. The outer moduleList is a separate list of ModuleListBean. Only
 * costPrice and price can be changed after loading. Only the nested ModuleListBean implements
 * Serializable, while the outer class and ListBean do not.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VipCentreAllData {
    private String costPrice;
    private String endTime;
    /**
     * Kept as a string, like isBuy, so any check on it is a text comparison.
     */
    private String isActivity;
    private String isBuy;
    /**
     * Sections of the page; each one carries its own module list of a different type from
     * moduleList below.
     */
    private List<ListBean> list;
    /**
     * Its element type is ModuleListBean, not ModuleListBeanX; the two hold different fields.
     */
    private List<ModuleListBean> moduleList;
    private String price;

    public String getCostPrice() {
        return costPrice;
    }

    /**
     * Together with setPrice, the only way this class offers to change a value.
     */
    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * One section with a title, a type and an inner module list, plus mini origin id and mini page
     * strings; all read-only.
     */
    public static class ListBean {
        private String miniOriginId;
        private String miniPage;
        /**
         * Shares its name with the outer moduleList but holds ModuleListBeanX entries.
         */
        private List<ModuleListBeanX> moduleList;
        private String title;
        private String type;

        public String getMiniOriginId() {
            return miniOriginId;
        }

        public String getMiniPage() {
            return miniPage;
        }

        public List<ModuleListBeanX> getModuleList() {
            return moduleList;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        /**
         * Entry of a section: counts such as buyNum and joinNum and flags such as isUpdate are all
         * strings, so numeric use requires parsing by the caller.
         */
        public static class ModuleListBeanX {
            private String buyNum;
            private String cover;
            private String grade;
            private String isToDaySign;
            private String isUpdate;
            private String joinNum;
            private String memberSysId;
            private String miniPage;
            private String module;
            private String title;
            private String videoSource;

            public String getBuyNum() {
                return buyNum;
            }

            public String getCover() {
                return cover;
            }

            public String getGrade() {
                return grade;
            }

            public String getIsToDaySign() {
                return isToDaySign;
            }

            public String getIsUpdate() {
                return isUpdate;
            }

            public String getJoinNum() {
                return joinNum;
            }

            public String getMemberSysId() {
                return memberSysId;
            }

            public String getMiniPage() {
                return miniPage;
            }

            public String getModule() {
                return module;
            }

            public String getTitle() {
                return title;
            }

            public String getVideoSource() {
                return videoSource;
            }
        }
    }

    /**
     * Implements Serializable, unlike the outer class, so single modules can be serialized on
     * their own.
     */
    public static class ModuleListBean implements Serializable {
        private String describe;
        private String icon;
        private String title;

        public String getDescribe() {
            return describe;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
