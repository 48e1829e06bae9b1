/*
 * Holds a course's banzhuren display data (label title, description, QR code URL and title, and
 * the Banzhurenwx value) alongside a gzh QR code and title and three string flags. Nothing is
 * derived or validated: each getter returns exactly what its setter stored, null until set. The
 * flags are strings, so callers compare them as text, for example against "1", rather than as
 * numbers.
 */
package com.prisavan.bean;

/**
 * 我的班主任信息
 */

public class TeacherQrcode {
    /**
     * The only field whose name starts in uppercase; its setter assigns it without this. because
     * the lowercase parameter name does not shadow it.
     */
    private String Banzhurenwx;
    private String courseId;
    /**
     * Flag texts follow the trailing comments; any value other than the listed digits passes
     * through unchanged.
     */
    private String isBuy;//是否购买:0否1是
    private String isShowBanzhuren;//是否显示群聊弹窗:0否1是
    private String showBanzhurenType;//是否显示班主任:0否1显示0或1
    private String banzhurenLabelTitle;//Tab标题
    private String banzhurenDescribe;//描述
    private String banzhurenQrcodeUrl;//班主任微信二维码
    private String banzhurenQrcodeTitle;//二维码名称
    private String gzhQrCode;
    private String gzhTitle;


    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return Banzhurenwx;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getGzhQrCode() {
        return gzhQrCode;
    }

    public String getGzhTitle() {
        return gzhTitle;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public String getShowBanzhurenType() {
        return showBanzhurenType;
    }

    public void setBanzhurenDescribe(String banzhurenDescribe) {
        this.banzhurenDescribe = banzhurenDescribe;
    }

    public void setBanzhurenLabelTitle(String banzhurenLabelTitle) {
        this.banzhurenLabelTitle = banzhurenLabelTitle;
    }

    public void setBanzhurenQrcodeTitle(String banzhurenQrcodeTitle) {
        this.banzhurenQrcodeTitle = banzhurenQrcodeTitle;
    }

    public void setBanzhurenQrcodeUrl(String banzhurenQrcodeUrl) {
        this.banzhurenQrcodeUrl = banzhurenQrcodeUrl;
    }

    public void setBanzhurenwx(String banzhurenwx) {
        Banzhurenwx = banzhurenwx;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setGzhQrCode(String gzhQrCode) {
        this.gzhQrCode = gzhQrCode;
    }

    public void setGzhTitle(String gzhTitle) {
        this.gzhTitle = gzhTitle;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsShowBanzhuren(String isShowBanzhuren) {
        this.isShowBanzhuren = isShowBanzhuren;
    }

    public void setShowBanzhurenType(String showBanzhurenType) {
        this.showBanzhurenType = showBanzhurenType;
    }

}
