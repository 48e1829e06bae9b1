package com.prisavan.emojiUtil;
public class EmojiPopup extends android.widget.PopupWindow {
}
