/*
 * Read-only header of a posted question: author id and name, add time, description, attachment and
 * an int state.
 */
package com.prisavan.bean;

public class QuestionDetailsTitle {
    private String addtime;
    private String problem_attachment;
    private String problem_description;
    /**
     * Defaults to 0 when no value has been written.
     */
    private int state;
    private String userid;
    private String username;

    public String getAddtime() {
        return addtime;
    }

    public String getProblem_attachment() {
        return problem_attachment;
    }

    public String getProblem_description() {
        return problem_description;
    }

    public int getState() {
        return state;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
