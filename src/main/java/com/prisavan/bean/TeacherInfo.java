/*
 * Read-only pair of qrcode and weixinhao strings, separate from the nested TeacherInfo in
 * RecentLiveData.
 */
package com.prisavan.bean;

public class TeacherInfo {
    private String qrcode;
    private String weixinhao;

    public String getQrcode() {
        return qrcode;
    }

    public String getWeixinhao() {
        return weixinhao;
    }
}
