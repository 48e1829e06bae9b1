/*
 * Read-only membership detail data: a purchase flag kept as a string and a list of privilege
 * modules. Each module has a cover, an icon, a one-sentence introduction, a content text and a
 * title.
 */
package com.prisavan.bean;

import java.util.List;

public class VipCentreDetailsData {
    private String isBuy;
    private List<ModuleListBean> moduleList;

    public String getIsBuy() {
        return isBuy;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    /**
     * Separate from the ModuleListBean types in VipBenefitsBean and VipCentreAllData, though it
     * shares their name; imports must pick the right one.
     */
    public static class ModuleListBean {
        private String cover;
        private String icon;
        private String oneSentenceIntroduction;
        private String privilegeContent;
        private String title;

        public String getCover() {
            return cover;
        }

        public String getIcon() {
            return icon;
        }

        public String getOneSentenceIntroduction() {
            return oneSentenceIntroduction;
        }

        public String getPrivilegeContent() {
            return privilegeContent;
        }

        public String getTitle() {
            return title;
        }
    }
}
