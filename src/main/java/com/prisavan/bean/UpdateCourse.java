/*
 * Course update record with six string fields. All six have setters, but only price, typeid and
 * updatetitle have getters, so courseid, coursename and coursetype can be written but not read
 * back through this class.
 */
package com.prisavan.bean;

public class UpdateCourse {
    private String courseid;
    private String coursename;
    private String coursetype;
    private String price;
    private String typeid;
    private String updatetitle;

    /**
     * Has no matching getter, nor do the coursename and coursetype setters below.
     */
    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getUpdatetitle() {
        return updatetitle;
    }

    public void setUpdatetitle(String updatetitle) {
        this.updatetitle = updatetitle;
    }
}
