/*
 * Models study home-page statistics (favourites count, attempted total, accuracy, a sign-in status
 * string, and an error code and message) plus a list of module entries. The count, total and
 * accuracy getters normalise as they read: a null or empty value becomes "0" and is written back
 * into the field, and accuracy also loses a trailing percent sign, so a second call returns what
 * the first did. Both the outer type and the nested module type implement Serializable.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学习首页 科目类别消息
 */

public class StudyModuleMsg implements Serializable {
    /**
     * count : 收藏数量
     * total : 做题总数
     * accuracy : 正确率
     * moduleList : []
     * errcode;
     * errmsg;
     * isSign //是否签到
     */
    private String isSign;
    private String count;
    private String total;
    private String accuracy;
    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Starts as an empty ArrayList, so getModuleList is non-null unless setModuleList is given
     * null.
     */
    private List<Module> moduleList = new ArrayList<>();

    public String getAccuracy() {
        if (TextUtils.isEmpty(accuracy))
            accuracy = "0";
        else if (accuracy.endsWith("%")) {
            // Strips exactly one trailing percent sign: "85%" becomes "85" and is stored, while
            // "85" is returned unchanged.
            accuracy = accuracy.substring(0, accuracy.length() - 1);
        }
        return accuracy;
    }

    public String getCount() {
        // Null or zero-length counts become "0" and are saved, so getCount never returns null or
        // an empty string.
        if (TextUtils.isEmpty(count))
            count = "0";
        return count;
    }

    public List<Module> getModuleList() {
        return moduleList;
    }

    public String getTotal() {
        if (TextUtils.isEmpty(total))
            total = "0";
        return total;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Replaces the list outright; passing null undoes the empty-list default.
     */
    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * 签到状态：0：未补签，1：已签到，2：已补签，显示补签图标； 3.显示卡片链接图标
     */
    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public static class Module implements Serializable {
        /**
         * icon :
         * id :
         * isActivity :
         * module :
         * sort :
         * title :
         */

        private String icon;
        private String id;
        private String isActivity;
        private String module;
        private String sort;
        private String title;
        private String moduleType;//小程序广告显示标识

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getModule() {
            return module;
        }

        public String getModuleType() {
            return moduleType;
        }

        public String getSort() {
            // An empty sort becomes "0" and is stored, so a caller that parses it as a number does
            // not meet null or an empty string.
            if (TextUtils.isEmpty(sort))
                sort = "0";
            return sort;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTitle(String title) {
            this.title = title;
        }


    }
}
