/*
 * Read-only record of a course entry: id, icon, title, module, the strings isBuy, isUpdate and
 * restDay, and a nested ViewPagerBanner.PushBean. restDay is text, so using it as a day count
 * needs parsing, for example "7" becomes 7 through Integer.parseInt.
 */
package com.prisavan.bean;

public class MyCourseNewModel {
    private String courseId;
    private String icon;
    private String isBuy;
    private String isUpdate;
    private String module;
    private ViewPagerBanner.PushBean push;
    private String restDay;
    private String title;

    public String getCourseId() {
        return courseId;
    }

    public String getIcon() {
        return icon;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getModule() {
        return module;
    }

    public ViewPagerBanner.PushBean getPush() {
        return push;
    }

    public String getRestDay() {
        return restDay;
    }

    public String getTitle() {
        return title;
    }
}
