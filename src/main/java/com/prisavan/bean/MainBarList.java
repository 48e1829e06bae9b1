/*
 * Describes one entry of a bar: a local icon id, a title, two icon strings and a type stored as
 * text. An entry is built either empty and filled through setters, or through the constructor that
 * takes type as an int.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MainBarList implements Serializable {

    private int selectorIconId;
    private String title;
    private String id;
    private String icon;
    private String selectionIcon;
    private String type;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getSelectionIcon() {
        return selectionIcon;
    }

    public int getSelectorIconId() {
        return selectorIconId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null or empty type is replaced by "1" and stored, so later reads and serialization also
     * see "1".
     */
    public String getType() {
        if (TextUtils.isEmpty(type)){
            type=String.valueOf(1);
        }
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelectionIcon(String selectionIcon) {
        this.selectionIcon = selectionIcon;
    }

    public void setSelectorIconId(int selectorIconId) {
        this.selectorIconId = selectorIconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Converts the int type to its decimal string, so 2 becomes "2"; the remote icon fields stay
     * null.
     */
    public MainBarList(int selectorIconId, String title, int type) {
        this.selectorIconId = selectorIconId;
        this.title = title;
        this.type = String.valueOf(type);
    }

    public MainBarList() {
    }
}
