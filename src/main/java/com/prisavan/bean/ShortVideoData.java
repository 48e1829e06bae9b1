/*
 * Models a short-video list result: a count, an int error code, a message and a list of video
 * entries, each carrying ids, column ids, counters and text fields named after the keys in its
 * sample comment. Accessors are plain get/set pairs with one exception: the time-length getter is
 * computed from the duration field. Unset ints read back as 0, and unset strings and the list read
 * back as null. Only the nested entry type implements Serializable; the wrapper does not, so Java
 * serialization applies to single entries, not the whole result.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ShortVideoData {

    private int count;
    private List<DataBean> data;
    /**
     * An int here, unlike the string error codes of the other result types, so an absent value
     * reads as 0 and cannot be told apart from an explicit 0.
     */
    private int errcode;
    private String errmsg;

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list reference, null until setData runs; no copy is made.
     */
    public List<DataBean> getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * One video entry. Because it is Serializable and static nested, an entry can be serialized by
     * itself, as long as every field type it holds stays serializable.
     */
    public static class DataBean implements Serializable {
        /**
         * advoCaTime :
         * advoColumnid1 : 0
         * advoColumnid2 : 0
         * advoDevaluation : 0
         * advoDuration : 0
         * advoFlow : 0
         * advoGraphic :
         * advoId : 0
         * advoKeyid :
         * advoKeywords :
         * advoPopular : 0
         * advoStatus : 0
         * advoSummary :
         * advoTitle :
         * advoTop : 0
         * oneLevelName :
         * timelength :
         * twoLevelName :
         */

        private String advoCaTime;
        private int advoColumnid1;
        private int advoColumnid2;
        private int advoDevaluation;
        /**
         * Source for getTimelength; the number is turned into text without any unit conversion.
         */
        private int advoDuration;
        private int advoFlow;
        private String advoGraphic;
        /**
         * Primitive id: an entry whose id was never set reports 0.
         */
        private int advoId;
        private String advoKeyid;
        private String advoKeywords;
        private int advoPopular;
        private int advoStatus;
        private String advoSummary;
        private String advoTitle;
        private int advoTop;
        private String oneLevelName;
        /**
         * Written by setTimelength but read by no getter here, since getTimelength reads the
         * duration instead.
         */
        private String timelength;
        private String twoLevelName;

        public String getAdvoCaTime() {
            return advoCaTime;
        }

        public int getAdvoColumnid1() {
            return advoColumnid1;
        }

        public int getAdvoColumnid2() {
            return advoColumnid2;
        }

        public int getAdvoDevaluation() {
            return advoDevaluation;
        }

        public int getAdvoDuration() {
            return advoDuration;
        }

        public int getAdvoFlow() {
            return advoFlow;
        }

        public String getAdvoGraphic() {
            return advoGraphic;
        }

        public int getAdvoId() {
            return advoId;
        }

        public String getAdvoKeyid() {
            return advoKeyid;
        }

        public String getAdvoKeywords() {
            return advoKeywords;
        }

        public int getAdvoPopular() {
            return advoPopular;
        }

        public int getAdvoStatus() {
            return advoStatus;
        }

        public String getAdvoSummary() {
            return advoSummary;
        }

        public String getAdvoTitle() {
            return advoTitle;
        }

        public int getAdvoTop() {
            return advoTop;
        }

        public String getOneLevelName() {
            return oneLevelName;
        }

        /**
         * 视频时长，取自 advoDuration
         */
        public String getTimelength() {
            // Builds the text from advoDuration on each call: a duration of 125 gives "125", and
            // an unset duration gives "0", whatever setTimelength stored.
            return String.valueOf(advoDuration);
        }

        public String getTwoLevelName() {
            return twoLevelName;
        }

        public void setAdvoCaTime(String advoCaTime) {
            this.advoCaTime = advoCaTime;
        }

        public void setAdvoColumnid1(int advoColumnid1) {
            this.advoColumnid1 = advoColumnid1;
        }

        public void setAdvoColumnid2(int advoColumnid2) {
            this.advoColumnid2 = advoColumnid2;
        }

        public void setAdvoDevaluation(int advoDevaluation) {
            this.advoDevaluation = advoDevaluation;
        }

        public void setAdvoDuration(int advoDuration) {
            this.advoDuration = advoDuration;
        }

        public void setAdvoFlow(int advoFlow) {
            this.advoFlow = advoFlow;
        }

        public void setAdvoGraphic(String advoGraphic) {
            this.advoGraphic = advoGraphic;
        }

        public void setAdvoId(int advoId) {
            this.advoId = advoId;
        }

        public void setAdvoKeyid(String advoKeyid) {
            this.advoKeyid = advoKeyid;
        }

        public void setAdvoKeywords(String advoKeywords) {
            this.advoKeywords = advoKeywords;
        }

        public void setAdvoPopular(int advoPopular) {
            this.advoPopular = advoPopular;
        }

        public void setAdvoStatus(int advoStatus) {
            this.advoStatus = advoStatus;
        }

        public void setAdvoSummary(String advoSummary) {
            this.advoSummary = advoSummary;
        }

        public void setAdvoTitle(String advoTitle) {
            this.advoTitle = advoTitle;
        }

        public void setAdvoTop(int advoTop) {
            this.advoTop = advoTop;
        }

        public void setOneLevelName(String oneLevelName) {
            this.oneLevelName = oneLevelName;
        }

        /**
         * Only updates the backing field; the value does not reach getTimelength.
         */
        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTwoLevelName(String twoLevelName) {
            this.twoLevelName = twoLevelName;
        }
    }
}
