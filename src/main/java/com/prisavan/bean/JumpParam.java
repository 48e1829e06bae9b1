package com.prisavan.bean;

public class JumpParam {
    private String anyPage;
    private String categoryId;
    private String channelNumber;
    private String commodityId;
    private String courseId;
    private boolean emptyLink;
    private boolean emptyModuleId;
    private String grade;
    private String gtPush;
    private String link;
    private String minProgramPath;
    private String moduleId;
    private String noticeId;
    private String pageId;
    private String taskId;
    private String title;
    private String transmissionContent;
    private String useBrowser;
    private boolean userBrowSer;
    private String videoId;

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isEmptyLink() {
        return emptyLink;
    }

    public boolean isEmptyModuleId() {
        return emptyModuleId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGtPush(String gtPush) {
        this.gtPush = gtPush;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMinProgramPath() {
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getTransmissionContent() {
        return transmissionContent;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    public boolean isUserBrowSer() {
        return userBrowSer;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
