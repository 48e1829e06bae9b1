/*
 * Wraps a list of answer statistics; each item pairs an accuracy string with an int answer count
 * that defaults to 0.
 */
package com.prisavan.bean;

import java.util.List;

public class ShuatiAnalysisData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String accuracy;
        private int answerNum;

        public String getAccuracy() {
            return accuracy;
        }

        public int getAnswerNum() {
            return answerNum;
        }
    }
}
