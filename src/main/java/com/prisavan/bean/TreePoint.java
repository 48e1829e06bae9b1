/*
 * Holds one node of a two-source tree: an id, a name, a parent id, a string leaf marker and an
 * integer display order, plus the bean the node came from. The first constructor keeps
 * ChaptersAndLessons beans and a flag. The other two keep a ClassListBaen third-level bean, one
 * with and one without the flag. Fields a chosen constructor does not take stay null or false, so
 * callers must read the bean that matches how the point was built. Apart from expand, every field
 * is fixed at construction, since only expand has a setter.
 */
package com.prisavan.bean;

/**
 * One row of a course tree (chapter, section, lesson) as the tree adapters show it.
 */
public class TreePoint {
    private int DISPLAY_ORDER;
    private String ID;
    private String ISLEAF;
    private String NNAME;
    private String PARENTID;
    /**
     * Not set by any constructor, so every point starts with expand false until setExpand is
     * called.
     */
    private boolean expand;
    private boolean flag;
    /**
     * Only the first constructor sets this; points built from a TrdBean return null here.
     */
    private ChaptersAndLessons.ListBean listBean1;
    /**
     * Only the second and third constructors set this; points built by the first return null here.
     */
    private ClassListBaen.FstBean.SndBean.TrdBean trdBean;
    private ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean1;

    public TreePoint(String ID,
                     String NNAME,
                     String PARENTID,
                     String ISLEAF,
                     int DISPLAY_ORDER,
                     ChaptersAndLessons.ListBean listBean1,
                     ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean1,
                     boolean flag) {
        this.ID = ID;
        this.NNAME = NNAME;
        this.PARENTID = PARENTID;
        this.ISLEAF = ISLEAF;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.listBean1 = listBean1;
        this.twolistBean1 = twolistBean1;
        this.flag = flag;
    }

    /**
     * Leaves flag false; use the next constructor when the flag must be true.
     */
    public TreePoint(String ID,
                     String NNAME,
                     String PARENTID,
                     String ISLEAF,
                     int DISPLAY_ORDER,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean) {
        this.ID = ID;
        this.NNAME = NNAME;
        this.PARENTID = PARENTID;
        this.ISLEAF = ISLEAF;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.trdBean = trdBean;
    }

    public TreePoint(String ID,
                     String NNAME,
                     String PARENTID,
                     String ISLEAF,
                     int DISPLAY_ORDER,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean,
                     boolean flag) {
        this.ID = ID;
        this.NNAME = NNAME;
        this.PARENTID = PARENTID;
        this.ISLEAF = ISLEAF;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.trdBean = trdBean;
        this.flag = flag;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    public String getID() {
        return ID;
    }

    public String getISLEAF() {
        return ISLEAF;
    }

    public String getNNAME() {
        return NNAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isFlag() {
        return flag;
    }

    public ChaptersAndLessons.ListBean getListBean1() {
        return listBean1;
    }

    public ClassListBaen.FstBean.SndBean.TrdBean getTrdBean() {
        return trdBean;
    }

    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getTwolistBean1() {
        return twolistBean1;
    }
}
