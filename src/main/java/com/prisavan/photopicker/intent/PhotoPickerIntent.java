/*
 * Intent aimed at PhotoPickerActivity whose setters store picker options as extras under fixed
 * keys.
 */
package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.prisavan.photopicker.PhotoPickerActivity;
import com.prisavan.photopicker.PickMode;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context){
        super(context, PhotoPickerActivity.class);
    }

    public void setShowCamera(boolean isShow){
        this.putExtra("show_camera", isShow);
    }

    public void setMaxSelectCount(int maxSelectCount){
        this.putExtra("max_select_count", maxSelectCount);
    }

    public void setSelectCountMode(PickMode mode){
        // The mode is stored as an int by parsing PickMode's numeric toString, so SINGLE stores 0
        // and MULTI stores 1.
        this.putExtra("select_count_mode", Integer.parseInt(mode.toString()));
    }

    public void setDefaultResult(ArrayList<String> resultList){
        this.putStringArrayListExtra("default_result", resultList);
    }
}
