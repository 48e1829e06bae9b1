/*
 * Describes an intensive video course: pricing and purchase flags, free-watch allowances, and a
 * three-level catalogue held in fst. Each FstBean holds SndBean entries in snd, and each SndBean
 * holds ListBean entries in list; the two lower levels repeat the same video fields, such as
 * cover, name, id, parentId, progress and courseware URL. SndBean and ListBean are non-static
 * inner classes, so every instance holds a reference to its enclosing object and must be created
 * from one. Progress at the two lower levels is stored as a string and parsed to long on read,
 * giving 0 for empty or unparsable values.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Because the nested video classes are inner classes, serializing one also writes its enclosing
 * chain, so every class in that chain must stay Serializable.
 */
public class IntensiveLecture implements Serializable {

    /**
     * 强化视频课
     */

    private String module;

    private int expirationDate;
    /**
     * price and costPrice are doubles, and nothing here rounds or compares them.
     */
    private double costPrice;
    private String isCollect;
    private String courseId;
    private double price;
    private String videoMemberId;
    private String grade;
    /**
     * isfree and isBuy are int flags at this level, while SndBean and ListBean each keep their own
     * isfree as a String.
     */
    private int isfree;
    private int isBuy;
    private int isShowFreeCard;//是否显示免费选听课权限
    private int freeWatchLength;
    private int restWatchTimeLength;//剩余的免费选听课次数
    /**
     * Top level of the catalogue; it is null until set, and getFst returns the stored list itself.
     */
    private List<FstBean> fst;

    public double getCostPrice() {
        return costPrice;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getExpirationDate() {
        return expirationDate;
    }

    public int getFreeWatchLength() {
        return freeWatchLength;
    }

    public List<FstBean> getFst() {
        return fst;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public int getIsShowFreeCard() {
        return isShowFreeCard;
    }

    public int getIsfree() {
        return isfree;
    }

    public String getModule() {
        return module;
    }

    public double getPrice() {
        return price;
    }

    public int getRestWatchTimeLength() {
        return restWatchTimeLength;
    }

    public String getVideoMemberId() {
        return videoMemberId;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setExpirationDate(int expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setFreeWatchLength(int freeWatchLength) {
        this.freeWatchLength = freeWatchLength;
    }

    public void setFst(List<FstBean> fst) {
        this.fst = fst;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsShowFreeCard(int isShowFreeCard) {
        this.isShowFreeCard = isShowFreeCard;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRestWatchTimeLength(int restWatchTimeLength) {
        this.restWatchTimeLength = restWatchTimeLength;
    }

    public void setVideoMemberId(String videoMemberId) {
        this.videoMemberId = videoMemberId;
    }

    /**
     * Covers the pricing, flag and catalogue fields but leaves out isShowFreeCard, freeWatchLength
     * and restWatchTimeLength; fst is rendered through the nested toString methods.
     */
    @Override
    public String toString() {
        return "IntensiveLecture{" +
                "module='" + module + '\'' +
                ", expirationDate=" + expirationDate +
                ", costPrice=" + costPrice +
                ", isCollect='" + isCollect + '\'' +
                ", courseId='" + courseId + '\'' +
                ", price=" + price +
                ", videoMemberId='" + videoMemberId + '\'' +
                ", grade='" + grade + '\'' +
                ", isfree=" + isfree +
                ", isBuy=" + isBuy +
                ", fst=" + fst +
                '}';
    }

    /**
     * Static nested class, so it can be created without an IntensiveLecture, but its children in
     * snd cannot, because SndBean is an inner class of it.
     */
    public static class FstBean implements Serializable {

        /**
         * Unlike the lower levels, progress at this level stays a raw String.
         */
        private String lastposition;
        //名字
        private String name;
        //当前id
        private String id;
        //父id
        private String parentId;
        //节的集合
        private List<SndBean> snd;

        public String getId() {
            return id;
        }

        /**
         * Returns the stored string as it is, which may be null or empty, without parsing.
         */
        public String getLastposition() {
            return lastposition;
        }

        public String getName() {
            return name;
        }

        public String getParentId() {
            return parentId;
        }

        /**
         * Returns the stored section list, which is null until setSnd is called.
         */
        public List<SndBean> getSnd() {
            return snd;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setSnd(List<SndBean> snd) {
            this.snd = snd;
        }

        /**
         * Includes snd, so the output also contains the text of every SndBean.
         */
        @Override
        public String toString() {
            return "FstBean{" +
                    "lastposition='" + lastposition + '\'' +
                    ", name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", parentId='" + parentId + '\'' +
                    ", snd=" + snd +
                    '}';
        }

        /**
         * Inner class of FstBean: an instance needs an enclosing FstBean, is created as fst.new
         * SndBean(), and keeps a hidden reference to that FstBean.
         */
        public class SndBean implements Serializable {

            //视频封面
            private String cover;
            //是否评价
            private String isEvaluation;
            //播放进度
            private String lastposition;
            //视频大小
            private String video_size;
            //课件地址
            private String kejianUrl;
            //是否免费
            private String isfree;
            //视频的名字
            private String name;
            private String videosource;
            //视频key
            private String id;
            //视频的父级
            private String parentId;
            /**
             * Expanded state, false by default; only setExpland changes it, and no other field
             * depends on it.
             */
            private boolean expland;
            //小节的集合
            private List<ListBean> list;

            public String getCover() {
                return cover;
            }

            public String getId() {
                return id;
            }

            public String getIsEvaluation() {
                return isEvaluation;
            }

            public String getIsfree() {
                return isfree;
            }

            public String getKejianUrl() {
                return kejianUrl;
            }

            /**
             * Parses the stored progress string: null or empty gives 0, "15000" gives 15000L, and
             * text that Long.valueOf rejects, such as "12.5", is caught and gives 0 instead of
             * throwing.
             */
            public long getLastposition() {
                try {
                    return (TextUtils.isEmpty(lastposition) ? 0L : Long.valueOf(lastposition));
                } catch (Exception e) {
                    // The failure is only printed, so callers cannot tell a bad value from a real
                    // position of 0.
                    e.printStackTrace();
                    return 0;
                }
            }

            public List<ListBean> getList() {
                return list;
            }

            public String getName() {
                return name;
            }

            public String getParentId() {
                return parentId;
            }

            public String getVideo_size() {
                return video_size;
            }

            public String getVideosource() {
                return videosource;
            }

            public boolean isExpland() {
                return expland;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setExpland(boolean expland) {
                this.expland = expland;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsEvaluation(String isEvaluation) {
                this.isEvaluation = isEvaluation;
            }

            public void setIsfree(String isfree) {
                this.isfree = isfree;
            }

            public void setKejianUrl(String kejianUrl) {
                this.kejianUrl = kejianUrl;
            }

            /**
             * Takes a String while the getter returns long, so a value reads back unchanged only
             * if it is a whole number within long range.
             */
            public void setLastposition(String lastposition) {
                this.lastposition = lastposition;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public void setVideo_size(String video_size) {
                this.video_size = video_size;
            }

            public void setVideosource(String videosource) {
                this.videosource = videosource;
            }

            /**
             * Prints list through each ListBean's inherited Object toString, because ListBean does
             * not override it.
             */
            @Override
            public String toString() {
                return "SndBean{" +
                        "expland=" + expland +
                        ", cover='" + cover + '\'' +
                        ", isEvaluation='" + isEvaluation + '\'' +
                        ", lastposition='" + lastposition + '\'' +
                        ", video_size='" + video_size + '\'' +
                        ", kejianUrl='" + kejianUrl + '\'' +
                        ", isfree='" + isfree + '\'' +
                        ", name='" + name + '\'' +
                        ", videosource='" + videosource + '\'' +
                        ", id='" + id + '\'' +
                        ", parentId='" + parentId + '\'' +
                        ", list=" + list +
                        '}';
            }


            /**
             * Inner class of SndBean, so creating one needs an SndBean instance, which in turn
             * needs an FstBean.
             */
            public class ListBean implements Serializable {

                /**
                 * Selection state, false by default, read with isCheck and written with setCheck.
                 */
                private boolean isCheck;

                //封面
                private String cover;
                //是否评价
                private String isEvaluation;
                //播放进度
                private String lastposition;
                //视频大小
                private String video_size;
                //课件地址
                private String kejianUrl;
                //是否免费
                private String isfree;
                //视频的名字
                private String name;
                private String videosource;
                //视频key
                private String id;
                //视频的父级
                private String parentId;
                //孙子集合
                private List<?> list;

                public String getCover() {
                    return cover;
                }

                public String getId() {
                    return id;
                }

                public String getIsEvaluation() {
                    return isEvaluation;
                }

                public String getIsfree() {
                    return isfree;
                }

                public String getKejianUrl() {
                    return kejianUrl;
                }

                /**
                 * Uses the same rule as SndBean.getLastposition: null or empty gives 0, and
                 * unparsable text is printed and gives 0.
                 */
                public long getLastposition() {
                    try {
                        return (TextUtils.isEmpty(lastposition) ? 0L : Long.valueOf(lastposition));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                /**
                 * The child list has no declared element type, so callers must cast its elements
                 * themselves.
                 */
                public List<?> getList() {
                    return list;
                }

                public String getName() {
                    return name;
                }

                public String getParentId() {
                    return parentId;
                }

                public String getVideo_size() {
                    return video_size;
                }

                public String getVideosource() {
                    return videosource;
                }

                public boolean isCheck() {
                    return isCheck;
                }

                public void setCheck(boolean check) {
                    isCheck = check;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setIsEvaluation(String isEvaluation) {
                    this.isEvaluation = isEvaluation;
                }

                public void setIsfree(String isfree) {
                    this.isfree = isfree;
                }

                public void setKejianUrl(String kejianUrl) {
                    this.kejianUrl = kejianUrl;
                }

                public void setLastposition(String lastposition) {
                    this.lastposition = lastposition;
                }

                public void setList(List<?> list) {
                    this.list = list;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setParentId(String parentId) {
                    this.parentId = parentId;
                }

                public void setVideo_size(String video_size) {
                    this.video_size = video_size;
                }

                public void setVideosource(String videosource) {
                    this.videosource = videosource;
                }
            }


        }


    }

}
