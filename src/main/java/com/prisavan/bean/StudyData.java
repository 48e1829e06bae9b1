/*
 * Holds one study item with an id, title, URL, a count string and a size kept as text; getSize
 * parses that text on every call and getTitle substitutes an empty string for null.
 */
package com.prisavan.bean;

import android.text.TextUtils;

public class StudyData {

    /**
     * effectiveDataNum :
     * id :
     * size : 0.0
     * title :
     * url :
     */

    private String effectiveDataNum;
    private String id;
    private String size;
    private String title;
    private String url;

    public String getEffectiveDataNum() {
        return effectiveDataNum;
    }

    public String getId() {
        return id;
    }

    public double getSize() {
        // TextUtils.isEmpty covers both null and zero-length, so either yields 0 without a parse
        // attempt.
        if (!TextUtils.isEmpty(size)) {
            try {
                return Double.valueOf(size);
            } catch (Exception e) {
                // Unparsable text such as "1.5MB" is logged here and falls through to 0.
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getTitle() {
        if (title == null) {
            // Stores the empty string back, so the field itself is non-null from then on.
            title = "";
        }
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setEffectiveDataNum(String effectiveDataNum) {
        this.effectiveDataNum = effectiveDataNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
