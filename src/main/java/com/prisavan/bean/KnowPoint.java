/*
 * Carries the figures for one entry identified by knowPointId: accuracy, answerNum,
 * knowPointQuestionNum, knowPointStudyNum and a title. Accuracy, answerNum and knowPointStudyNum
 * have setters and can be updated in place. The id, title and knowPointQuestionNum are read-only,
 * and the two int counts default to 0.
 */
package com.prisavan.bean;

public class KnowPoint {
    private String accuracy;
    private int answerNum;
    private String knowPointId;
    private int knowPointQuestionNum;
    private String knowPointStudyNum;
    private String title;

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public String getKnowPointId() {
        return knowPointId;
    }

    public int getKnowPointQuestionNum() {
        return knowPointQuestionNum;
    }

    public String getKnowPointStudyNum() {
        return knowPointStudyNum;
    }

    public void setKnowPointStudyNum(String knowPointStudyNum) {
        this.knowPointStudyNum = knowPointStudyNum;
    }

    public String getTitle() {
        return title;
    }
}
