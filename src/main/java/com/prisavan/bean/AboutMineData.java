package com.prisavan.bean;

/**
 * Read-only entry of a title, its content and a chosen flag. The flag defaults to false and the
 * strings to null.
 */
public class AboutMineData {
    private boolean choose;
    private String content;
    private String title;

    public boolean isChoose() {
        return choose;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
