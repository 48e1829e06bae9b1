/*
 * Represents one selectable grid cell with an id, title, selected flag, card-state string and
 * short title, and makes it Parcelable so it can travel between Android components. writeToParcel
 * and the Parcel constructor must agree on order: int id, string title, byte flag, string
 * cardState. shortTitle is not written, so a cell rebuilt from a Parcel has it null.
 */
package com.prisavan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectCourseGridData implements Parcelable {
    /**
     * id id
     * title 标题
     * cardState 卡片状态
     * state 是否被选中
     */
    private int id;
    private String title;
    private boolean state;
    private String cardState;
    private String shortTitle;

    public SelectCourseGridData() {

    }

    public SelectCourseGridData(String title, boolean state) {
        this.title = title;
        this.state = state;
    }

    public SelectCourseGridData(String title, String cardState) {
        this.title = title;
        this.cardState = cardState;
    }

    public String getCardState() {
        return cardState;
    }

    public int getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isState() {
        return state;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        // The flag goes out as byte 1 or 0; the reading constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        dest.writeString(this.cardState);
    }

    /**
     * Reads in the exact order writeToParcel writes; reordering one side without the other shifts
     * every later value.
     */
    protected SelectCourseGridData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.state = in.readByte() != 0;
        this.cardState = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single cells and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SelectCourseGridData> CREATOR = new Parcelable.Creator<SelectCourseGridData>() {
        @Override
        public SelectCourseGridData createFromParcel(Parcel source) {
            return new SelectCourseGridData(source);
        }

        @Override
        public SelectCourseGridData[] newArray(int size) {
            return new SelectCourseGridData[size];
        }
    };
}
