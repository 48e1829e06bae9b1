/*
 * Wraps a list of modules, each with an id, a module name and a description, all as read-only
 * strings.
 */
package com.prisavan.bean;

import java.util.List;

public class TestBaseData {
    /**
     * Null until filled from outside; nothing in the class assigns it.
     */
    private List<ModuleListsBean> moduleLists;

    public List<ModuleListsBean> getModuleLists() {
        return moduleLists;
    }

    public static class ModuleListsBean {
        private String descriptions;
        private String id;
        private String module;

        public String getDescriptions() {
            return descriptions;
        }

        public String getId() {
            return id;
        }

        public String getModule() {
            return module;
        }
    }
}
