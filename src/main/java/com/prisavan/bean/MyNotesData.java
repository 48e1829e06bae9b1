package com.prisavan.bean;

import java.util.List;

public class MyNotesData {
    private List<NotesListBean> notesList;

    public List<NotesListBean> getNotesList() {
        return notesList;
    }

    public static class NotesListBean {
    }
}
