/*
 * Serializable course response that holds an error code and message, course metadata, price and
 * cost price, purchase, free and collect flags, watch-time lengths and a list of first-level Fst
 * items. The static jsonFirstLevelNode turns that list into ExpandableNode objects, one per item
 * in list order, for display. Fst is an inner class, so each item is tied to the bean that created
 * it.
 */
package com.prisavan.bean;

import tree.ExpandableNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendAGoodLessonFirstLevelBean implements Serializable {

    private int errcode;
    private String errmsg;
    private String courseId;
    private String title;
    private String moduleName;
    private String module;
    /**
     * Stored as an int as given; nothing in this class converts it.
     */
    private int expirationDate;
    private double price;
    private double costPrice;
    private int isBuy;
    private String grade;
    private String videoMemberId;
    private String isCollect;
    private String cover;
    private int freeWatchLength;
    private int watchTimeLength;
    private int restWatchTimeLength;
    private int isfree;
    private int isShowFreeCard;
    private List<Fst> fst;

    /**
     * Example: three Fst items give nodes with ids "0", "1" and "2", each labelled with its item's
     * name, and only the "2" node is marked last. An empty list returns an empty result, and a
     * null fst list or a null data argument throws NullPointerException at getFst().size().
     */
    public static List<ExpandableNode> jsonFirstLevelNode(RecommendAGoodLessonFirstLevelBean data) {
        List<ExpandableNode> list = new ArrayList<>();
        for (int i = 0; i < data.getFst().size(); i++){
            Fst fst = data.getFst().get(i);
            // Each node gets the index as its id string, the constant "-1", the item's name and
            // null, so node ids match list positions rather than Fst.getId.
            ExpandableNode node = new ExpandableNode<>(""+i,"-1" , fst.getName(), null) ;
            // Only the final index is flagged, which leaves every other node's last flag at the
            // constructor's value.
            if(i == data.getFst().size()-1){
                node.setLast(true);
            }
            list.add(node);
        }
        return list;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(int expirationDate) {
        this.expirationDate = expirationDate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getVideoMemberId() {
        return videoMemberId;
    }

    public void setVideoMemberId(String videoMemberId) {
        this.videoMemberId = videoMemberId;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getFreeWatchLength() {
        return freeWatchLength;
    }

    public void setFreeWatchLength(int freeWatchLength) {
        this.freeWatchLength = freeWatchLength;
    }

    public int getWatchTimeLength() {
        return watchTimeLength;
    }

    public void setWatchTimeLength(int watchTimeLength) {
        this.watchTimeLength = watchTimeLength;
    }

    public int getRestWatchTimeLength() {
        return restWatchTimeLength;
    }

    public void setRestWatchTimeLength(int restWatchTimeLength) {
        this.restWatchTimeLength = restWatchTimeLength;
    }

    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public int getIsShowFreeCard() {
        return isShowFreeCard;
    }

    public void setIsShowFreeCard(int isShowFreeCard) {
        this.isShowFreeCard = isShowFreeCard;
    }

    public List<Fst> getFst() {
        return fst;
    }

    public void setFst(List<Fst> fst) {
        this.fst = fst;
    }

    /**
     * Non-static inner class: each instance keeps a reference to its enclosing bean, creating one
     * needs an outer instance, and serializing an Fst also serializes that outer bean, which is
     * itself Serializable.
     */
    public class Fst implements Serializable {

        private String id;
        /**
         * A String here, while the enclosing bean's isfree is an int.
         */
        private String isfree;
        private String lastposition;
        private String name;
        private String cover;
        private String parameters;
        /**
         * The only boolean field in Fst; it defaults to false until setIscheck is called.
         */
        private boolean ischeck;
        private String videosource;
        private String isEvaluation;
        private String parentId;
        private String video_size;
        private String kejianUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsfree() {
            return isfree;
        }

        public void setIsfree(String isfree) {
            this.isfree = isfree;
        }

        public String getLastposition() {
            return lastposition;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getParameters() {
            return parameters;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }

        public String getVideosource() {
            return videosource;
        }

        public void setVideosource(String videosource) {
            this.videosource = videosource;
        }

        public String getIsEvaluation() {
            return isEvaluation;
        }

        public void setIsEvaluation(String isEvaluation) {
            this.isEvaluation = isEvaluation;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getVideo_size() {
            return video_size;
        }

        public void setVideo_size(String video_size) {
            this.video_size = video_size;
        }

        public String getKejianUrl() {return kejianUrl; }

        public void setKejianUrl(String kejianUrl) { this.kejianUrl = kejianUrl; }
    }
}
