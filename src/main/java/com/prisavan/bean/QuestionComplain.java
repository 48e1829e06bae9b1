/*
 * Holds one complaint's time, content, judge text and star rank. It turns null time and content
 * into "" when they are read, and parses the rank to an int.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 描述：错题纠错投诉的相关对象
 */
public class QuestionComplain implements Serializable {
    private String complainttime;
    private String content;
    private String judge;
    private String starrank;

    public String getComplainttime() {
        if (complainttime == null) {
            complainttime = "";
        }
        return complainttime;
    }

    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public String getJudge() {
        return judge;
    }

    /**
     * Parses starrank with Integer.valueOf. Null, blank or non-numeric text is caught and yields
     * 0; for example "4" gives 4 and "4.5" gives 0.
     */
    public int getStarrank() {
        int starrankInt = 0;

        try {
            starrankInt = Integer.valueOf(starrank);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return starrankInt;
    }

    public boolean isEmptyStarRank() {
        return TextUtils.isEmpty(starrank);
    }

    /**
     * Needs a non-empty judge and a rank that parses above 0, so a rank of "0" or "x" counts as
     * not evaluated.
     */
    public boolean isEvaluated() {
        return !TextUtils.isEmpty(judge) && getStarrank() > 0;
    }

    public void setComplainttime(String complainttime) {
        this.complainttime = complainttime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJudge(String judge) {
        this.judge = judge;
    }

    public void setStarrank(String starrank) {
        this.starrank = starrank;
    }
}
