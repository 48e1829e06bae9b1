/*
 * Holds a report of knowledge points grouped three ways: masterList, unMasterList and weakList
 * each hold UnMasterListBean groups, with a percent string for each list and a total count. Each
 * group carries its own list of KnowPointListBean points, and every point records a unitId.
 * preScore is an int that reads 0 when unset, while the percents and the total are text.
 */
package com.prisavan.bean;

import java.util.List;

public class DetailsReport {
    /**
     * All three lists share the UnMasterListBean type, so code written for one list also works for
     * the other two.
     */
    private List<UnMasterListBean> masterList;
    private String masteredPecent;
    private int preScore;
    private String totalKnowPointCount;
    private List<UnMasterListBean> unMasterList;
    private String unMasteredPercent;
    private List<UnMasterListBean> weakList;
    private String weakPecent;

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public String getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    /**
     * Each group has an id, a title and a list of points that stays null unless assigned, so
     * callers should check it before iterating.
     */
    public static class UnMasterListBean {
        private String id;
        private List<KnowPointListBean> knowPointList;
        private String title;

        public String getId() {
            return id;
        }

        public List<KnowPointListBean> getKnowPointList() {
            return knowPointList;
        }

        public String getTitle() {
            return title;
        }

        public static class KnowPointListBean {
            private String id;
            private String title;
            private String unitId;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUnitId() {
                return unitId;
            }
        }
    }
}
