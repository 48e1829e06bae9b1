/*
 * Serializable exam question that holds the stem, option texts, option ids, the standard and user
 * answers, the explanation, note and knowledge text, nested sub-questions and view flags. Answers
 * are stored as option ids, comma-separated and possibly encoded as "%2c". getAnswerTxt and
 * getUserAnswerTxt decode them with setUseranswerString, find each id's position in optionIDs and
 * turn that index into a label through DateStringUtils. enginemode chooses how many ids are read,
 * and setOptionIDs must have run before either conversion. isRight compares the raw answers and
 * ignores these conversions.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionNew implements Serializable {

    /**
     * A fixed serialVersionUID keeps deserialization working across compatible class changes.
     */
    private static final long serialVersionUID = -9110300841208007346L;
    private double score;
    private String useranswer; //用户答案
    private String zhishidian;
    private String lastposition;
    private String collectstate; //收藏状态
    private String quetypename; //题型名称
    private String explanation; //解析
    private int isright;
    private String answer;//标准答案
    private int struct;
    private String[] option; //选项内容
    private String videocode;
    private String pageCode;
    private String unitId;
    private String notecontent;//试题笔记
    private String parentqid;
    private String statistics;
    private String knowcontent;//知识点
    /**
     * Selects the answer conversion: 1 and 3 read only the first id, 2 reads every id, 4 returns
     * the text as is, and any other value yields "".
     */
    private int enginemode;
    private String thisType;
    /**
     * Position in this array is the index passed to indexToLetter, so the order of the
     * '|'-separated input decides each label.
     */
    private String[] optionIDs;//选项id
    private String qGuid;
    private String extent; /**中断标记*/
    /**
     * Starts empty so callers can add without a null check, but setSubquestionList can replace it
     * with null.
     */
    private List<QuestionNew> subquestionList = new ArrayList<QuestionNew>();//子试题集合
    private String vid;     /**视频id*/
    private String Qwastetime;
    private double fenzhi;
    private boolean hasLoadDetail = false;
    private boolean isLookParsing = false;
    private int curSubQuestionIndex = 0;
    private String qid;
    private String stem;       //题干内容
    private String[] optionList;
    private String title;

    private boolean isShowAnswer; //是否显示答案

    public int getEnginemode() {
        return enginemode;
    }

    /**
     * 正式的答案
     *
     * @return 正式答案
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * 转换标准答案
     */
    public String getAnswerTxt() {
        // Example for mode 2: answer "id2%2cid3" with optionIDs {id1,id2,id3} decodes to
        // "id2,id3", gives indices 1 and 2, and joins their labels with a comma.
        String answertxt = "";
        int engineId = enginemode;
        switch (engineId) {
            case 1:    //单选题逻辑处理
                // Only the first comma-separated id counts, even if the answer holds more.
                answertxt = DateStringUtils.indexToLetter(DateStringUtils.indexOfString(setUseranswerString(answer).split(",")[0], optionIDs));
                break;
            case 2:	//多选题逻辑处理
                boolean hasA = false;
                // The decoded string is split again on every pass, and the loop runs once per id.
                for (int i = 0; i < setUseranswerString(answer).split(",").length; i++) {
                    // A comma goes before each label after the first, unless the text is still
                    // empty or already ends with a comma.
                    if (hasA && answertxt.length() > 0 && !answertxt.endsWith(","))
                        answertxt += ",";
                    answertxt += DateStringUtils.indexToLetter(DateStringUtils.indexOfString(
                            setUseranswerString(answer).split(",")[i], optionIDs));
                    hasA = true;
                }
                break;
            case 3:
                answertxt = DateStringUtils.indexToLetter(DateStringUtils.indexOfString(setUseranswerString(answer).split(",")[0], optionIDs));
                break;
            case 4:
                // Mode 4 returns the stored answer text directly, with null mapped to "".
                answertxt = answer != null ? answer : "";
                break;
        }
        // A result of exactly "@" is returned as an empty string.
        if (answertxt.equals("@"))
            answertxt = "";

        return answertxt;
    }

    public String getCollectstate() {
        return collectstate;
    }

    public int getCurSubQuestionIndex() {
        return curSubQuestionIndex;
    }

    public String getExplanation() {
        return explanation;

    }

    /** 解析内容 */
    public List<String> getExplanations() {
        return DateStringUtils.extractImageUrls(explanation);
    }

    /** 中断标记，为空时返回 "0" */
    public String getExtent() {
        if (extent != null && !TextUtils.isEmpty(extent))
            return extent;
        return "0";
    }

    public double getFenzhi() {
        return fenzhi;
    }

    public int getIsright() {
        return isright;
    }

    public String getKnowcontent() {
        return knowcontent;
    }

    public long getLastposition() {
        long lastPosition = 0;
        try {
            // Empty text gives 0, and non-numeric text such as "12a" throws, is caught and also
            // gives 0.
            lastPosition = !TextUtils.isEmpty(lastposition)?Long.valueOf(lastposition):0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lastPosition;
    }

    /**
     * 笔记内容，为空时返回空串
     */
    public String getNotecontent() {
        return TextUtils.isEmpty(notecontent) ? "" : notecontent;
    }

    public String[] getOption() {
        return option;
    }

    public String[] getOptionIDs() {
        return optionIDs;
    }

    public String[] getOptionList() {
        return optionList;
    }

    public String getPageCode() {
        return pageCode;
    }

    public String getParentqid() {
        return parentqid;
    }

    public String getQid() {
        return qid;
    }

    public String getQuetypename() {
        return quetypename;
    }

    public String getQwastetime() {
        return Qwastetime;
    }

    public double getScore() {
        return score;
    }

    public String getStatistics() {
        return statistics;
    }

    public String getStem() {
        return stem;
    }

    public int getStruct() {
        return struct;
    }

    public List<QuestionNew> getSubquestionList() {
        return subquestionList;
    }

    public String getThisType() {
        return thisType;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }

    /**
     * Unlike getAnswerTxt, this reads useranswer, does not clear a "@" result, and in mode 4 can
     * return null.
     */
    public String getUserAnswerTxt() {
        String answertxt;
        answertxt = "";
        int engineId = enginemode;
        switch (engineId) {
            case 1:    //单选题逻辑处理
                // Logs the raw user answer at error level on each call in modes 1 and 3.
                Logger.logError("QuestionNew", useranswer);
                if (useranswer != null && !useranswer.isEmpty()) {
                    answertxt = DateStringUtils.indexToLetter(DateStringUtils.indexOfString(setUseranswerString(useranswer).split(",")[0], optionIDs));
                } else {
                    answertxt = "";
                }
                break;
            case 2:	//多选题逻辑处理
                boolean hasA = false;
                // A null answer in multiple choice returns "" before any splitting.
                if (useranswer == null)
                    return "";
                for (int i = 0; i < setUseranswerString(useranswer).split(",").length; i++) {
                    if (hasA && answertxt.length() > 0 && !answertxt.endsWith(","))
                        answertxt += ",";
                    // Checked inside the loop, so missing option ids return "@" before the first
                    // conversion.
                    if (optionIDs == null)
                        return "@";
                    answertxt += DateStringUtils.indexToLetter(DateStringUtils.indexOfString(
                            setUseranswerString(useranswer).split(",")[i], optionIDs));
                    hasA = true;
                }
                break;
            case 3:
                Logger.logError("QuestionNew", useranswer);
                if (useranswer != null && !useranswer.isEmpty()) {
                    answertxt = DateStringUtils.indexToLetter(DateStringUtils.indexOfString(setUseranswerString(useranswer).split(",")[0], optionIDs));
                } else {
                    answertxt = "";
                }
                break;
            case 4:
                answertxt = useranswer;
                break;
        }
        return answertxt;
    }

    /** 用户选项答案 */
    public String getUseranswer() {
        return useranswer;
    }

    public String getVid() {
        return vid;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getZhishidian() {
        return zhishidian;
    }

    public String getqGuid() {
        return qGuid;
    }

    public boolean isHasLoadDetail() {
        return hasLoadDetail;
    }

    public boolean isLookParsing() {
        return isLookParsing;
    }

    /**
     * Compares raw strings exactly, so "a,b" against "b,a", or "%2c" against ",", returns "2". The
     * stored isright field is not consulted.
     */
    public String isRight() {//1正确 2错误 3无答案 0未做
        if (TextUtils.isEmpty(useranswer))
            return "0";
        else if (TextUtils.isEmpty(answer))
            return "3";
        else if (useranswer.equals(answer))
            return "1";
        else
            return "2";
    }

    public boolean isShowAnswer() {
        return isShowAnswer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCollectstate(String collectstate) {
        this.collectstate = collectstate;
    }

    public void setCurSubQuestionIndex(int curSubQuestionIndex) {
        this.curSubQuestionIndex = curSubQuestionIndex;
    }

    public void setEnginemode(int enginemode) {
        this.enginemode = enginemode;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public void setFenzhi(double fenzhi) {
        this.fenzhi = fenzhi;
    }

    public void setHasLoadDetail(boolean hasLoadDetail) {
        this.hasLoadDetail = hasLoadDetail;
    }

    public void setIsright(int isright) {
        this.isright = isright;
    }

    public void setKnowcontent(String knowcontent) {
        this.knowcontent = knowcontent;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public void setLookParsing(boolean isLookParsing) {
        this.isLookParsing = isLookParsing;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    /**
     * 选项内容
     */
    public void setOption(String option) {
        // Splits on the literal separator "|b#k*w|"; a null argument throws NullPointerException.
        this.option = option.split("\\|b\\#k\\*w\\|");
    }

    /**
     * 选项id
     */
    public void setOptionIDs(String optionids) {
        // "x|y|z" gives three ids in that order; a null argument throws NullPointerException.
        optionIDs = optionids.split("\\|");
    }

    public void setOptionList(String options) {
        optionList = options.split("\\|");
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public void setParentqid(String parentqid) {
        this.parentqid = parentqid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setQuetypename(String quetypename) {
        this.quetypename = quetypename;
    }

    public void setQwastetime(String qwastetime) {
        Qwastetime = qwastetime;
    }

    public void setScore(double score) {
        this.score = score;
    }


    public void setShowAnswer(boolean isShowAnswer) {
        this.isShowAnswer = isShowAnswer;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setStruct(int struct) {
        this.struct = struct;
    }

    public void setSubquestionList(List<QuestionNew> subquestionList) {
        this.subquestionList = subquestionList;
    }

    public void setThisType(String thisType) {
        this.thisType = thisType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    /** 将编码后的逗号 %2c 还原为逗号，null 时返回空串 */
    public String setUseranswerString(String answer) {
        // replaceAll treats "%2c" as a regex and matches only the lower-case form: "a%2cb" becomes
        // "a,b", while "%2C" stays unchanged.
        if (answer == null)
            return "";
        return answer.replaceAll("%2c", ",");
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setZhishidian(String zhishidian) {
        this.zhishidian = zhishidian;
    }

    public void setqGuid(String qGuid) {
        this.qGuid = qGuid;
    }
}
