/*
 * Holds draw details: drawPower, restNum, prizeIds, a prize list and a list of draw URLs. Only
 * restNum and drawurllist have setters, so they can be updated after loading while the other
 * fields keep the values they were filled with. PrizeListBean is Serializable as well, which Java
 * serialization needs in order to write the prize entries along with the outer object.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class DrawDetailBean implements Serializable {
    private int drawPower;
    private List<String> drawurllist;
    private int failedPrizeJump;
    private String failedPrizeNotice;
    private String id;
    private String prizeIds;
    private List<PrizeListBean> prizeList;
    private int restNum;

    public int getDrawPower() {
        return drawPower;
    }

    public List<String> getDrawurllist() {
        return drawurllist;
    }

    public void setDrawurllist(List<String> drawurllist) {
        this.drawurllist = drawurllist;
    }

    public int getFailedPrizeJump() {
        return failedPrizeJump;
    }

    public String getFailedPrizeNotice() {
        return failedPrizeNotice;
    }

    public String getId() {
        return id;
    }

    public String getPrizeIds() {
        return prizeIds;
    }

    public List<PrizeListBean> getPrizeList() {
        return prizeList;
    }

    public int getRestNum() {
        return restNum;
    }

    /**
     * There is no bounds check here, so a negative value is stored exactly as given.
     */
    public void setRestNum(int restNum) {
        this.restNum = restNum;
    }

    public static class PrizeListBean implements Serializable {
        private String id;
        private String img;
        private String title;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }
    }
}
