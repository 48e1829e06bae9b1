/*
 * Holds a list of ad entries. Each ListBean carries image, link, title, id and position strings
 * plus two nested objects, an AppPageBean and a PushBean. A ListBean can be filled field by field,
 * through its ten-argument constructor, or through setPush and setAppPage, which build new nested
 * objects from loose strings rather than taking ready ones. No value is checked or parsed, and
 * every field keeps exactly what it is given, including null.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer list is null until setList runs, so callers of getList must handle null as well as an
 * empty list.
 */
public class ADMData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Java serialization of an ad also writes its appPage and push objects, so when they are
     * non-null they must be serializable too, or writing fails with NotSerializableException.
     */
    public static class ListBean implements Serializable {
        private ViewPagerBanner.AppPageBean appPage;
        private String courseid;
        private String id;
        private String img;
        private String imgUrl;
        private String link;
        private String position;
        private PushBean push;
        private String title;
        private String urlType;

        /**
         * The empty constructor leaves every field null, including appPage and push, so getAppPage
         * and getPush can return null until a setter or the full constructor fills them.
         */
        public ListBean() {
        }

        /**
         * The parameter order differs from the field order: img comes first and push last. Nearly
         * every parameter is a String, so passing values in field order compiles but silently
         * swaps fields.
         */
        public ListBean(String img,
                        String urlType,
                        String link,
                        ViewPagerBanner.AppPageBean appPage,
                        String title,
                        String courseid,
                        String id,
                        String position,
                        String imgUrl,
                        PushBean push) {
            this.img = img;
            this.urlType = urlType;
            this.link = link;
            this.appPage = appPage;
            this.title = title;
            this.courseid = courseid;
            this.id = id;
            this.position = position;
            this.imgUrl = imgUrl;
            this.push = push;
        }

        /**
         * No setter takes an AppPageBean. After construction, the only way to change it is
         * setAppPage(adType, module), which builds a new one.
         */
        public ViewPagerBanner.AppPageBean getAppPage() {
            return appPage;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        /**
         * Likewise, push is replaced only through the eighteen-string setPush; no setter takes a
         * PushBean.
         */
        public PushBean getPush() {
            return push;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrlType() {
            return urlType;
        }

        public void setUrlType(String urlType) {
            this.urlType = urlType;
        }

        /**
         * Builds a new push object from these values (same order as ViewPagerBanner.setPush).
         */
        public void setPush(String SpecifiedPageTitle, String isUrl, String SpecifiedPageId,
                            String anyPage, String type, String title, String body, String jumpUrl,
                            String taskId, String chapter, String videoId, String knot, String moduleId,
                            String courseId, String categoryId, String smallProgramAppId,
                            String commodityId, String couponsActivityId) {
            // Each call replaces the push object with a new one instead of updating the old one,
            // so a reference taken earlier through getPush keeps its old values.
            this.push = new PushBean();
            push.setSpecifiedPageTitle(SpecifiedPageTitle);
            push.setIsUrl(isUrl);
            push.setSpecifiedPageId(SpecifiedPageId);
            push.setAnyPage(anyPage);
            push.setType(type);
            // This title goes into the push object, not into the ad's own title field, which only
            // setTitle changes.
            push.setTitle(title);
            push.setBody(body);
            push.setJumpUrl(jumpUrl);
            push.setTaskId(taskId);
            push.setChapter(chapter);
            push.setVideoId(videoId);
            push.setKnot(knot);
            push.setModuleId(moduleId);
            push.setCourseId(courseId);
            push.setCategoryId(categoryId);
            push.setSmallProgramAppId(smallProgramAppId);
            push.setCommodityId(commodityId);
            push.setCouponsActivityId(couponsActivityId);
        }

        public void setAppPage(String adType, String module) {
            // As with setPush, a new AppPageBean is built on each call, so an object obtained
            // earlier from getAppPage is not updated.
            this.appPage = new ViewPagerBanner.AppPageBean();
            appPage.setAdType(adType);
            appPage.setModule(module);
        }

        /**
         * The push target of an ad; same fields as a banner push, and toString gives the text JumpParam.setGtPush reads.
         */
        public static class PushBean extends ViewPagerBanner.PushBean {
        }
    }
}
