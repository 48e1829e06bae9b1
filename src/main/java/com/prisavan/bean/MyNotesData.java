/*
 * Holds a list of NotesListBean entries, each with a unit id, a title and a num count kept as a
 * string; the getter returns the stored list, which is null until assigned.
 */
package com.prisavan.bean;

import java.util.List;

public class MyNotesData {
    private List<NotesListBean> notesList;

    public List<NotesListBean> getNotesList() {
        return notesList;
    }

    public static class NotesListBean {
        private String num;
        private String title;
        private String unitid;

        public String getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }

        public String getUnitid() {
            return unitid;
        }
    }
}
