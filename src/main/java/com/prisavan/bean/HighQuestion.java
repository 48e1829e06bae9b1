/*
 * Holds one response made of an ad list, a list of ErrListBean entries and a list of
 * KnowPointListBean entries, each of the last two paired with a validity string and an isbuy
 * string. Every field is private with only a getter, and nothing in this class assigns them. They
 * therefore stay null unless written from outside, for example by reflection.
 */
package com.prisavan.bean;

import java.util.List;

public class HighQuestion {
    /**
     * Returned as the same list reference, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    private List<ViewPagerBanner> adList;
    private List<ErrListBean> errList;
    private String errListValidity;
    private String isbuyErrList;
    private String isbuyKnowPointList;
    private List<KnowPointListBean> knowPointList;
    private String knowPointListValidity;

    public List<ViewPagerBanner> getAdList() {
        return adList;
    }

    public List<ErrListBean> getErrList() {
        return errList;
    }

    public String getErrListValidity() {
        return errListValidity;
    }

    public String getIsbuyErrList() {
        return isbuyErrList;
    }

    public String getIsbuyKnowPointList() {
        return isbuyKnowPointList;
    }

    public List<KnowPointListBean> getKnowPointList() {
        return knowPointList;
    }

    public String getKnowPointListValidity() {
        return knowPointListValidity;
    }

    /**
     * Static nested, so entries can be created without a HighQuestion instance; each carries a
     * title with questionNum and studyNum kept as text.
     */
    public static class ErrListBean {
        private String questionNum;
        private String studyNum;
        private String title;

        public String getQuestionNum() {
            return questionNum;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Same shape as ErrListBean plus knowPointType, which also stays a raw string.
     */
    public static class KnowPointListBean {
        private String knowPointType;
        private String questionNum;
        private String studyNum;
        private String title;

        public String getKnowPointType() {
            return knowPointType;
        }

        public String getQuestionNum() {
            return questionNum;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public String getTitle() {
            return title;
        }
    }
}
