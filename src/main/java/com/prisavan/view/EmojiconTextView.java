/*
 * TextView that wraps any text it is given in a SpannableStringBuilder, turning null into empty
 * text. Each constructor reads its attributes and then sets the current text again through that
 * override. The emoji size and system-default setters take no action.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisavan.Styleables;
import com.prisavan_health.R;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // Result is discarded; nothing is configured when the view is built without
            // attributes.
            getTextSize();
        } else {
            // Emojicon size is read from styleable but not applied
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.EmojiEveryWhere);
            a.getDimension(R.styleable.EmojiEveryWhere_emoji_a_size, getTextSize());
            // recycle returns the TypedArray to the shared pool, so it must not be read
            // afterwards.
            a.recycle();
        }
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The builder copies the given text with its spans; null becomes an empty builder, so the
        // stored text is never null.
        super.setText(text == null ? new SpannableStringBuilder("") : new SpannableStringBuilder(
                text), type);
    }

    /**
     * Takes no action; the size is not stored.
     */
    public void setEmojiconSize(int pixels) {
    }

    /**
     * Does nothing; emoji are always drawn by the system font here, as with the flag set.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
