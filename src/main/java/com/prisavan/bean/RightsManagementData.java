/*
 * Mutable entry with a title, content text and a boolean state, each settable through its own
 * setter.
 */
package com.prisavan.bean;

public class RightsManagementData {
    private String content;
    private boolean state;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Boolean getter named getState rather than isState; state starts false.
     */
    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
