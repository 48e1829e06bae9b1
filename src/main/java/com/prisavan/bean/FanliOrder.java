/*
 * The outer class has no fields. Its nested JsonArrayBean holds one entry's fanli, nickname,
 * realPrice and title as text that can only be read.
 */
package com.prisavan.bean;

public class FanliOrder {

    public static class JsonArrayBean {
        private String fanli;
        private String nickname;
        private String realPrice;
        private String title;

        public String getFanli() {
            return fanli;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public String getTitle() {
            return title;
        }
    }
}
