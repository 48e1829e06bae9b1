package com.prisavan.bean;

import java.util.List;

/**
 * Detail of one commodity: ids, names, cover, prices, validity, a detail page URL, an int collect
 * flag, an error code and message, a list of class-type groups and a teacher list. The lists,
 * errcode, errmsg, isCollect and wap_coursedetail are read-only, while coursename, cover, id,
 * price, title and validity can be overwritten. costprice and courseid can be written but not
 * read.
 */
public class CommodityData {
    private String costprice;
    private String courseid;
    private String coursename;
    private String cover;
    /**
     * Nothing here checks errcode, so the other getters return their fields as they are whatever
     * errcode and errmsg hold.
     */
    private String errcode;
    private String errmsg;
    private String id;
    /**
     * isCollect is an int that reads 0 when unset.
     */
    private int isCollect;
    private List<ListBean> list;
    private String price;
    private List<TeacherBean> teacherList;
    private String title;
    private String validity;
    private String wap_coursedetail;

    /**
     * costprice and courseid have setters but no getters, so values written here cannot be read
     * back through this class.
     */
    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<TeacherBean> getTeacherList() {
        return teacherList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    /**
     * A group of class-type options with its own courseid and title. banxinglist holds the
     * options, each with id, courseid, cover, title and price strings, and may be null.
     */
    public static class ListBean {
        private List<BanxinglistBean> banxinglist;
        private String courseid;
        private String title;

        public List<BanxinglistBean> getBanxinglist() {
            return banxinglist;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getTitle() {
            return title;
        }

        public static class BanxinglistBean {
            private String courseid;
            private String cover;
            private String id;
            private String price;
            private String title;

            public String getCourseid() {
                return courseid;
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

            public String getTitle() {
                return title;
            }
        }
    }

    /**
     * A teacher listed with the commodity. avgXing is the only teacher field with a setter; the
     * id, name, icon, detail and mainspeak strings stay as filled.
     */
    public static class TeacherBean {
        private String avgXing;
        private String mainspeak;
        private String teacherDetail;
        private String teacherIcon;
        private String teacherId;
        private String teacherName;

        public String getAvgXing() {
            return avgXing;
        }

        public void setAvgXing(String avgXing) {
            this.avgXing = avgXing;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }
    }
}
