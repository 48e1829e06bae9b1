package com.prisavan.bean;

public class TreePoint {
    private int DISPLAY_ORDER;
    private String ID;
    private String ISLEAF;
    private String NNAME;
    private String PARENTID;
    private boolean expand;
    private boolean flag;
    private String listBean1;
    private String trdBean;
    private Object twolistBean1;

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

    public String getListBean1() {
        return listBean1;
    }

    public String getTrdBean() {
        return trdBean;
    }

    public Object getTwolistBean1() {
        return twolistBean1;
    }
}
