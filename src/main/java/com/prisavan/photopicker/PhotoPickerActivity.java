package com.prisavan.photopicker;
public class PhotoPickerActivity extends android.app.Activity {
}
