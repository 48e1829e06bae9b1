/*
 * Read-only summary of one exam unit: id, title, accuracy and three int counts.
 */
package com.prisavan.bean;

public class SimulationPastExam {
    private String accuracy;
    /**
     * studyPeople and unitStudyNum are ints here, while the same names are strings in
     * PreexamQuestionsListContentData and QuesBankSpecialPractice.
     */
    private int studyPeople;
    private String title;
    private int unitQuestionNum;
    private int unitStudyNum;
    private String unitid;

    public String getAccuracy() {
        return accuracy;
    }

    public int getStudyPeople() {
        return studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public int getUnitStudyNum() {
        return unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }
}
