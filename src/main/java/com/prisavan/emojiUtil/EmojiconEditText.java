package com.prisavan.emojiUtil;
public class EmojiconEditText extends android.widget.EditText {
    public EmojiconEditText(android.content.Context c) { super(c); }
    public EmojiconEditText(android.content.Context ctx, android.util.AttributeSet a) { super(ctx, a); }
}
