/*
 * Holds the exam course-selection data for a category: its id, exam title, unit-display flag,
 * template id, selected courses and tab-bar entries. Several getters read shared state on App
 * instead of the stored fields. When App.pageIndex equals 5, the category id and title come from
 * App.getInstance().buyedCategory, and each course's id, title and short title come from
 * App.getInstance().currentCourse; if that object is null, the stored value is used. getCourseIds
 * builds its list through those same getters, so its result depends on App state at call time.
 * Setters always store the raw value, and getId(true), getTitle(boolean) and
 * getShortTitle(boolean) read the stored fields directly.
 */
package com.prisavan.bean;

import com.prisavan.App;
import com.prisavan.utils.EmptyChecker;

import java.io.Serializable;
import java.util.List;

/**
 * 注册考试选课实体类
 */
public class HomeSelectCourse implements Serializable {
    private int categoryId;
    private String examTitle;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;
    /**
     * Defaults to 0 when no template id is set.
     */
    private int templateId = 0;//一级考试节点模板

    public int getCategoryId() {
        // With pageIndex 5, a purchased category with a non-null id wins: a buyedCategory id of 12
        // makes this return 12 even if the stored categoryId is 3.
        if (App.pageIndex == 5) {
            if (App.getInstance().buyedCategory != null && App.getInstance().buyedCategory.getCategoryId() != null) {
                return Integer.valueOf(App.getInstance().buyedCategory.getCategoryId());
            }
            // Reached when buyedCategory is missing or its id is null, so the stored field is
            // used.
            return categoryId;
        } else {
            return categoryId;
        }
    }

    public String getExamTitle() {
        // Unlike getCategoryId, this checks only buyedCategory for null, so that category's title
        // is returned even when the title itself is null.
        if (App.pageIndex == 5) {
            if (App.getInstance().buyedCategory == null) {
                return examTitle;
            } else {
                return App.getInstance().buyedCategory.getTitle();
            }
        } else {
            return examTitle;
        }
    }

    public int getIsShowUnit() {
        return isShowUnit;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * True when the tab-bar list is empty according to EmptyChecker.isEmpty2; how null is treated
     * is decided there.
     */
    public boolean isEmptyBarList() {
        return EmptyChecker.isEmpty2(appTabbarList);
    }

    /**
     * 课程ID集合，多个英文逗号分隔
     */
    public String getCourseIds() {
        // Joins every course id with commas and then strips the final comma: ids 3 and 7 give
        // "3,7", and an empty list gives "". courseList must be set first, because a for-each over
        // a null list throws NullPointerException.
        StringBuffer stringBuffer = new StringBuffer();
        for (CourseListBean ids : this.courseList) {
            // Goes through getId(), so under pageIndex 5 with a currentCourse set, every entry
            // contributes that course's id.
            stringBuffer.append(ids.getId());
            stringBuffer.append(",");
        }
        // Keeps replace from running on an empty buffer, where length minus one would be -1.
        if (stringBuffer.length() > 0) {
            stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");
        }
        return stringBuffer.toString();
    }


    /**
     * One course entry. getId, getTitle and getShortTitle apply the same pageIndex-5 rule as the
     * outer getters and return values from App.getInstance().currentCourse when it is non-null.
     */
    public static class CourseListBean implements Serializable {
        //课程id
        private String id;
        //课程名称
        private String title;
        private String shortTitle;
        /**
         * Starts as an empty string rather than null, so a flag that was never set reads as "".
         */
        private String isSelect = "";  //是否选择课程
        private int categoryId;

        public int getCategoryId() {
            return categoryId;
        }

        public String getId() {
            if (App.pageIndex == 5) {
                if (App.getInstance().currentCourse == null) {
                    return id;
                } else {
                    return App.getInstance().currentCourse.getId(true);
                }

            } else {
                return id;
            }
        }

        public String getIsSelect() {
            return isSelect;
        }

        /**
         * Ignores its argument and always returns the stored short title, skipping the override
         * applied in getShortTitle().
         */
        public String getShortTitle(boolean isget) {
            return shortTitle;
        }

        public String getTitle() {
            if (App.pageIndex == 5) {
                if (App.getInstance().currentCourse == null) {
                    return title;
                } else {
                    return App.getInstance().currentCourse.getTitle(true);
                }
            } else {
                return title;
            }
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShortTitle() {
            if (App.pageIndex == 5) {
                if (App.getInstance().currentCourse == null) {
                    return shortTitle;
                } else {
                    return App.getInstance().currentCourse.getShortTitle(true);
                }
            } else {
                return shortTitle;
            }
        }

        /**
         * true reads the stored id directly; false goes through getId() and so applies the
         * pageIndex-5 override.
         */
        public String getId(boolean isget) {
            if (isget) {
                return id;
            } else {
                return getId();
            }
        }

        /**
         * Ignores its argument and returns the stored title, or "" when it is null, without
         * consulting currentCourse.
         */
        public String getTitle(boolean isget) {
            return title == null ? "" : title;
        }
    }


}
