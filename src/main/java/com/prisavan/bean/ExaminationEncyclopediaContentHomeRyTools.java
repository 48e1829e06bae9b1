/*
 * Holds one article entry that is built once through its eight-argument constructor and then read
 * through getters; there are no setters.
 */
package com.prisavan.bean;

public class ExaminationEncyclopediaContentHomeRyTools {
    private String mArticleContent;
    private String mArticleId;
    private String mHeadImg;
    private String mInsertDate;
    private String mTitle;
    private String mUrlName;
    private String mVisitNum;
    private String username;

    /**
     * All eight parameters are Strings, and their order (mTitle, mVisitNum, mInsertDate, mHeadImg,
     * mArticleContent, mArticleId, mUrlName, username) differs from the field order. Swapping two
     * arguments therefore compiles without error and silently mixes up the values.
     */
    public ExaminationEncyclopediaContentHomeRyTools(String mTitle,
                                                     String mVisitNum,
                                                     String mInsertDate,
                                                     String mHeadImg,
                                                     String mArticleContent,
                                                     String mArticleId,
                                                     String mUrlName,
                                                     String username) {
        this.mTitle = mTitle;
        this.mVisitNum = mVisitNum;
        this.mInsertDate = mInsertDate;
        this.mHeadImg = mHeadImg;
        this.mArticleContent = mArticleContent;
        this.mArticleId = mArticleId;
        this.mUrlName = mUrlName;
        this.username = username;
    }

    /**
     * The getters keep the lower-case m after get, as in getmTitle, because they match the field
     * names exactly.
     */
    public String getmArticleContent() {
        return mArticleContent;
    }

    public String getmArticleId() {
        return mArticleId;
    }

    public String getmHeadImg() {
        return mHeadImg;
    }

    public String getmInsertDate() {
        return mInsertDate;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrlName() {
        return mUrlName;
    }

    public String getmVisitNum() {
        return mVisitNum;
    }

    public String getUsername() {
        return username;
    }
}
