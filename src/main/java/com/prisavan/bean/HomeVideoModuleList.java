/*
 * Plain serializable holder for one entry of a home-page video module, with no logic beyond
 * getters and setters. It keeps display text and images (title, short title, icon, cover), ids
 * linking the entry to a course, and counters.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default Java serialization covers the whole object.
 */
public class HomeVideoModuleList implements Serializable {

    private String title;
    private String id;
    private String courseId;
    private String courseName;
    private String shortTitle;
    /**
     * The study count is kept as text and stays null if never set.
     */
    private String studyNum;
    /**
     * grade and salesVolume are primitives, so they read as 0 when never set.
     */
    private int grade;
    private int salesVolume;
    private String module;
    private String icon;
    private String cover;
    /**
     * module and moduleType are free strings, and nothing here checks their values.
     */
    private String moduleType;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCover() {
        return cover;
    }

    public int getGrade() {
        return grade;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public String getModuleType() {
        return moduleType;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getStudyNum() {
        return studyNum;
    }

    public String getTitle() {
        return title;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setSalesVolume(int salesVolume) {
        this.salesVolume = salesVolume;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setStudyNum(String studyNum) {
        this.studyNum = studyNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
