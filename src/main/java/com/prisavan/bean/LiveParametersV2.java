/*
 * Carries the settings for opening one live or replay session: top-level strings about the
 * session, a ParametersBean of identifiers and tokens, and a TeacherBean. The class and both
 * nested beans implement Serializable, so the whole object graph can be serialized. getCover,
 * getKejiancover, getLiveStartTime and getLiveEndTime write a fallback or rewritten value back
 * into their field, so the first call changes what later reads and serialization see. getKejianId,
 * ParametersBean.getUid and ParametersBean.getServiceType substitute a value without storing it.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LiveParametersV2 implements Serializable {
    /**
     * Serializing this object also writes parameters and teacher, so their types must stay
     * Serializable or writing fails with NotSerializableException.
     */
    private ParametersBean parameters;
    private String livesource;
    private String livetype;
    private String videocode;
    private String cover;
    private String starttime;
    private String title;
    /**
     * Date part used by getLiveStartTime and getLiveEndTime to complete a missing or bare time. If
     * it is null, string concatenation makes the result begin with the text null.
     */
    private String date;
    private String endtime;
    private String state;
    private String kejian;
    private String yuxiziliao;
    private String xin_yuxiziliao;
    private TeacherBean teacher;
    private String kejianId;
    private String talkroomid;
    private String kejiancover;

    public String getCover() {
        // A null or empty cover is overwritten with kejiancover, so the fallback is stored; if
        // both are empty, the result is still empty or null.
        if (TextUtils.isEmpty(cover)) {
            cover = kejiancover;
        }
        return cover;
    }

    public String getDate() {
        return date;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getKejian() {
        return kejian;
    }


    /**
     * Mirror of getCover in the other direction. Because each getter stores its fallback, once
     * either has filled an empty field the two fields hold the same value.
     */
    public String getKejiancover() {
        if (TextUtils.isEmpty(kejiancover)) {
            kejiancover = cover;
        }
        return kejiancover;
    }

    public String getLivesource() {
        return livesource;
    }

    public String getLivetype() {
        return livetype;
    }

    public ParametersBean getParameters() {
        return parameters;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    public String getTalkroomid() {
        return talkroomid;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public String getTitle() {
        return title;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getXin_yuxiziliao() {
        return xin_yuxiziliao;
    }

    public String getYuxiziliao() {
        return yuxiziliao;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setKejian(String kejian) {
        this.kejian = kejian;
    }


    public void setKejiancover(String kejiancover) {
        this.kejiancover = kejiancover;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTalkroomid(String talkroomid) {
        this.talkroomid = talkroomid;
    }

    public void setTeacher(TeacherBean teacher) {
        this.teacher = teacher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setXin_yuxiziliao(String xin_yuxiziliao) {
        this.xin_yuxiziliao = xin_yuxiziliao;
    }

    public void setYuxiziliao(String yuxiziliao) {
        this.yuxiziliao = yuxiziliao;
    }

    public String getKejianId() {
        // Unlike the cover getters, this returns talkroomid without storing it, so while kejianId
        // is empty a later setTalkroomid still changes the result.
        if (kejianId == null || kejianId.isEmpty()) {
            return talkroomid;
        }
        return kejianId;
    }

    public void setKejianId(String keJianId) {
        kejianId = keJianId;
    }

    /**
     * Rewrites starttime into a date-time string and stores the result back into starttime before
     * returning it.
     */
    public String getLiveStartTime() {
        // A missing starttime becomes midnight of date.
        if (TextUtils.isEmpty(starttime)) {
            this.starttime = date + " 00:00:00";
        } else {
            //判断是不是 yyyy-mm-dd
            boolean contains = starttime.contains("-");
            //判断是不是 hh:mm:ss
            int index = starttime.lastIndexOf(":");
            // A value counts as a bare time only when it has no '-' and its last colon is not at
            // index 5. For example, 19:30 has its last colon at index 2, so it becomes date + "
            // 19:30:00". 19:30:00 has its last colon at index 5 and is returned unchanged, without
            // a date.
            if (!contains && index != 5) {
                starttime = date + " " + starttime + ":00";
            }
        }
        return starttime;
    }

    /**
     * Same rules as getLiveStartTime, applied to endtime: a missing value becomes midnight of
     * date, and a time matching the bare-time test gets date in front and ":00" appended, with the
     * result stored.
     */
    public String getLiveEndTime() {
        if (TextUtils.isEmpty(endtime)) {
            this.endtime = date + " 00:00:00";
        } else {
            boolean contains = endtime.contains("-");
            int index = endtime.lastIndexOf(":");
            if (!contains && index != 5) {
                endtime = date + " " + endtime + ":00";
            }
        }
        return endtime;
    }

    /**
     * Identifiers and tokens for the session, all kept as strings; only uid and serviceType are
     * converted on read.
     */
    public static class ParametersBean implements Serializable {

        private String room_id;
        private String videoid;
        private String username;
        private String roomid;
        private String cc_userid;
        private String avatar;
        private String token;
        private String domain;
        private String studentToken;
        private String sdkid;
        private String httpsOfflinePackageUrl;
        private String cc_uid;
        private String number;
        private String bjy_uid;
        private String studentClientToken;
        private String studentcode;
        /**
         * Kept as text; getUid parses it on every read, while setUid takes a String.
         */
        private String uid;
        private String replaynumber;
        private String replaysdkid;
        private String serviceType;
        private String recordId;

        public String getAvatar() {
            return avatar;
        }

        public String getBjy_uid() {
            return bjy_uid;
        }

        public String getCc_uid() {
            return cc_uid;
        }

        public String getCc_userid() {
            return cc_userid;
        }

        public String getDomain() {
            return domain;
        }

        public String getHttpsOfflinePackageUrl() {
            return httpsOfflinePackageUrl;
        }

        public String getNumber() {
            return number;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getSdkid() {
            return sdkid;
        }

        public String getStudentClientToken() {
            return studentClientToken;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getVideoid() {
            return videoid;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBjy_uid(String bjy_uid) {
            this.bjy_uid = bjy_uid;
        }

        public void setCc_uid(String cc_uid) {
            this.cc_uid = cc_uid;
        }

        public void setCc_userid(String cc_userid) {
            this.cc_userid = cc_userid;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setHttpsOfflinePackageUrl(String httpsOfflinePackageUrl) {
            this.httpsOfflinePackageUrl = httpsOfflinePackageUrl;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setSdkid(String sdkid) {
            this.sdkid = sdkid;
        }

        public void setStudentClientToken(String studentClientToken) {
            this.studentClientToken = studentClientToken;
        }

        public void setStudentToken(String studentToken) {
            this.studentToken = studentToken;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getStudentcode() {
            return studentcode;
        }

        public void setStudentcode(String studentcode) {
            this.studentcode = studentcode;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Returns uid as a Long. A null or non-numeric uid makes parseLong throw
         * NumberFormatException, which is printed and turned into 0L, so callers cannot tell a
         * real zero from a missing or bad id.
         */
        public Long getUid() {
            try {
                return Long.parseLong(uid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return 0L;
        }

        public String getReplaysdkid() {
            return replaysdkid;
        }

        public void setReplaysdkid(String replaysdkid) {
            this.replaysdkid = replaysdkid;
        }

        public String getReplaynumber() {
            return replaynumber;
        }

        public void setReplaynumber(String replaynumber) {
            this.replaynumber = replaynumber;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getServiceType() {
            // Maps null to an empty string, so callers can compare or concatenate without a null
            // check; an empty value comes back as an empty string too.
            return TextUtils.isEmpty(serviceType) ? "" : serviceType;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }
    }

    /**
     * Teacher details. It is Serializable so that the teacher field does not block serialization
     * of the outer object.
     */
    public static class TeacherBean implements Serializable {

        private String icon;
        private String jieshao;
        private String truename;

        public String getIcon() {
            return icon;
        }

        public String getJieshao() {
            return jieshao;
        }

        public String getTruename() {
            return truename;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setJieshao(String jieshao) {
            this.jieshao = jieshao;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }
    }
}
