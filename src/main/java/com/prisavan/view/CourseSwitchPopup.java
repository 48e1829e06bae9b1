package com.prisavan.view;
public class CourseSwitchPopup extends android.widget.PopupWindow {
}
