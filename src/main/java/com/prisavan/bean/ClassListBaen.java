package com.prisavan.bean;

import java.util.List;

/**
 * A three-level category tree. fst holds first-level names, each with snd second-level entries,
 * each with trd leaf items carrying an id, a name and buy and free flags. No level has setters, so
 * the tree is read as filled, and any list may be null.
 */
public class ClassListBaen {
    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    public static class FstBean {
        private String name;
        private List<SndBean> snd;

        public String getName() {
            return name;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        public static class SndBean {
            private String name;
            private List<TrdBean> trd;

            public String getName() {
                return name;
            }

            public List<TrdBean> getTrd() {
                return trd;
            }

            public static class TrdBean {
                private String id;
                private String isbuy;
                /**
                 * isfree is an int while isbuy is a string, so the two flags need different
                 * checks.
                 */
                private int isfree;
                private String name;

                public String getId() {
                    return id;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public int getIsfree() {
                    return isfree;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
