/*
 * Read-only summary of one special-practice unit: its id, title, accuracy, question count and
 * study count.
 */
package com.prisavan.bean;

public class QuesBankSpecialPractice {
    private String accuracy;
    private String title;
    /**
     * An int here, while unitStudyNum is a string, so the two counts need different handling.
     */
    private int unitQuestionNum;
    private String unitStudyNum;
    private String unitid;

    public String getAccuracy() {
        return accuracy;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public String getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }
}
