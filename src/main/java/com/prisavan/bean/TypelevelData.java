/*
 * The outer class holds no state of its own. Its nested ListBean carries four string fields that
 * have only getters and no constructor that takes them, so their values reach it by means outside
 * this class.
 */
package com.prisavan.bean;

public class TypelevelData {

    public static class ListBean {
        private String columnid1;
        private String columnid2;
        private String id;
        private String typelevelname;

        public String getColumnid1() {
            return columnid1;
        }

        public String getColumnid2() {
            return columnid2;
        }

        public String getId() {
            return id;
        }

        public String getTypelevelname() {
            return typelevelname;
        }
    }
}
