/*
 * Keeps one selected index in a singleton that is created lazily on the first getInstance call.
 * The index starts at -1 until it is set.
 */
package com.prisavan;

public class SelectionHolder {
    public static SelectionHolder instance;
    public int selectedIndex = -1;

    private SelectionHolder() {}

    public static SelectionHolder getInstance() {
        if (instance == null) {
            instance = new SelectionHolder();
        }
        return instance;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
