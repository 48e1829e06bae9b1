/*
 * Fully mutable record of a subject name, a double price and a check flag, which default to null,
 * 0.0 and false; setCheck lets a caller toggle the flag in place.
 */
package com.prisavan.bean;

public class PreexamEscort {
    private boolean check;
    private double price;
    private String subjectName;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
