package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView whose line spacing grows with its text size (0.3 of the size as extra space). */
public class AutoLineSpaceTextView extends TextView {

    public AutoLineSpaceTextView(Context context) {
        this(context, null);
    }

    public AutoLineSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The extra spacing is 0.3 of the text size in pixels. A 40 px text gets 12 px extra; the
        // multiplier of 1 leaves the font's own line height unchanged.
        setLineSpacing(getTextSize() * 0.3f, 1f);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The super call must come first, so that getTextSize already returns the new size in
        // pixels.
        super.setTextSize(unit, size);
        setLineSpacing(getTextSize() * 0.3f, 1f);
    }
}
