/*
 * Holds one page-level result as a tree of plain mutable objects. The outer class keeps string
 * flags and type strings, single nested beans, lists of nested beans, and an error code with its
 * message. Each static nested class holds one kind of item. Values go in only through setters and
 * come out only through getters. No method computes, validates, copies or converts anything, so
 * every rule about meaning and format belongs to callers. Reference fields start as null and int
 * fields as 0 until set, and nothing is synchronized, so filling an instance on one thread while
 * reading it on another needs outside coordination.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * Declares no constructor, so only the implicit no-argument one exists: each instance starts empty
 * and is filled one field at a time. No method reads two fields together, so the fields are fully
 * independent. Setting one never changes, clears or checks another.
 */
public class YTKRecentLiveData {


    /**
     * These type and flag values are free-form Strings with no enforced set of allowed values.
     * Compare them with equals rather than ==, and treat null as "never set". An empty string is a
     * different, set value.
     */
    private String adModuleType;
    private String xfBktkMiniUrl;
    private String newUserCoupon;
    private String miniAddress;
    private String topAdType;
    private String miniAssemble;
    /**
     * hpType1 to hpType4 and hpList1 to hpList4 are eight independent slots. The class keeps no
     * link between a numbered type string and the list with the same number, so any pairing is up
     * to callers.
     */
    private String hpType1;
    private String hpType2;
    private String hpType3;
    private String hpType4;
    /**
     * The generic parameter fixes what these three lists contain. The list object itself is
     * whatever the matching setter last received, or null if the setter was never called.
     */
    private List<ModuleListBean> moduleList;
    private List<RecommendListBean> recommendList;
    private List<AdListBean> adList;
    /**
     * Wildcard lists like this one can be read only as Object. Through a List<?> reference nothing
     * but null can be added. Callers must check each element's runtime type before casting, or
     * risk a ClassCastException.
     */
    private List<?> hpList1;
    private List<?> hpList2;
    private List<?> hpList3;
    private List<?> hpList4;
    private List<LiveListBean> liveList;
    private List<?> adModuleList;
    private List<?> touTiaoList;
    private List<?> tryVideoList;
    private String middleLeftAdType;
    private String middleAdType;
    /**
     * Kept as raw text. Nothing here parses or checks it, so its format and validity are whatever
     * the setter was given.
     */
    private String endTime;
    private List<?> activityList;

    /**
     * A single live entry, separate from liveList. Its type, RecentLiveBean, is distinct from
     * LiveListBean, so a list element cannot be stored here directly.
     */
    private RecentLiveBean recentLive;
    private List<?> hotExamList;
    /**
     * An int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int examDay;
    private String isAssemble;
    private List<?> unitList;
    /**
     * Holds an IntelligentExamBean, which declares no fields. The only information it can carry is
     * whether it is null or an instance.
     */
    private IntelligentExamBean intelligentExam;
    private List<?> videoGoodsList;
    /**
     * teacherInfo and freeSourceInfo have the same three field names but separate types. A value
     * of one cannot be assigned to the other; moving data between them means copying each field.
     */
    private TeacherInfoBean teacherInfo;
    private List<?> scrollInfoList;
    private FreeSourceInfoBean freeSourceInfo;
    private String isSignModule;
    private List<?> ytkVideoList;
    private GoodsInfoBean goodsInfo;
    private String isShowGZHModal;

    /**
     * The error code and message are two unrelated Strings. No method here decides what any code
     * value means, and a bean can hold an error code and page data at the same time.
     */
    private String errcode;

    private String errmsg;

    /**
     * Setting the error code does not touch errmsg or any data field. A caller reusing an instance
     * must reset those fields itself if stale values matter.
     */
    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }
    public String getErrcode() {
        return errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
    public String getErrmsg() {
        return errmsg;
    }

    public String getAdModuleType() {
        return adModuleType;
    }

    public void setAdModuleType(String adModuleType) {
        this.adModuleType = adModuleType;
    }

    public String getXfBktkMiniUrl() {
        return xfBktkMiniUrl;
    }

    public void setXfBktkMiniUrl(String xfBktkMiniUrl) {
        this.xfBktkMiniUrl = xfBktkMiniUrl;
    }

    public String getNewUserCoupon() {
        return newUserCoupon;
    }

    public void setNewUserCoupon(String newUserCoupon) {
        this.newUserCoupon = newUserCoupon;
    }

    public String getMiniAddress() {
        return miniAddress;
    }

    public void setMiniAddress(String miniAddress) {
        this.miniAddress = miniAddress;
    }

    public String getTopAdType() {
        return topAdType;
    }

    public void setTopAdType(String topAdType) {
        this.topAdType = topAdType;
    }

    public String getMiniAssemble() {
        return miniAssemble;
    }

    public void setMiniAssemble(String miniAssemble) {
        this.miniAssemble = miniAssemble;
    }

    public String getHpType1() {
        return hpType1;
    }

    public void setHpType1(String hpType1) {
        this.hpType1 = hpType1;
    }

    public String getHpType2() {
        return hpType2;
    }

    public void setHpType2(String hpType2) {
        this.hpType2 = hpType2;
    }

    public String getHpType3() {
        return hpType3;
    }

    public void setHpType3(String hpType3) {
        this.hpType3 = hpType3;
    }

    public String getHpType4() {
        return hpType4;
    }

    public void setHpType4(String hpType4) {
        this.hpType4 = hpType4;
    }

    /**
     * Returns the stored list reference itself, not a copy. Adding to or removing from the
     * returned list changes what this bean holds, and the result is null if setModuleList was
     * never called.
     */
    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    /**
     * Stores the caller's list reference. Later changes the caller makes to that list show up
     * through getModuleList, because both point to one object.
     */
    public void setModuleList(List<ModuleListBean> moduleList) {
        this.moduleList = moduleList;
    }

    public List<RecommendListBean> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<RecommendListBean> recommendList) {
        this.recommendList = recommendList;
    }

    public List<AdListBean> getAdList() {
        return adList;
    }

    public void setAdList(List<AdListBean> adList) {
        this.adList = adList;
    }

    /**
     * Elements come back as Object. For example, getHpList1().get(0) has static type Object even
     * if the list was built from Strings. It throws IndexOutOfBoundsException when the list is
     * empty, and NullPointerException when the list was never set.
     */
    public List<?> getHpList1() {
        return hpList1;
    }

    /**
     * Accepts a list of any element type, since List<?> is a supertype of every List. A
     * List<String> and a List<Integer> are both valid arguments, so readers cannot assume one
     * element type across calls.
     */
    public void setHpList1(List<?> hpList1) {
        this.hpList1 = hpList1;
    }

    public List<?> getHpList2() {
        return hpList2;
    }

    public void setHpList2(List<?> hpList2) {
        this.hpList2 = hpList2;
    }

    public List<?> getHpList3() {
        return hpList3;
    }

    public void setHpList3(List<?> hpList3) {
        this.hpList3 = hpList3;
    }

    public List<?> getHpList4() {
        return hpList4;
    }

    public void setHpList4(List<?> hpList4) {
        this.hpList4 = hpList4;
    }

    public List<LiveListBean> getLiveList() {
        return liveList;
    }

    public void setLiveList(List<LiveListBean> liveList) {
        this.liveList = liveList;
    }

    public List<?> getAdModuleList() {
        return adModuleList;
    }

    public void setAdModuleList(List<?> adModuleList) {
        this.adModuleList = adModuleList;
    }

    public List<?> getTouTiaoList() {
        return touTiaoList;
    }

    public void setTouTiaoList(List<?> touTiaoList) {
        this.touTiaoList = touTiaoList;
    }

    /**
     * Like every wildcard getter here, this hands back the stored reference. Callers cannot add
     * typed elements through it, but they can still remove or clear elements, and that affects
     * this bean.
     */
    public List<?> getTryVideoList() {
        return tryVideoList;
    }

    public void setTryVideoList(List<?> tryVideoList) {
        this.tryVideoList = tryVideoList;
    }

    public String getMiddleLeftAdType() {
        return middleLeftAdType;
    }

    public void setMiddleLeftAdType(String middleLeftAdType) {
        this.middleLeftAdType = middleLeftAdType;
    }

    public String getMiddleAdType() {
        return middleAdType;
    }

    public void setMiddleAdType(String middleAdType) {
        this.middleAdType = middleAdType;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<?> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<?> activityList) {
        this.activityList = activityList;
    }

    public RecentLiveBean getRecentLive() {
        return recentLive;
    }

    public void setRecentLive(RecentLiveBean recentLive) {
        this.recentLive = recentLive;
    }

    public List<?> getHotExamList() {
        return hotExamList;
    }

    public void setHotExamList(List<?> hotExamList) {
        this.hotExamList = hotExamList;
    }

    /**
     * Returns 0 when setExamDay was never called, the Java default for an int field.
     */
    public int getExamDay() {
        return examDay;
    }

    /**
     * Accepts any int, negative values included. No range check is made.
     */
    public void setExamDay(int examDay) {
        this.examDay = examDay;
    }

    /**
     * A String flag, not a boolean. Testing it needs a string comparison, and a null result means
     * the flag was never set.
     */
    public String getIsAssemble() {
        return isAssemble;
    }

    public void setIsAssemble(String isAssemble) {
        this.isAssemble = isAssemble;
    }

    public List<?> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<?> unitList) {
        this.unitList = unitList;
    }

    public IntelligentExamBean getIntelligentExam() {
        return intelligentExam;
    }

    public void setIntelligentExam(IntelligentExamBean intelligentExam) {
        this.intelligentExam = intelligentExam;
    }

    public List<?> getVideoGoodsList() {
        return videoGoodsList;
    }

    public void setVideoGoodsList(List<?> videoGoodsList) {
        this.videoGoodsList = videoGoodsList;
    }

    public TeacherInfoBean getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfoBean teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public List<?> getScrollInfoList() {
        return scrollInfoList;
    }

    public void setScrollInfoList(List<?> scrollInfoList) {
        this.scrollInfoList = scrollInfoList;
    }

    /**
     * Returns the stored FreeSourceInfoBean or null. Chained calls such as
     * getFreeSourceInfo().getQrcode() throw NullPointerException when it was never set.
     */
    public FreeSourceInfoBean getFreeSourceInfo() {
        return freeSourceInfo;
    }

    public void setFreeSourceInfo(FreeSourceInfoBean freeSourceInfo) {
        this.freeSourceInfo = freeSourceInfo;
    }

    public String getIsSignModule() {
        return isSignModule;
    }

    public void setIsSignModule(String isSignModule) {
        this.isSignModule = isSignModule;
    }

    public List<?> getYtkVideoList() {
        return ytkVideoList;
    }

    public void setYtkVideoList(List<?> ytkVideoList) {
        this.ytkVideoList = ytkVideoList;
    }

    public GoodsInfoBean getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsInfoBean goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    /**
     * Returns the flag exactly as stored. Nothing converts it to a boolean, so callers decide
     * which string values count as on.
     */
    public String getIsShowGZHModal() {
        return isShowGZHModal;
    }

    public void setIsShowGZHModal(String isShowGZHModal) {
        this.isShowGZHModal = isShowGZHModal;
    }

    /**
     * A static nested class, so it can be created as new YTKRecentLiveData.ModuleListBean()
     * without an outer instance. It holds no reference back to the container, and all eight of its
     * fields are Strings.
     */
    public static class ModuleListBean {

        private String icon;
        private String id;
        /**
         * Here isActivity is a String. In RecommendListBean the same-named field is an int, so
         * copying between the two needs an explicit conversion, such as Integer.parseInt.
         */
        private String isActivity;
        private String link;
        private String module;
        private String moduleType;
        /**
         * The sort value is text, so comparing it as a String orders lexicographically: "10" comes
         * before "9". Numeric ordering needs parsing first. Integer.parseInt throws
         * NumberFormatException on null or non-digit text.
         */
        private String sort;
        private String title;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getModuleType() {
            return moduleType;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        /**
         * Returns the sort text unchanged. Any ordering of moduleList happens outside this class,
         * and the list keeps whatever order it was given.
         */
        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Holds one recommended item as Strings, except isShow and isActivity, which are ints
     * defaulting to 0. No field depends on another: changing price does not update goodsPrice or
     * costPrice.
     */
    public static class RecommendListBean {

        /**
         * goodsPrice, price and costPrice are held as text. Arithmetic needs parsing first: new
         * BigDecimal("19.90") keeps both decimal places exactly, while a double may not. A null or
         * malformed value makes either parse throw.
         */
        private String goodsPrice;
        private String courseId;
        private String coursename;
        private String preheatHour;
        private String goodsType;
        private String price;
        private String coverUrl;
        private String longTitle;
        private String commissionProportion;
        /**
         * Start and end times are Strings. They compare correctly as text only when every value
         * has the same fixed-width layout: "9:00" sorts after "10:00" because '9' is greater than
         * '1'.
         */
        private String starttime;
        private String title;
        private String memberType;
        private String type;
        private String isDraw;
        /**
         * salesVolume is text. Numeric sorting or summing needs parsing, with the same
         * lexicographic pitfall as the other numeric strings.
         */
        private String salesVolume;
        private String isFree;
        private String isJoinExtension;
        private String costPrice;
        private String activityTitle;
        /**
         * An int, so an unset isShow reads as 0, the same as an explicit 0.
         */
        private int isShow;
        private String activityTag;
        private String zfActivityId;
        /**
         * An int here, defaulting to 0, unlike the String isActivity in ModuleListBean.
         */
        private int isActivity;
        private String endtime;
        private String isShowFree;
        private String state;
        private String module;
        private String id;
        private String isUnit;

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public String getPreheatHour() {
            return preheatHour;
        }

        public void setPreheatHour(String preheatHour) {
            this.preheatHour = preheatHour;
        }

        public String getGoodsType() {
            return goodsType;
        }

        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public void setLongTitle(String longTitle) {
            this.longTitle = longTitle;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMemberType() {
            return memberType;
        }

        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public void setSalesVolume(String salesVolume) {
            this.salesVolume = salesVolume;
        }

        public String getIsFree() {
            return isFree;
        }

        public void setIsFree(String isFree) {
            this.isFree = isFree;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public String getActivityTitle() {
            return activityTitle;
        }

        public void setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
        }

        /**
         * Returns the raw int. No mapping from number to meaning exists in this class.
         */
        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public String getActivityTag() {
            return activityTag;
        }

        public void setActivityTag(String activityTag) {
            this.activityTag = activityTag;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsUnit() {
            return isUnit;
        }

        public void setIsUnit(String isUnit) {
            this.isUnit = isUnit;
        }
    }

    /**
     * Holds one ad item: Strings for text, two ints that default to 0, and a nested PushBean that
     * stays null until setPush is called.
     */
    public static class AdListBean {

        private String title;
        /**
         * Stored exactly as given. Nothing here decrements it or relates it to a clock.
         */
        private int countDown;
        private String imgUrl;
        /**
         * Null unless set. For example, ad.getPush().getJumpUrl() on a fresh AdListBean throws
         * NullPointerException, so check getPush() first.
         */
        private PushBean push;
        private String id;
        private String position;
        /**
         * An int defaulting to 0, with no range check on the setter.
         */
        private int drawNum;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCountDown() {
            return countDown;
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public PushBean getPush() {
            return push;
        }

        public void setPush(PushBean push) {
            this.push = push;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getDrawNum() {
            return drawNum;
        }

        public void setDrawNum(int drawNum) {
            this.drawNum = drawNum;
        }

        /**
         * Static nested inside AdListBean, so it can be created on its own as new
         * YTKRecentLiveData.AdListBean.PushBean(). All ten fields are Strings, including isUrl,
         * which is a flag held as text.
         */
        public static class PushBean {

            private String anyPage;
            private String categoryId;
            private String commodityId;
            private String courseId;
            private String courseName;
            private String isUrl;
            private String jumpUrl;
            private String shortTitle;
            /**
             * These two fields start with a capital letter, while their accessors are
             * getSpecifiedPageTitle and getSpecifiedPageId. A mapper that reads field names sees
             * the capitalized form, and one that reads accessors sees specifiedPageTitle. Renaming
             * either side changes what that kind of mapper matches.
             */
            private String SpecifiedPageTitle;
            private String SpecifiedPageId;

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

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public String getIsUrl() {
                return isUrl;
            }

            public void setIsUrl(String isUrl) {
                this.isUrl = isUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public String getShortTitle() {
                return shortTitle;
            }

            public void setShortTitle(String shortTitle) {
                this.shortTitle = shortTitle;
            }

            public String getSpecifiedPageTitle() {
                return SpecifiedPageTitle;
            }

            /**
             * The parameter has the same name as the field and shadows it. Without this., the
             * assignment would write the parameter to itself and leave the field null. The same
             * holds for every setter in the file.
             */
            public void setSpecifiedPageTitle(String SpecifiedPageTitle) {
                this.SpecifiedPageTitle = SpecifiedPageTitle;
            }

            public String getSpecifiedPageId() {
                return SpecifiedPageId;
            }

            public void setSpecifiedPageId(String SpecifiedPageId) {
                this.SpecifiedPageId = SpecifiedPageId;
            }
        }
    }

    /**
     * Holds one live entry. Its fields match LiveListBean in name and type except teacherInfo,
     * which uses TeacherInfoBeanX here and TeacherInfoBeanXX there. Converting between the two
     * classes takes a field-by-field copy, including the nested teacher object.
     */
    public static class RecentLiveBean {

        private String id;
        private String zy_courseid;
        private String title;
        private String state;
        private String courseid;
        private String starttime;
        private String endtime;
        private String channelnumber;
        private String livesource;
        private String type;
        private String qrcode;
        private String isPay;
        private String teacherid;
        private String dayOfWeek;
        /**
         * stateNum (int) and state (String) are separate fields. Setting one never updates the
         * other, so they can disagree if a caller sets only one.
         */
        private int stateNum;
        private int theDay;
        private String attr;
        /**
         * subNum is an int defaulting to 0, independent of the String subscribeNumber and the
         * String isSubscribe. Nothing keeps the three consistent.
         */
        private int subNum;
        /**
         * Declared as Object, so it can hold any value. Callers must test the runtime type with
         * instanceof before casting, or a mismatch throws ClassCastException.
         */
        private Object filelink;
        private int watchLiveNum;
        private String uuid;
        private String playbackid;
        private String weixinOffAcc;
        private TeacherInfoBeanX teacherInfo;
        private String teachercode;
        private String courseName;
        private String rate;
        private int hasHomework;
        private String isSubscribe;
        private String subscribeNumber;
        private String cover;
        private String managercode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public void setChannelnumber(String channelnumber) {
            this.channelnumber = channelnumber;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getIsPay() {
            return isPay;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getStateNum() {
            return stateNum;
        }

        public void setStateNum(int stateNum) {
            this.stateNum = stateNum;
        }

        public int getTheDay() {
            return theDay;
        }

        public void setTheDay(int theDay) {
            this.theDay = theDay;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public int getSubNum() {
            return subNum;
        }

        public void setSubNum(int subNum) {
            this.subNum = subNum;
        }

        /**
         * Returns the stored Object as is, or null when unset.
         */
        public Object getFilelink() {
            return filelink;
        }

        public void setFilelink(Object filelink) {
            this.filelink = filelink;
        }

        public int getWatchLiveNum() {
            return watchLiveNum;
        }

        public void setWatchLiveNum(int watchLiveNum) {
            this.watchLiveNum = watchLiveNum;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getPlaybackid() {
            return playbackid;
        }

        public void setPlaybackid(String playbackid) {
            this.playbackid = playbackid;
        }

        public String getWeixinOffAcc() {
            return weixinOffAcc;
        }

        public void setWeixinOffAcc(String weixinOffAcc) {
            this.weixinOffAcc = weixinOffAcc;
        }

        /**
         * Returns TeacherInfoBeanX, not the outer TeacherInfoBean. The two have different fields
         * and are not interchangeable.
         */
        public TeacherInfoBeanX getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfoBeanX teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public void setTeachercode(String teachercode) {
            this.teachercode = teachercode;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public int getHasHomework() {
            return hasHomework;
        }

        public void setHasHomework(int hasHomework) {
            this.hasHomework = hasHomework;
        }

        public String getIsSubscribe() {
            return isSubscribe;
        }

        public void setIsSubscribe(String isSubscribe) {
            this.isSubscribe = isSubscribe;
        }

        public String getSubscribeNumber() {
            return subscribeNumber;
        }

        public void setSubscribeNumber(String subscribeNumber) {
            this.subscribeNumber = subscribeNumber;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getManagercode() {
            return managercode;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
        }

        /**
         * Six String fields. The field Id is capitalized, while its accessors are getId and setId,
         * so field-based and accessor-based mappers see different names for it.
         */
        public static class TeacherInfoBeanX {

            private String mainspeak;
            private String Id;
            private String teachername;
            private String teacherdetail;
            private String teacher_photo;
            private String teachericon;

            public String getMainspeak() {
                return mainspeak;
            }

            public void setMainspeak(String mainspeak) {
                this.mainspeak = mainspeak;
            }

            public String getId() {
                return Id;
            }

            /**
             * Stores into the capitalized Id field. The parameter shadows it, so the this. prefix
             * is required.
             */
            public void setId(String Id) {
                this.Id = Id;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }

            public String getTeacherdetail() {
                return teacherdetail;
            }

            public void setTeacherdetail(String teacherdetail) {
                this.teacherdetail = teacherdetail;
            }

            public String getTeacher_photo() {
                return teacher_photo;
            }

            public void setTeacher_photo(String teacher_photo) {
                this.teacher_photo = teacher_photo;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }
        }
    }

    /**
     * One element of liveList, sharing field names and types with RecentLiveBean except
     * teacherInfo. Its fields are declared in a different order, which has no effect on behavior.
     */
    public static class LiveListBean {

        private String qrcode;
        private String id;
        private String weixinOffAcc;
        private String courseid;
        private String channelnumber;
        private String title;
        private String teachercode;
        private String cover;
        private String starttime;
        private String endtime;
        private String zy_courseid;
        private String state;
        private String managercode;
        private String livesource;
        private String playbackid;
        private String type;
        private String teacherid;
        private String rate;
        /**
         * watchLiveNum, theDay, hasHomework, stateNum and subNum are ints in this class. Each
         * reads 0 when unset.
         */
        private int watchLiveNum;
        private String dayOfWeek;
        private int theDay;
        private String subscribeNumber;
        private String attr;
        private String isPay;
        private String isSubscribe;
        private String uuid;
        private int hasHomework;
        private String courseName;
        private int stateNum;
        /**
         * Typed as TeacherInfoBeanXX, so a TeacherInfoBeanX taken from a RecentLiveBean cannot be
         * assigned here without copying.
         */
        private TeacherInfoBeanXX teacherInfo;
        private int subNum;
        private Object filelink;

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWeixinOffAcc() {
            return weixinOffAcc;
        }

        public void setWeixinOffAcc(String weixinOffAcc) {
            this.weixinOffAcc = weixinOffAcc;
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public void setChannelnumber(String channelnumber) {
            this.channelnumber = channelnumber;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public void setTeachercode(String teachercode) {
            this.teachercode = teachercode;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getManagercode() {
            return managercode;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public String getPlaybackid() {
            return playbackid;
        }

        public void setPlaybackid(String playbackid) {
            this.playbackid = playbackid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        /**
         * Returns the rate as text. Any numeric use needs parsing and a null check.
         */
        public String  getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public int getWatchLiveNum() {
            return watchLiveNum;
        }

        public void setWatchLiveNum(int watchLiveNum) {
            this.watchLiveNum = watchLiveNum;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getTheDay() {
            return theDay;
        }

        public void setTheDay(int theDay) {
            this.theDay = theDay;
        }

        public String getSubscribeNumber() {
            return subscribeNumber;
        }

        public void setSubscribeNumber(String subscribeNumber) {
            this.subscribeNumber = subscribeNumber;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public String getIsPay() {
            return isPay;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public String getIsSubscribe() {
            return isSubscribe;
        }

        public void setIsSubscribe(String isSubscribe) {
            this.isSubscribe = isSubscribe;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getHasHomework() {
            return hasHomework;
        }

        public void setHasHomework(int hasHomework) {
            this.hasHomework = hasHomework;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public int getStateNum() {
            return stateNum;
        }

        public void setStateNum(int stateNum) {
            this.stateNum = stateNum;
        }

        /**
         * Null unless set. Chaining into the teacher's fields needs a null check first.
         */
        public TeacherInfoBeanXX getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfoBeanXX teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public int getSubNum() {
            return subNum;
        }

        public void setSubNum(int subNum) {
            this.subNum = subNum;
        }

        /**
         * Same as in RecentLiveBean: the result is an Object that callers must type-check before
         * casting.
         */
        public Object getFilelink() {
            return filelink;
        }

        public void setFilelink(Object filelink) {
            this.filelink = filelink;
        }

        /**
         * Same six String fields as TeacherInfoBeanX, in a different declaration order, but a
         * separate type. Neither can be cast to the other.
         */
        public static class TeacherInfoBeanXX {

            private String mainspeak;
            private String Id;
            private String teachername;
            private String teachericon;
            private String teacherdetail;
            private String teacher_photo;

            public String getMainspeak() {
                return mainspeak;
            }

            public void setMainspeak(String mainspeak) {
                this.mainspeak = mainspeak;
            }

            /**
             * Returns the capitalized Id field.
             */
            public String getId() {
                return Id;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public String getTeacherdetail() {
                return teacherdetail;
            }

            public void setTeacherdetail(String teacherdetail) {
                this.teacherdetail = teacherdetail;
            }

            public String getTeacher_photo() {
                return teacher_photo;
            }

            public void setTeacher_photo(String teacher_photo) {
                this.teacher_photo = teacher_photo;
            }
        }
    }

    /**
     * Declares no fields or methods. An instance carries no data; only null versus non-null can be
     * observed.
     */
    public static class IntelligentExamBean {
    }

    /**
     * Three String fields, sharing no field names with TeacherInfoBeanX or TeacherInfoBeanXX
     * despite the similar class name.
     */
    public static class TeacherInfoBean {

        private String headImg;
        private String qrcode;
        private String weixinhao;

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getWeixinhao() {
            return weixinhao;
        }

        public void setWeixinhao(String weixinhao) {
            this.weixinhao = weixinhao;
        }
    }

    /**
     * Same three String fields as TeacherInfoBean, but a separate type, so one cannot be stored
     * where the other is expected.
     */
    public static class FreeSourceInfoBean {

        private String headImg;
        private String qrcode;
        private String weixinhao;

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getWeixinhao() {
            return weixinhao;
        }

        public void setWeixinhao(String weixinhao) {
            this.weixinhao = weixinhao;
        }
    }

    /**
     * One goods entry of six Strings and one int. No method checks that price parses or that cover
     * holds a valid address.
     */
    public static class GoodsInfoBean {

        private String price;
        private String id;
        private String description;
        private String courseId;
        private String title;
        /**
         * An int here, defaulting to 0, while RecommendListBean keeps memberType as a String.
         * Moving the value between them needs Integer.parseInt or String.valueOf.
         */
        private int memberType;
        private String cover;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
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

        /**
         * Returns 0 when never set, which is indistinguishable from an explicit 0.
         */
        public int getMemberType() {
            return memberType;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        /**
         * Returns the cover text unchanged, or null when unset.
         */
        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
