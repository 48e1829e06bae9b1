package com.prisavan.utils.SizeBar;

/** A place in the letter-indexed list: its name and the index letter it is filed under. */
public class CityBean {
    private String name;
    /**
     * The adapter groups by the first character, upper-cased. The comparator orders by the whole
     * string.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
