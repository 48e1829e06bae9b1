/*
 * Carries one carousel banner item: display text, image and link strings, a position and type
 * code, and two optional nested payloads. These are a PushBean describing a push-style jump target
 * and an AppPageBean naming an in-app page. The image getters fill gaps from one another and store
 * the result, so reading them changes the object. The setters setPush and setAppPage build a fresh
 * nested object from loose strings and replace any earlier one, while their overloads take a ready
 * object.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * <p>功能描述: viewPager轮播数据</p>
 */
public class ViewPagerBanner implements Serializable {
    private String id;//banner 标识ID
    private String title;//广告标题
    private String img;//	图片
    private String imgUrl;// 是的就是图片
    private String imgLink;//图片链接
    private String courseid;//课程CODE
    private String link;//链接
    private String position;//显示位置
    private String urlType;//广告类型. 0:link, 1:推送. 2：为首页，此处默认0:link
    private String scrollContent;//滚动文字内容
    private PushBean push;//推送对象
    private AppPageBean appPage;//应用页面对象

    public AppPageBean getAppPage() {
        return appPage;
    }

    public String getCourseid() {
        return courseid;
    }

    /**
     * An empty or null id comes back as "", so callers can compare or concatenate it without a
     * null check; the field itself is not changed.
     */
    public String getId() {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImgLink() {
        // Fills imgLink from img, then from imgUrl, and writes the choice back into the field, so
        // later calls keep returning it even after setImg changes img. Example: with only imgUrl =
        // a.png set, the first call stores and returns a.png. With nothing set it returns the last
        // value tried, which may be null or empty.
        if (TextUtils.isEmpty(imgLink)) {
            imgLink = img;
        }
        if (TextUtils.isEmpty(imgLink)) {
            imgLink = imgUrl;
        }
        return imgLink;
    }

    public String getImgUrl() {
        // Mirrors getImgLink with the fallback order img then imgLink, and also writes its choice
        // into the field. Because img is tried first in both getters, with only one of the three
        // image fields set both getters end up returning that same string, whichever is called
        // first.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = img;
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = imgLink;
        }
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPosition() {
        return position;
    }

    public PushBean getPush() {
        return push;
    }

    public String getScrollContent() {
        return scrollContent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw code string with no default applied, so a missing type comes back as null.
     */
    public String getUrlType() {
        return urlType;
    }

    /**
     * True for a null or empty link; imgLink and the push target are not consulted.
     */
    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    public void setAppPage(AppPageBean appPage) {
        this.appPage = appPage;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Replaces any existing push with a new PushBean and copies each argument unchanged. A null
     * argument overwrites that field's empty-string default with null. All eighteen parameters are
     * Strings, so callers must pass them in exactly this order, because a swap compiles without
     * error.
     */
    public void setPush(String SpecifiedPageTitle, String isUrl, String SpecifiedPageId,
                        String anyPage, String type, String title, String body, String jumpUrl,
                        String taskId, String chapter, String videoId, String knot, String moduleId,
                        String courseId, String categoryId, String smallProgramAppId,
                        String commodityId,String couponsActivityId) {
        this.push = new PushBean();
        this.push.setSpecifiedPageTitle(SpecifiedPageTitle);
        this.push.setIsUrl(isUrl);
        this.push.setSpecifiedPageId(SpecifiedPageId);
        this.push.setAnyPage(anyPage);
        this.push.setType(type);
        this.push.setTitle(title);
        this.push.setBody(body);
        this.push.setJumpUrl(jumpUrl);
        this.push.setTaskId(taskId);
        this.push.setChapter(chapter);
        this.push.setVideoId(videoId);
        this.push.setKnot(knot);
        this.push.setModuleId(moduleId);
        this.push.setCourseId(courseId);
        this.push.setCategoryId(categoryId);
        this.push.setSmallProgramAppId(smallProgramAppId);
        this.push.setCommodityId(commodityId);
        this.push.setCouponsActivityId(couponsActivityId);
    }

    public void setScrollContent(String scrollContent) {
        this.scrollContent = scrollContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    /**
     * Replaces appPage with a new AppPageBean holding just these two values; the other overload
     * stores a given object instead.
     */
    public void setAppPage(String adType, String module) {
        this.appPage = new AppPageBean();
        appPage.setAdType(adType);
        appPage.setModule(module);
    }

    /**
     * Stores the given object as is, null included, whereas the string overload always creates a
     * new one.
     */
    public void setPush(PushBean push) {
        this.push = push;
    }

    //应用页面
    public static class AppPageBean implements Serializable {
        /**
         * Both codes stay strings, and no conversion or range check happens in this class.
         */
        private String adType;//推送类型, 0:升级版本 1:自定义窗口
        private String module;//自定义窗口指定跳转专栏, 0:今日必刷题 1:考试维权 2:技能实务(只用于HTML，安卓客户端可忽略此参数) 3:智能题库(只用于HTML，安卓客户端可忽略此参数) 4:快速复习 5:精编习题库 6:临床综合模拟 7:全年模拟 99:其他

        public String getAdType() {
            return adType;
        }

        public String getModule() {
            return module;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public void setModule(String module) {
            this.module = module;
        }
    }

    //推送对象
    public static class PushBean implements Serializable {
        /**
         * Every field starts as "", so a new PushBean returns no nulls from its getters unless a
         * setter was given null.
         */
        private String SpecifiedPageTitle = "";
        private String isUrl = "";//是否使用js地址跳转
        private String SpecifiedPageId = "";
        private String anyPage = "";
        private String type = "";
        private String title = "";
        private String body = "";
        private String jumpUrl = "";
        private String taskId = "";
        private String chapter = "";
        private String videoId = "";
        private String knot = "";
        private String moduleId = "";
        private String courseId = "";
        private String categoryId = "";
        private String smallProgramAppId = "";
        private String commodityId = "";
        private String couponsActivityId = "";//优惠券id

        public String getAnyPage() {
            return anyPage;
        }

        public String getBody() {
            return body;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getChapter() {
            return chapter;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCouponsActivityId() {
            return couponsActivityId;
        }

        public String getCourseId() {
            return courseId;
        }

        /**
         * A string flag rather than a boolean, returned exactly as set.
         */
        public String getIsUrl() {
            return isUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getKnot() {
            return knot;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getSmallProgramAppId() {
            return smallProgramAppId;
        }

        public String getSpecifiedPageId() {
            return SpecifiedPageId;
        }

        public String getSpecifiedPageTitle() {
            return SpecifiedPageTitle;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setAnyPage(String anyPage) {
            this.anyPage = anyPage;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setChapter(String chapter) {
            this.chapter = chapter;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCouponsActivityId(String couponsActivityId) {
            this.couponsActivityId = couponsActivityId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setIsUrl(String isUrl) {
            this.isUrl = isUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setKnot(String knot) {
            this.knot = knot;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setSmallProgramAppId(String smallProgramAppId) {
            this.smallProgramAppId = smallProgramAppId;
        }

        public void setSpecifiedPageId(String specifiedPageId) {
            SpecifiedPageId = specifiedPageId;
        }

        public void setSpecifiedPageTitle(String specifiedPageTitle) {
            SpecifiedPageTitle = specifiedPageTitle;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public String toString() {
            // Lists all eighteen fields as name:'value' pairs inside braces. Values are inserted
            // without escaping, so a quote inside a value appears verbatim and the text is not
            // guaranteed to parse as JSON.
            return "{" +
                    "SpecifiedPageTitle:'" + SpecifiedPageTitle + '\'' +
                    ", isUrl:'" + isUrl + '\'' +
                    ", SpecifiedPageId:'" + SpecifiedPageId + '\'' +
                    ", anyPage:'" + anyPage + '\'' +
                    ", type:'" + type + '\'' +
                    ", title:'" + title + '\'' +
                    ", body:'" + body + '\'' +
                    ", jumpUrl:'" + jumpUrl + '\'' +
                    ", taskId:'" + taskId + '\'' +
                    ", chapter:'" + chapter + '\'' +
                    ", videoId:'" + videoId + '\'' +
                    ", knot:'" + knot + '\'' +
                    ", moduleId:'" + moduleId + '\'' +
                    ", courseId:'" + courseId + '\'' +
                    ", categoryId:'" + categoryId + '\'' +
                    ", smallProgramAppId:'" + smallProgramAppId + '\'' +
                    ", commodityId:'" + commodityId + '\'' +
                    ", couponsActivityId:'" + couponsActivityId + '\'' +
                    '}';
        }
    }
}
