/*
 * Read-only record of icon, imgUrl, module, title, an isActivity string and a nested
 * ViewPagerBanner.PushBean; getPush returns that same object, so changes made through it show here
 * too.
 */
package com.prisavan.bean;

public class Model {
    private String icon;
    private String imgUrl;
    private String isActivity;
    private String module;
    private ViewPagerBanner.PushBean push;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getModule() {
        return module;
    }

    public ViewPagerBanner.PushBean getPush() {
        return push;
    }

    public String getTitle() {
        return title;
    }
}
