/*
 * Mutable record for one province or city choice, pairing a name and its parent name with a count
 * and a chosen flag that callers can toggle.
 */
package com.prisavan.bean;

public class ProvinceCityData {
    /**
     * Starts false and changes only through setChoose.
     */
    private boolean choose;
    private String cityName;
    private int count;
    private String fatherName;

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }
}
