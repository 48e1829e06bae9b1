/*
 * Models a lesson-tree response, with grade, id, error fields and a list of Snd entries, each of
 * which may hold its own list of List entries carrying the same string fields. The static
 * jsonFLowerNode turns that data into a flat list of ExpandableNode children under a given parent
 * node. Each node id is its parent's id followed by "_" and an index. For grade "2" only the Snd
 * entries become nodes. For grade "3" each Snd node is followed directly by the nodes of its own
 * list, so parents always come before their children in the returned list.
 */
package com.prisavan.bean;

import tree.ExpandableNode;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendAGoodLessonLowerBean implements Serializable {

    private int errcode;
    private String errmsg;
    /**
     * Compared against the strings "2" and "3" in jsonFLowerNode; any other value, including null,
     * makes that method return an empty list.
     */
    private String grade;
    private String id;
    /**
     * Read with getSnd().size() and no null check whenever grade is "2" or "3", so it must be
     * non-null in those cases.
     */
    private List<Snd> snd;

    /**
     * grade 为 "2" 时只生成一级子节点，为 "3" 时再为每个子节点生成其 list 下的二级节点
     */
    public static List<ExpandableNode> jsonFLowerNode(ExpandableNode node, RecommendAGoodLessonLowerBean recommendAGoodLessonLowerBean) {
        // Result list in display order; it stays empty when grade matches neither branch.
        List<ExpandableNode> data = new ArrayList<>();
        // TextUtils.equals compares by value and treats a null grade as unequal to "2", so a null
        // grade falls through both branches.
        if (TextUtils.equals("2", recommendAGoodLessonLowerBean.getGrade())) {
            for (int i = 0; i < recommendAGoodLessonLowerBean.getSnd().size(); i++) {
                // The child id extends the parent id, so parent "5" gives children "5_0", "5_1"
                // and so on; the parent id is passed as the parent link, and the Snd entry itself
                // rides along as the node's payload, with its private name read directly.
                ExpandableNode child = new ExpandableNode(node.getId() + "_" + i, node.getId(), recommendAGoodLessonLowerBean.getSnd().get(i).name,  recommendAGoodLessonLowerBean.getSnd().get(i));
                // Only the final entry is marked as the last node, so a single entry is both first
                // and last.
                if (i == recommendAGoodLessonLowerBean.getSnd().size() - 1) {
                    child.setLastNode(true);
                }
                // Group flags are set only when there are at least two entries: the first gets
                // start, the last gets end, and any middle one gets both; with 3 entries index 0
                // is start, 1 is start and end, 2 is end and last, while a lone entry gets neither
                // flag.
                if (recommendAGoodLessonLowerBean.getSnd().size() > 1) {
                    if (i == 0) {
                        child.setStartOfGroup(true);
                    } else if (i == recommendAGoodLessonLowerBean.getSnd().size() - 1) {
                        child.setEndOfGroup(true);
                    } else {
                        child.setStartOfGroup(true);
                        child.setEndOfGroup(true);
                    }
                }
                data.add(child);
            }
        } else if (TextUtils.equals("3", recommendAGoodLessonLowerBean.getGrade())) {
            // In this branch the first-level nodes get only the last-node mark and no group flags;
            // the flags are applied one level down instead.
            for (int i = 0; i < recommendAGoodLessonLowerBean.getSnd().size(); i++) {
                ExpandableNode child = new ExpandableNode(node.getId() + "_" + i, node.getId(), recommendAGoodLessonLowerBean.getSnd().get(i).name,  recommendAGoodLessonLowerBean.getSnd().get(i));
                if (i == recommendAGoodLessonLowerBean.getSnd().size() - 1) {
                    child.setLastNode(true);
                }
                // The child is added before its sub-nodes so that each sub-node list directly
                // follows its parent in the flat result.
                data.add(child);
                // getList() is called without a null check, so every Snd must carry a non-null
                // list when grade is "3".
                for (int j = 0; j < recommendAGoodLessonLowerBean.getSnd().get(i).getList().size(); j++) {
                    // Sub-node ids extend the child id, so child "5_1" yields "5_1_0", "5_1_1" and
                    // so on, with the child's id as the parent link.
                    ExpandableNode childtest = new ExpandableNode(child.getId() + "_" + j, child.getId(), recommendAGoodLessonLowerBean.getSnd().get(i).getList().get(j).name,recommendAGoodLessonLowerBean.getSnd().get(i).getList().get(j));
                    if (j == recommendAGoodLessonLowerBean.getSnd().get(i).getList().size() - 1) {
                        childtest.setLastNode(true);
                    }
                    // Same first/middle/last flag scheme as the grade "2" branch, applied within
                    // each Snd's own list; a list of one gets only the last-node mark.
                    if (recommendAGoodLessonLowerBean.getSnd().get(i).getList().size() > 1) {
                        if (j == 0) {
                            childtest.setStartOfGroup(true);
                        } else if (j == recommendAGoodLessonLowerBean.getSnd().get(i).getList().size() - 1) {
                            childtest.setEndOfGroup(true);
                        } else {
                            childtest.setStartOfGroup(true);
                            childtest.setEndOfGroup(true);
                        }
                    }
                    data.add(childtest);
                }
            }
        }
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Snd> getSnd() {
        return snd;
    }

    public void setSnd(List<Snd> snd) {
        this.snd = snd;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing
     * RecommendAGoodLessonLowerBean, and that outer object has to be serializable along with it.
     */
    public class Snd implements Serializable {

        private String videosource;
        private String video_size;
        private String cover;
        private String isEvaluation;
        private String name;
        private String lastposition;
        private String parameters;
        private String parentId;
        private String id;
        private String isfree;
        private String kejianUrl;
        /**
         * Inside Snd the simple name List refers to the nested List class declared below, which is
         * why java.util.List is written out in full here.
         */
        private java.util.List<List> list;

        public String getVideosource() {
            return videosource;
        }

        public void setVideosource(String videosource) {
            this.videosource = videosource;
        }

        public String getVideo_size() {
            return video_size;
        }

        public void setVideo_size(String video_size) {
            this.video_size = video_size;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getIsEvaluation() {
            return isEvaluation;
        }

        public void setIsEvaluation(String isEvaluation) {
            this.isEvaluation = isEvaluation;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLastposition() {
            return lastposition;
        }

        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public String getParameters() {
            return parameters;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsfree() {
            return isfree;
        }

        public void setIsfree(String isfree) {
            this.isfree = isfree;
        }

        public String getKejianUrl() {
            return kejianUrl;
        }

        public void setKejianUrl(String kejianUrl) {
            this.kejianUrl = kejianUrl;
        }

        public java.util.List<List> getList() {
            return list;
        }

        public void setList(java.util.List<List> list) {
            this.list = list;
        }

        /**
         * Has the same string fields as Snd but no nested list, so jsonFLowerNode builds at most
         * two levels below the given node.
         */
        public class List implements Serializable {
            private String videosource;
            private String video_size;
            private String cover;
            private String isEvaluation;
            private String name;
            private String lastposition;
            private String parameters;
            private String parentId;
            private String id;
            private String isfree;
            private String kejianUrl;

            public String getVideosource() {
                return videosource;
            }

            public void setVideosource(String videosource) {
                this.videosource = videosource;
            }

            public String getVideo_size() {
                return video_size;
            }

            public void setVideo_size(String video_size) {
                this.video_size = video_size;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getIsEvaluation() {
                return isEvaluation;
            }

            public void setIsEvaluation(String isEvaluation) {
                this.isEvaluation = isEvaluation;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLastposition() {
                return lastposition;
            }

            public void setLastposition(String lastposition) {
                this.lastposition = lastposition;
            }

            public String getParameters() {
                return parameters;
            }

            public void setParameters(String parameters) {
                this.parameters = parameters;
            }

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getIsfree() {
                return isfree;
            }

            public void setIsfree(String isfree) {
                this.isfree = isfree;
            }

            public String getKejianUrl() {
                return kejianUrl;
            }

            public void setKejianUrl(String kejianUrl) {
                this.kejianUrl = kejianUrl;
            }
        }
    }
}
