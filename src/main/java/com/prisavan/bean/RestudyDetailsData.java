/*
 * Read-only record of one restudy entry: add time, advice, current state and remark, all as
 * strings.
 */
package com.prisavan.bean;

public class RestudyDetailsData {
    private String addtime;
    private String advise;
    private String curstate;
    private String remark;

    public String getAddtime() {
        return addtime;
    }

    public String getAdvise() {
        return advise;
    }

    public String getCurstate() {
        return curstate;
    }

    public String getRemark() {
        return remark;
    }
}
