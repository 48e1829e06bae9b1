/*
 * Read-only pair of strings, title and describe; nothing in the class assigns either field.
 */
package com.prisavan.bean;

public class ProblemData {
    private String describe;
    private String title;

    public String getDescribe() {
        return describe;
    }

    public String getTitle() {
        return title;
    }
}
