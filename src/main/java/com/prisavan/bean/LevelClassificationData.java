/*
 * Holds a list of LevelClassList entries, each pairing an id with the two strings columnid1 and
 * columnid2; all values are read-only strings that stay null until assigned from outside.
 */
package com.prisavan.bean;

import java.util.List;

public class LevelClassificationData {
    private List<LevelClassList> list;

    public List<LevelClassList> getList() {
        return list;
    }

    public static class LevelClassList {
        private String columnid1;
        private String columnid2;
        private String id;

        public String getColumnid1() {
            return columnid1;
        }

        public String getColumnid2() {
            return columnid2;
        }

        public String getId() {
            return id;
        }
    }
}
