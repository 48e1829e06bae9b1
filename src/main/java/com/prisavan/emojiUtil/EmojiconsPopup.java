package com.prisavan.emojiUtil;
public class EmojiconsPopup extends android.widget.PopupWindow {
}
