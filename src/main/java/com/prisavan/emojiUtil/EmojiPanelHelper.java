package com.prisavan.emojiUtil;
public class EmojiPanelHelper {
}
