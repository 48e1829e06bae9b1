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

    public int getAnswerNum() {
        return answerNum;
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

    public String getTitle() {
        return title;
    }
}
