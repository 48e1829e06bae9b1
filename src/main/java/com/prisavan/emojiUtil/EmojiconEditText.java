package com.prisavan.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Chat input that takes emoji from the emoji panel. */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    /**
     * This constructor is needed to inflate the view from layout XML.
     */
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; as in EmojiconTextView, emoji are always drawn by the system font here, as
     * with the flag set.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
