/*
 * An outer class with no members of its own; it only scopes the static nested NoticeListBean.
 */
package com.prisavan.bean;

public class NoticeList {

    public static class NoticeListBean {
        private String addTime;
        private String id;
        private String msgId;
        /**
         * A primitive boolean, so read defaults to false when never set; its getter uses the
         * is-prefix form, isRead.
         */
        private boolean read;
        private String registrationId;
        private String title;

        public String getAddTime() {
            return addTime;
        }

        public String getId() {
            return id;
        }

        public String getMsgId() {
            return msgId;
        }

        public boolean isRead() {
            return read;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getTitle() {
            return title;
        }
    }
}
