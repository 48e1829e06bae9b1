/*
 * Draws a row of banner indicator dots, centred horizontally and vertically, with the dot at the
 * current position drawn in the selected colour and radius. setNumber sets how many dots to draw
 * and resets the selection to the first one; setPosition moves the selection and requests a
 * redraw. With a count of zero, nothing is drawn.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.Styleables;
import com.prisavan_health.R;

/**
 * 轮播图指示器
 */
public class RecyclerViewBannerIndicator extends View {

    //选中时颜色
    private int selectedColor;
    //未选中时颜色
    private int normalColor;
    //正常时半径
    private float normalRadius;
    //选中时半径
    private float selectedRadius;
    //间距
    private float dotSpacing;
    //当前个数
    private int count;
    //当前选中位置
    private int position = 0;

    private Paint paint = new Paint();

    public RecyclerViewBannerIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.RecyclerViewBannerIndicator);

        selectedColor = typedArray.getColor(R.styleable.RecyclerViewBannerIndicator_rbi_a_selectedColor, 0xffff0000);
        normalColor = typedArray.getColor(R.styleable.RecyclerViewBannerIndicator_rbi_d_normalColor, 0xff000000);
        normalRadius = typedArray.getDimension(R.styleable.RecyclerViewBannerIndicator_rbi_e_normalRadius, 10);
        selectedRadius = typedArray.getDimension(R.styleable.RecyclerViewBannerIndicator_rbi_b_selectedRadius, 12);
        dotSpacing = typedArray.getDimension(R.styleable.RecyclerViewBannerIndicator_rbi_c_dotSpacing, 20);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //使所有圆点整体水平居中
        float leftOffset = this.getWidth() / 2 - (normalRadius * 2 * count + dotSpacing * (count - 1)) / 2;
        canvas.save();
        for (int i = 0; i < count; i++) {
            // The selected dot keeps the same centre as a normal dot, so a larger selected radius
            // grows around it without shifting the other dots.
            if (i == position) {
                paint.setColor(selectedColor);
                canvas.drawCircle(leftOffset + normalRadius * (2 * i + 1) + i * dotSpacing, this.getHeight()/2,
                        selectedRadius, paint);
            } else {
                paint.setColor(normalColor);
                canvas.drawCircle(leftOffset + normalRadius * (2 * i + 1) + i * dotSpacing, this.getHeight()/2,
                        normalRadius, paint);
            }
        }
        canvas.restore();
    }

    public void setNumber(int number) {
        this.count = number;
        // Changing the count always returns the selection to the first dot.
        setPosition(0);
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }
}
