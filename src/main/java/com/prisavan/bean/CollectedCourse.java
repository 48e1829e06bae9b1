package com.prisavan.bean;

/**
 * A collected course entry with its category name, course and item names, ids, cover, grade, price
 * and type, all read-only strings. id and courseid are separate fields, and price is never parsed.
 */
public class CollectedCourse {
    private String categoryname;
    private String courseid;
    private String coursename;
    private String cover;
    private String grade;
    private String id;
    private String price;
    private String title;
    private String type;

    public String getCategoryname() {
        return categoryname;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCover() {
        return cover;
    }

    public String getGrade() {
        return grade;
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

    public String getType() {
        return type;
    }
}
