/*
 * Read-only membership benefit data: a contains text, a member system id, a price string and a
 * list of modules. Each module is a nested ModuleListBean with an icon and a title.
 */
package com.prisavan.bean;

import java.util.List;

public class VipBenefitsBean {
    private String contains;
    private String memberSysId;
    /**
     * May be null when no list was supplied, as nothing here creates it.
     */
    private List<ModuleListBean> moduleList;
    private String price;

    public String getContains() {
        return contains;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getPrice() {
        return price;
    }

    public static class ModuleListBean {
        private String icon;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }
}
