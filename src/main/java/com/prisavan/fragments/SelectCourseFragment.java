/*
 * Holds a static isSelected flag, initially false, shared by every instance.
 */
package com.prisavan.fragments;

import android.view.View;

public class SelectCourseFragment extends BaseFragmentNew implements View.OnClickListener {

    public static boolean isSelected = false;


    public void onClick(View v) {
    }

}
