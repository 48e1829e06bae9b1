/*
 * Read-only entry for one video list item: cover, module, term id, title and video count. The
 * count is held as a string.
 */
package com.prisavan.bean;

public class VideoLearningListBean {
    private String cover;
    private String module;
    private String termid;
    private String title;
    private String videocount;

    public String getCover() {
        return cover;
    }

    public String getModule() {
        return module;
    }

    public String getTermid() {
        return termid;
    }

    public String getTitle() {
        return title;
    }

    public String getVideocount() {
        return videocount;
    }
}
