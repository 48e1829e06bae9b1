// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.Size: a width and a height.
package com.baijiayun;

/**
 * There is no equals here, so sizes compare by identity, unlike WebRTC's Size.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
