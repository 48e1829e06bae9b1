/*
 * Read-only record of a title, module, type, member system id and end time, all strings that stay
 * null until assigned from outside this class.
 */
package com.prisavan.bean;

public class MyCourseDetail {
    private String endTime;
    private String memberSystemId;
    private String module;
    private String title;
    private String type;

    public String getEndTime() {
        return endTime;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public String getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
