package com.prisavan.photopicker;

/**
 * Picking modes whose string form is their number, 0 or 1.
 */
public enum PickMode {
    SINGLE(0), MULTI(1);

    private int value;
    PickMode(int value){
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
