package com.prisavan.bean;

import java.io.Serializable;

public class LocalCacheBean implements Serializable {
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
