/*
 * Plain holder pairing an evaluation text with a selected flag; both can be set through the
 * two-argument constructor or changed later through the setters, and nothing here checks either
 * value.
 */
package com.prisavan.bean;

public class TiWenStar {
    private String evaluate;
    private boolean selected;

    public TiWenStar() {
    }

    public TiWenStar(String evaluate, boolean selected) {
        this.evaluate = evaluate;
        this.selected = selected;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
