package com.prisavan.bean;

/**
 * Read-only pair of a name and a QR code string; both stay null unless filled.
 */
public class AppGZHInfo {
    private String gzhName;
    private String qrCode;

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }
}
