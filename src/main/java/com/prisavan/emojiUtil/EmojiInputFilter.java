package com.prisavan.emojiUtil;
public class EmojiInputFilter {
}
