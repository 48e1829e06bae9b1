/*
 * Represents one test paper with its questions, scores, timing and progress, and builds itself
 * from a JSON object through parse. The paper can nest a second TestPaperNew in
 * wrongQuestionPaper, which Gson fills recursively from a nested object. currentaccuracy,
 * learnType, myScore and totalscoreofpaper can be changed after parsing; the rest is read-only.
 */
package com.prisavan.bean;

import com.google.gson.Gson;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperNew {
    private String coursename;
    private String currentaccuracy;
    private String kaoqi;
    private int lastqid;
    private String learnType;
    private String myScore;
    private String paperid;
    private List<QuestionNew> questionList;
    private String state;
    private String studyedSubjectQuestions;
    private String suff;
    private String totalscoreofpaper;
    private String unitname;
    /**
     * A long, unlike the int wastetime in StudyHistory.
     */
    private long wastetime;
    /**
     * Same type as the enclosing paper; null when the JSON carries no such object.
     */
    private TestPaperNew wrongQuestionPaper;

    public String getCoursename() {
        return coursename;
    }

    public String getCurrentaccuracy() {
        return currentaccuracy;
    }

    public void setCurrentaccuracy(String currentaccuracy) {
        this.currentaccuracy = currentaccuracy;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public int getLastqid() {
        return lastqid;
    }

    public String getLearnType() {
        return learnType;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getPaperid() {
        return paperid;
    }

    public List<QuestionNew> getQuestionList() {
        return questionList;
    }

    public String getState() {
        return state;
    }

    public String getStudyedSubjectQuestions() {
        return studyedSubjectQuestions;
    }

    public String getSuff() {
        return suff;
    }

    public String getTotalscoreofpaper() {
        return totalscoreofpaper;
    }

    public void setTotalscoreofpaper(String totalscoreofpaper) {
        this.totalscoreofpaper = totalscoreofpaper;
    }

    public String getUnitname() {
        return unitname;
    }

    public long getWastetime() {
        return wastetime;
    }

    public TestPaperNew getWrongQuestionPaper() {
        return wrongQuestionPaper;
    }

    /**
     * Reads a paper from a server answer, whose paper fields sit beside errcode.
     */
    public static TestPaperNew parse(JSONObject json) throws JSONException {
        // Turns the JSONObject back into text and lets a fresh Gson map keys onto fields by name.
        // Keys with no matching field, such as errcode, are skipped, and missing keys leave fields
        // at their defaults. A value of the wrong JSON type makes Gson throw its unchecked
        // JsonSyntaxException, not JSONException.
        return new Gson().fromJson(json.toString(), TestPaperNew.class);
    }
}
