/*
 * Wraps a live course detail response: errcode and errmsg sit beside a data object, and nested
 * types describe the course, its teacher, player parameters and offered goods. There is no logic;
 * each method reads or writes exactly one field. LiveDetails, and the TeacherInfo, Parameters and
 * LiveGoods classes inside it, are non-static inner classes. Each instance is therefore bound to
 * an instance of its enclosing class and can be created in code only through that instance with
 * outer.new syntax. Java serialization of an inner instance also writes its enclosing object, so
 * every level must be Serializable, as it is here.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level response object; LiveDetailsBean is the only type here that code outside can create
 * without first having another instance.
 */
public class LiveDetailsBean implements Serializable {
    /**
     * Kept as a String, unlike the int errcode in LiveList, so callers compare text here rather
     * than numbers.
     */
    private String errcode;
    private String errmsg;
    /**
     * Stays null until it is set. The getter hands back this same object, not a copy, so changes
     * made through it are seen by every holder of this bean.
     */
    private LiveDetails data;
    public LiveDetails getData() {
        return data;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(LiveDetails data) {
        this.data = data;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }


    /**
     * Carries the course fields. As an inner class, each instance holds a reference to the
     * LiveDetailsBean that created it, and serializing it writes that bean as well.
     */
    public class LiveDetails implements Serializable {
        private String categoryId;
        private String channelnumber;
        private String cover;
        private String dayOfWeek;
        private String definition;
        private String endtime;
        private String filelink;
        private String id;
        /**
         * Stored and returned as the same list reference by setLiveGoods and getLiveGoods. Adding
         * to or removing from the returned list changes this object, and the field may be null.
         */
        private List<LiveGoods> liveGoods;
        private String livesource;
        private String mainArea;
        private String managercode;
        /**
         * Nested object holding the player and room values; it is null until set.
         */
        private Parameters parameters;
        private String playbackid;
        private String starttime;
        /**
         * state and stateNum are stored separately, and nothing here keeps them in step. stateNum
         * is an int, so it reads as 0 when never set.
         */
        private String state;
        private int stateNum;
        private String talkroomid;
        /**
         * Nested teacher object; it is null until set.
         */
        private TeacherInfo teacherInfo;
        private String teachercode;
        private String teacherid;
        private String title;
        private String type;
        private String uuid;
        private String ytkCourseid;
        /**
         * The underscore in zy_courseid is part of the field name, and the getter and setter keep
         * it.
         */
        private String zy_courseid;


        public String getCategoryId() {
            return categoryId;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getCover() {
            return cover;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public String getDefinition() {
            return definition;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getFilelink() {
            return filelink;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the stored list itself, so callers that sort or filter it in place change what
         * every other reader sees.
         */
        public List<LiveGoods> getLiveGoods() {
            return liveGoods;
        }

        public String getLivesource() {
            return livesource;
        }

        public String getMainArea() {
            return mainArea;
        }

        public String getManagercode() {
            return managercode;
        }

        public Parameters getParameters() {
            return parameters;
        }

        public String getPlaybackid() {
            return playbackid;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getState() {
            return state;
        }

        /**
         * Returns 0 when no value was ever stored, which cannot be told apart from a stored 0.
         */
        public int getStateNum() {
            return stateNum;
        }

        public String getTalkroomid() {
            return talkroomid;
        }

        public TeacherInfo getTeacherInfo() {
            return teacherInfo;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }

        public String getYtkCourseid() {
            return ytkCourseid;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setChannelnumber(String channelnumber) {
            this.channelnumber = channelnumber;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setFilelink(String filelink) {
            this.filelink = filelink;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Keeps the caller's list reference rather than a copy, so later changes the caller makes
         * to that list show through getLiveGoods.
         */
        public void setLiveGoods(List<LiveGoods> liveGoods) {
            this.liveGoods = liveGoods;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public void setMainArea(String mainArea) {
            this.mainArea = mainArea;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
        }

        public void setParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public void setPlaybackid(String playbackid) {
            this.playbackid = playbackid;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStateNum(int stateNum) {
            this.stateNum = stateNum;
        }

        public void setTalkroomid(String talkroomid) {
            this.talkroomid = talkroomid;
        }

        public void setTeacherInfo(TeacherInfo teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public void setTeachercode(String teachercode) {
            this.teachercode = teachercode;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setYtkCourseid(String ytkCourseid) {
            this.ytkCourseid = ytkCourseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        /**
         * Describes the teacher. It is nested two levels deep, so it needs a LiveDetails instance,
         * which in turn needs a LiveDetailsBean.
         */
        public class TeacherInfo implements Serializable {
            /**
             * The field name starts with a capital I, unlike the other id fields in this file, and
             * the accessors are named getId and setId.
             */
            private String Id;
            private String courseid;
            private String cover;
            private String description;
            private String module;
            private String professional;
            private String teachericon;
            private String teachername;

            public String getCourseid() {
                return courseid;
            }

            public String getCover() {
                return cover;
            }

            public String getDescription() {
                return description;
            }

            public String getId() {
                return Id;
            }

            public String getModule() {
                return module;
            }

            public String getProfessional() {
                return professional;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(String id) {
                // This line works without "this." only because the parameter id and the field Id
                // differ in case. If the field were renamed to id, the line would assign the
                // parameter to itself and the field would stay null.
                Id = id;
            }

            public void setModule(String module) {
                this.module = module;
            }

            public void setProfessional(String professional) {
                this.professional = professional;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }
        }
        /**
         * Holds the values passed on to playback, all as plain strings. Several of them are tokens
         * and a signature, and Java serialization writes them out along with the rest of the
         * object.
         */
        public class Parameters implements Serializable {
            private String avatar;
            private String bjy_uid;
            private String cc_uid;
            private String cc_userid;
            private String domain;
            private String number;
            private String recordId;
            private String replaynumber;
            private String replaysdkid;
            private String roomid;
            private String sdkid;
            /**
             * serviceType is kept as a String, and nothing here limits which values it can hold.
             */
            private String serviceType;
            /**
             * sign, token, studentToken and studentClientToken are stored exactly as given;
             * nothing here checks, expires or refreshes them.
             */
            private String sign;
            private String studentClientToken;
            private String studentToken;
            private String studentcode;
            private String token;
            private String uid;
            private String username;
            private String videoid;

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

            public String getNumber() {
                return number;
            }

            public String getRecordId() {
                return recordId;
            }

            public String getReplaynumber() {
                return replaynumber;
            }

            public String getReplaysdkid() {
                return replaysdkid;
            }

            public String getRoomid() {
                return roomid;
            }

            public String getSdkid() {
                return sdkid;
            }

            public String getServiceType() {
                return serviceType;
            }

            public String getSign() {
                return sign;
            }

            public String getStudentClientToken() {
                return studentClientToken;
            }

            public String getStudentToken() {
                return studentToken;
            }

            public String getStudentcode() {
                return studentcode;
            }

            public String getToken() {
                return token;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public String getVideoid() {
                return videoid;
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

            public void setNumber(String number) {
                this.number = number;
            }

            public void setRecordId(String recordId) {
                this.recordId = recordId;
            }

            public void setReplaynumber(String replaynumber) {
                this.replaynumber = replaynumber;
            }

            public void setReplaysdkid(String replaysdkid) {
                this.replaysdkid = replaysdkid;
            }

            public void setRoomid(String roomid) {
                this.roomid = roomid;
            }

            public void setSdkid(String sdkid) {
                this.sdkid = sdkid;
            }

            public void setServiceType(String serviceType) {
                this.serviceType = serviceType;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public void setStudentClientToken(String studentClientToken) {
                this.studentClientToken = studentClientToken;
            }

            public void setStudentToken(String studentToken) {
                this.studentToken = studentToken;
            }

            public void setStudentcode(String studentcode) {
                this.studentcode = studentcode;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setVideoid(String videoid) {
                this.videoid = videoid;
            }
        }

        /**
         * Holds one item offered with the course; instances live in the liveGoods list of the
         * enclosing LiveDetails.
         */
        public class LiveGoods implements Serializable {
            private String courseid;
            private String cover;
            private String id;
            /**
             * price is kept as a String, so any numeric parsing, and handling of empty or
             * malformed values, is left to callers.
             */
            private String price;
            private String title;

            public String getCourseid() {
                return courseid;
            }

            public String getCover() {
                return cover;
            }

            public String getId() {
                return id;
            }

            public String getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Stored without validation; "" and null are both accepted.
             */
            public void setPrice(String price) {
                this.price = price;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
