/*
 * Response bean for a ranking: the current user's image, nickname and rank, an error code and
 * message, a count, and a list of ListBean entries, each with an image, nickname, isMine flag and
 * count. All values are plain strings, and getList is the only accessor with logic.
 */
package com.prisavan.bean;

import java.util.ArrayList;
import java.util.List;

public class RankingData {

    private String headImg;
    private String nickName;
    private String rank;
    private String errcode;
    private String errmsg;
    private String count;
    private List<ListBean> list;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<ListBean> getList() {
        // Never returns null: it creates an empty list and stores it, so items added through the
        // returned list are kept. setList(null) brings back the null until the next call.
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be created without an enclosing RankingData instance.
     */
    public static class ListBean {

        private String headImg;
        private String nickName;
        private String isMine;
        private String count;

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getIsMine() {
            return isMine;
        }

        public void setIsMine(String isMine) {
            this.isMine = isMine;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
