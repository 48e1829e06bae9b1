package com.prisavan.activities;

/** Static access to the ExamUtils instance. */
public class ExamUtilsHolder {
    /**
     * The field is named like the class; it is set when this holder class is first loaded.
     */
    public static final ExamUtils ExamUtils = com.prisavan.activities.ExamUtils.getInstance();

    public static ExamUtils getInstance() {
        return ExamUtils;
    }
}
