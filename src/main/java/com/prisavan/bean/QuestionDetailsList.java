/*
 * Serializable entry of a reply/detail list that stores reply text, a raw attachment string, user
 * and worker ids and a timestamp string, and derives display values from them. getAddtime trims
 * and normalises the stored timestamp, and getTime builds a short relative time label from it.
 * getFirstPicUrl and getPicCount share the lazily filled picUrls cache, split from
 * reply_attachment. setReply_attachment does not clear that cache, so changing the attachment
 * after the first picture read keeps the old URLs.
 */
package com.prisavan.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.prisavan.utils.DateStringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 问题反馈详情列表页对象
 */
public class QuestionDetailsList implements Serializable {
    // 星级评分
    private int starRank = 0;
    // 关闭状态，默认 -1
    private int closeState = -1;
    /**
     * Last label built by getTime; if parsing fails, the previous value (initially "") is returned
     * unchanged.
     */
    private String time = "";

    private String reply_content;           //回复内容文字
    private String username;
    private String addtime;
    private String reply_attachment;
    private String workername;
    private String userid;
    private String workerid;
    /**
     * Cache filled on first use by getFirstPicUrl or getPicCount; it stays null until one of them
     * runs.
     */
    private String[] picUrls;

    public String getAddtime() {
        // Normalises the field in place: null becomes "", and text after the first '.' is cut, so
        // "10:30:45.123" becomes "10:30:45".
        if (TextUtils.isEmpty(addtime)) {
            addtime = "";
        } else if (addtime.contains(".")) {
            addtime = addtime.substring(0, addtime.indexOf('.'));
        }
        return addtime;
    }

    public int getCloseState() {
        return closeState;
    }

    /** 获取第一张图片的路径 */
    public String getFirstPicUrl() {
        // Splits on '|' first, then ',', else keeps the whole string as one entry; "a.jpg|b.jpg"
        // gives "a.jpg". An empty attachment caches {""}, so index 0 exists and "" is returned.
        if (picUrls == null) {
            if (TextUtils.isEmpty(reply_attachment))
                picUrls = new String[]{""};
            else if (reply_attachment.contains("|"))
                picUrls = reply_attachment.split("\\|");
            else if (reply_attachment.contains(","))
                picUrls = reply_attachment.split(",");
            else
                picUrls = new String[]{reply_attachment};
        }
        return picUrls[0];
    }

    /** 获取图片数量 */
    public int getPicCount() {
        int count = 0;
        // Fills the cache only for a non-empty attachment. After getFirstPicUrl has cached {""}
        // for an empty attachment, this returns 1 instead of 0.
        if (picUrls == null && !TextUtils.isEmpty(reply_attachment)) {
            if (reply_attachment.contains("|"))
                picUrls = reply_attachment.split("\\|");
            else if (reply_attachment.contains(","))
                picUrls = reply_attachment.split(",");
            else
                picUrls = new String[]{reply_attachment};
        }
        if (picUrls != null && picUrls.length > 0)
            count = picUrls.length;
        return count;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public String getReply_attachment() {
        return reply_attachment;
    }

    public String getReply_content() {
        return reply_content;
    }

    public int getStarRank() {
        return starRank;
    }

    @SuppressLint("SimpleDateFormat")
    public String getTime() {
        try {
            String date = getAddtime();
            // Expects "yyyy-MM-dd HH:mm:ss"; a value in any other form throws on parse and lands
            // in the catch below.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dDate = simpleDateFormat.parse(date);
            Date nowDate = new Date();
            // Same day gives "HH:mm" (14:05:09 becomes "14:05"), same year gives "MM-dd HH:mm",
            // and otherwise the full string is cut before its last ':', dropping the seconds.
            if (DateStringUtils.isSameDay(nowDate, dDate))
                time = new SimpleDateFormat("HH:mm").format(dDate);
            else if (DateStringUtils.isSameYear(nowDate, dDate))
                time = new SimpleDateFormat("MM-dd HH:mm").format(dDate);
            else {
                time = date.substring(0, date.lastIndexOf(":"));
            }
        } catch (Exception e) {
            // Errors are only printed; the caller still gets the earlier time value.
            e.printStackTrace();
        }
        return time;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getWorkerid() {
        return workerid;
    }

    public String getWorkername() {
        return workername;
    }

    public boolean isEmptyReplyAttachment() {
        return TextUtils.isEmpty(reply_attachment);
    }

    public boolean isEmptyReplyContent() {
        return TextUtils.isEmpty(reply_content);
    }

    /**
     * Checks the raw field, so it runs without getAddtime's normalisation.
     */
    public boolean isEmptyTime() {
        return TextUtils.isEmpty(addtime);
    }

    public void setAddtime(String time) {
        this.addtime = time;
    }

    public void setCloseState(int closeState) {
        this.closeState = closeState;
    }

    public void setReply_attachment(String attachment) {
        this.reply_attachment = attachment;
    }

    public void setReply_content(String content) {
        this.reply_content = content;
    }

    public void setStarRank(int starRank) {
        this.starRank = starRank;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }
}
