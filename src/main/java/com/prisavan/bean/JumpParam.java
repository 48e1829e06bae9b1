/*
 * Holds where a tap should lead as plain strings, filled through setters, from a push payload, or
 * from a banner. setGtPush is the one reader of a payload: it parses it with Gson and passes each
 * known key through value. A key that is absent, null, not a primitive or empty keeps the field's
 * earlier value, so several sources can be layered on one object. The banner constructor reads the
 * banner's push first, then lays the banner's link over it and takes the banner's title only when
 * the payload gave none.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Where a tap on a banner, an ad or a push message leads: read by JumpUtil.jump.
 */
public class JumpParam {
    private String pageId;
    private String moduleId;
    private String link;
    private String title;
    private String useBrowser;
    private String noticeId;
    private String commodityId;
    private String videoId;
    private String courseId;
    private String categoryId;
    private String channelNumber;
    private String smallProgramAppId;
    private String anyPage;
    private String minProgramPath;
    /**
     * The raw payload as given, kept even when it can't be parsed or isn't a JSON object.
     */
    private String transmissionContent;
    private String taskId;
    private String grade;

    public JumpParam() {
    }

    /**
     * From a banner: its own link and title, then the page fields of its push object.
     */
    public JumpParam(ViewPagerBanner banner) {
        // The payload goes first so the banner's own link, set below, wins over its jumpUrl, and
        // the title test below can see whether the payload supplied one.
        if (banner.getPush() != null) {
            setGtPush(banner.getPush().toString());
        }
        if (!banner.isEmptyLink()) {
            link = banner.getLink();
        }
        // Example: payload title A and banner title B give A; the banner's title is used only when
        // the payload had none.
        if (TextUtils.isEmpty(title)) {
            title = banner.getTitle();
        }
    }

    /**
     * Reads a push payload (JSON, or the single-quoted text of PushBean.toString) into the jump
     * fields; the whole text is kept as transmissionContent. A payload that can't be read leaves
     * the fields as they were.
     */
    public JumpParam setGtPush(String gtPush) {
        transmissionContent = gtPush;
        JsonObject push;
        try {
            // parseString reads leniently, which is how the single-quoted text is accepted;
            // malformed text throws a RuntimeException that is caught below.
            JsonElement element = JsonParser.parseString(gtPush);
            // An array or a bare value changes nothing but transmissionContent.
            if (!element.isJsonObject()) {
                return this;
            }
            push = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return this;
        }
        pageId = value(push, "SpecifiedPageId", pageId);
        // SpecifiedPageTitle wins, then title, then the title held before: a payload with only
        // {"title":"A"} gives A.
        title = value(push, "SpecifiedPageTitle", value(push, "title", title));
        // With a null fallback a missing isUrl gives null, so only a present "1" lets jumpUrl
        // replace link; a JSON number 1 also reads as "1".
        if ("1".equals(value(push, "isUrl", null))) {
            link = value(push, "jumpUrl", link);
        }
        // jumpUrl goes to minProgramPath whatever isUrl says.
        minProgramPath = value(push, "jumpUrl", minProgramPath);
        anyPage = value(push, "anyPage", anyPage);
        taskId = value(push, "taskId", taskId);
        moduleId = value(push, "moduleId", moduleId);
        courseId = value(push, "courseId", courseId);
        categoryId = value(push, "categoryId", categoryId);
        commodityId = value(push, "commodityId", commodityId);
        videoId = value(push, "videoId", videoId);
        noticeId = value(push, "noticeId", noticeId);
        grade = value(push, "grade", grade);
        // channelNumber is read from the smallProgramAppId key; the smallProgramAppId field is
        // only set through its setter.
        channelNumber = value(push, "smallProgramAppId", channelNumber);
        useBrowser = value(push, "useBrowser", useBrowser);
        return this;
    }

    private static String value(JsonObject push, String key, String fallback) {
        JsonElement e = push.get(key);
        // A key that is absent, JSON null, an object or array, or an empty string keeps the
        // fallback, so a payload can't blank a field set earlier.
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || TextUtils.isEmpty(e.getAsString())) {
            return fallback;
        }
        return e.getAsString();
    }

    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    public boolean isEmptyModuleId() {
        return TextUtils.isEmpty(moduleId);
    }

    /**
     * True when the payload asks for the system browser ("1").
     */
    public boolean isUserBrowSer() {
        // Only the exact string "1" counts; "true" or a null field give false.
        return "1".equals(useBrowser);
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public void setSmallProgramAppId(String smallProgramAppId) {
        this.smallProgramAppId = smallProgramAppId;
    }

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    public String getMinProgramPath() {
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    public String getTransmissionContent() {
        return transmissionContent;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getGrade() {
        return grade;
    }
}
