/*
 * Draws a TextView's text itself, line by line from the view's layout, stretching each wrapped
 * line so its characters spread over the full measured width. Lines that end a paragraph with a
 * newline, and the last line, are drawn left-aligned as they are. A line starting with two spaces
 * keeps that indent drawn first and spreads the rest after it.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    private int     baselineY    = 0;
    private int     viewWidth;
    private TextPaint      paint;

    public JustifyTextView(Context context) {
        super(context);
        initPaint();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Shares the TextView's own paint and copies the text color and drawable state once, at
     * construction.
     */
    private void initPaint() {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
    }

    private boolean startsWithIndent(String line) {
        // Requires more than three characters, so short lines are never treated as indented.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * 返回指定行是否不以换行符结尾，即是否不是段落结束的行
     *
     * @param  line   指定行字符串
     * @return  如果不是段落结束行，则返回true，反之false
     */
    private boolean endsWithoutNewline(String line) {
        return line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

    private void drawJustifiedLine(Canvas canvas, String line, float lineWidth) {
        char c[];
        float startX = 0, per;
        String tempStr;

        if (startsWithIndent(line)) {
            canvas.drawText("  ", 0, baselineY, paint);
            startX += StaticLayout.getDesiredWidth("  ", paint);
            // Drops the two spaces that were already drawn.
            line = line.substring(2);
        }
        // per is the extra gap after each character: 300 px view width, 280 px natural line width
        // and 11 characters give 2 px per gap.
        per = (viewWidth - lineWidth) / (line.length() - 1);

        // Draws one character at a time, advancing by its own width plus the gap.
        for (int i = 0; i < line.length(); i++) {
            // 读取字符
            c = new char[1];
            c[0] = line.charAt(i);

            // 导入字符串
            tempStr = String.valueOf(c);
            float temp_width = StaticLayout.getDesiredWidth(tempStr, paint);
            canvas.drawText(tempStr, startX, baselineY, paint);
            startX += temp_width + per;
        }

    }

    /**
     * Replaces TextView drawing entirely: text starts at x 0, the first baseline sits one text
     * size down, and each line moves down by the line height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        baselineY = 0;
        viewWidth = getMeasuredWidth();
        baselineY += getTextSize();
        String text = getText().toString();
        Layout layout = getLayout();
        float lineWidth;
        int start, end, lineCount = layout.getLineCount();

        for (int i = 0; i < lineCount; i++) {
            // 遍历每一行
            start = layout.getLineStart(i);
            end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            if (endsWithoutNewline(line)) {
                //不是此段结尾,需要调整
                if (i == lineCount - 1) {
                    canvas.drawText(line, 0, baselineY, paint);
                } else {
                    // Measures the natural width of this line's range in the full text, which the
                    // stretch then fills out to the view width.
                    lineWidth = StaticLayout.getDesiredWidth(text, start, end, paint);
                    drawJustifiedLine(canvas, line, lineWidth);
                }
            } else {
                canvas.drawText(line, 0, baselineY, paint);
            }
            baselineY += getLineHeight();
        }
    }
}
