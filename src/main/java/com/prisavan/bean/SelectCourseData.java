/*
 * Models a paged course-list result: an error code and message, page and record counts, and a list
 * of course entries whose fields mirror the keys in the sample inside the class comment. Every
 * accessor is a plain get/set pair with no conversion or defaults, so any field never set stays
 * null, except studytime, which stays 0. Counts and prices are all held as strings, which leaves
 * parsing and validation to callers. Entries live in the static nested ListBean type, which needs
 * no outer instance and shares no state with the wrapper.
 */
package com.prisavan.bean;

import java.util.List;

public class SelectCourseData {

    /**
     * errcode :
     * errmsg :
     * list : [{"banxing":"","categorytitle":"","costprice":"","coursename":"","cover":"","id":"","price":"","refund":"","restudy":"","sonsitecover":"","studytime":0,"subtitle":"","tagList":["",""],"teacherIconList":["",""],"title":"","validday":""}]
     * pagecount : 0
     * recordcount : 0
     */

    private String errcode;
    private String errmsg;
    /**
     * Kept as text rather than int, so callers that page or compare counts must parse it and cope
     * with null or non-numeric values themselves.
     */
    private String pagecount;
    private String recordcount;
    /**
     * Null until setList is called; getList hands back this same reference, so edits to the
     * returned list change this object.
     */
    private List<ListBean> list;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getPagecount() {
        return pagecount;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * One course entry. It is static nested, so instances are created on their own and can be
     * listed without a wrapper object.
     */
    public static class ListBean {
        /**
         * banxing :
         * categorytitle :
         * costprice :
         * coursename :
         * cover :
         * id :
         * price :
         * refund :
         * restudy :
         * sonsitecover :
         * studytime : 0
         * subtitle :
         * tagList : ["",""]
         * teacherIconList : ["",""]
         * title :
         * validday :
         */

        private String banxing;
        private String categorytitle;
        private String costprice;
        private String coursename;
        private String cover;
        private String id;
        /**
         * Price and cost price are strings, so no arithmetic or formatting happens here; a display
         * or comparison must parse them first.
         */
        private String price;
        private String refund;
        private String restudy;
        private String sonsitecover;
        /**
         * The only primitive field: an unset value reads back as 0, which matches the sample
         * default and cannot be told apart from a real zero.
         */
        private int studytime;
        private String subtitle;
        private String title;
        private String validday;
        /**
         * Both string lists stay null unless set, and their getters return the stored list itself
         * rather than a copy.
         */
        private List<String> tagList;
        private List<String> teacherIconList;

        public String getBanxing() {
            return banxing;
        }

        public String getCategorytitle() {
            return categorytitle;
        }

        public String getCostprice() {
            return costprice;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getRefund() {
            return refund;
        }

        public String getRestudy() {
            return restudy;
        }

        public String getSonsitecover() {
            return sonsitecover;
        }

        public int getStudytime() {
            return studytime;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<String> getTagList() {
            return tagList;
        }

        public List<String> getTeacherIconList() {
            return teacherIconList;
        }

        public String getTitle() {
            return title;
        }

        public String getValidday() {
            return validday;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public void setCostprice(String costprice) {
            this.costprice = costprice;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRefund(String refund) {
            this.refund = refund;
        }

        public void setRestudy(String restudy) {
            this.restudy = restudy;
        }

        public void setSonsitecover(String sonsitecover) {
            this.sonsitecover = sonsitecover;
        }

        public void setStudytime(int studytime) {
            this.studytime = studytime;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTagList(List<String> tagList) {
            this.tagList = tagList;
        }

        public void setTeacherIconList(List<String> teacherIconList) {
            this.teacherIconList = teacherIconList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }
    }
}
