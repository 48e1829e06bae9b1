// Stand-in for the CC live SDK's TemplateInfo: the room template (which panels it shows).
package com.bokecc.sdk.mobile.live.pojo;

public class TemplateInfo {
    private String chatView;
    private String pdfView;
    private String qaView;
    private String name;
    private String description;
    private String status;
    private String type;

    public void setChatView(String chatView) {
        this.chatView = chatView;
    }

    public void setPdfView(String pdfView) {
        this.pdfView = pdfView;
    }

    public void setQaView(String qaView) {
        this.qaView = qaView;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
