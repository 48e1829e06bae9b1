/*
 * Holds a study-history result: an error code and message, both strings here, and a list of record
 * rows. Each row has accuracy, an answer count, a state, timing, module, paper, unit and type
 * fields. The rows are plain holders except for one getter, which reshapes its own field when
 * read.
 */
package com.prisavan.bean;

import java.util.List;

public class QuestionBankStudyHistoryData {

    /**
     * A String in this class, so a missing value reads as null rather than 0.
     */
    private String errcode;
    private String errmsg;
    /**
     * Null until setRecordList is called.
     */
    private List<RecordListBean> recordList;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    public static class RecordListBean {

        private String Accuracy;
        /**
         * answerNum is the only int field in the row, so it reads as 0 when unset while every
         * other field reads as null.
         */
        private int answerNum;
        private String curstate;
        private String modifyTime;
        private String moduleName;
        private String paperid;
        private String title;
        private String totalNum;
        private String type;
        private String UnitId;
        private String wasteTime;

        public String getAccuracy() {
            return Accuracy;
        }

        public int getAnswerNum() {
            return answerNum;
        }

        public String getCurstate() {
            return curstate;
        }

        /**
         * The getter rewrites the field, so the first call permanently drops the time part, for
         * example "2020-05-01 08:30" becomes "2020-05-01". It returns null when
         * modifyTime is null.
         */
        public String getModifyTime() {
            // keep only the date part when a time is present
            if (modifyTime != null && modifyTime.contains(":")) {
                // Splits on single spaces. A value shaped yyyy-MM-dd HH:mm keeps the date part. A
                // value with ':' but no space, such as "08:30", is kept whole. A leading space
                // makes the first piece empty, so the field becomes "".
                String[] mdt = modifyTime.split(" ");
                if (mdt.length > 0)
                    setModifyTime(mdt[0].trim());
            }

            // A value without ':' is never split, so a date that already lacks a time passes
            // through unchanged.
            return modifyTime;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public String getType() {
            return type;
        }

        public String getUnitId() {
            return UnitId;
        }

        public String getWasteTime() {
            return wasteTime;
        }

        public void setAccuracy(String Accuracy) {
            this.Accuracy = Accuracy;
        }

        public void setAnswerNum(int answerNum) {
            this.answerNum = answerNum;
        }

        public void setCurstate(String curstate) {
            this.curstate = curstate;
        }

        /**
         * Stores the raw text; the next getModifyTime call trims it again if it contains ':'.
         */
        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setPaperid(String paperid) {
            this.paperid = paperid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnitId(String UnitId) {
            this.UnitId = UnitId;
        }

        public void setWasteTime(String wasteTime) {
            this.wasteTime = wasteTime;
        }
    }
}
