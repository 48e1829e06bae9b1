package com.prisavan.bean;

public class LocalCacheBean {
    private String courseid;
    private String coursetitle;
    private long filesize;

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public long getFilesize() {
        return filesize;
    }
}
