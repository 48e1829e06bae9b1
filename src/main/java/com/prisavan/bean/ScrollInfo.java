/*
 * Read-only holder of a single title string; nothing in the class assigns it.
 */
package com.prisavan.bean;

public class ScrollInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
