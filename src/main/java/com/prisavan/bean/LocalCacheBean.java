/*
 * Serializable, settable record of a course title with a long filesize and an int filenums. The
 * long type lets filesize go past the int limit of 2147483647, so a value of 3000000000 fits in
 * filesize but would overflow an int.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class LocalCacheBean implements Serializable {
    private String courseid;
    private String coursetitle;
    private long filesize;
    private int filenums;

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

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getFilenums() {
        return filenums;
    }

    public void setFilenums(int filenums) {
        this.filenums = filenums;
    }
}
