package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws soft shadow strips and rounded-corner shadows with three tones of one base color: dark,
 * mid and fully transparent.
 */
public class ShadowRenderer {
    private int darkColor;
    private int midColor;
    private int transparentColor;
    /**
     * These gradient arrays are static, so every instance shares them; each draw call refills them
     * just before building its gradient.
     */
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0f, 0.5f, 1.0f};
    private static final float[] radialPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private final Paint solidPaint;
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private final Path shadowPath;
    private Paint eraserPaint;

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public void setBaseColor(int i) {
        // The input color's own alpha is replaced: dark gets alpha 68, mid 20, transparent 0.
        this.darkColor = ColorUtils.setAlphaComponent(i, 68);
        this.midColor = ColorUtils.setAlphaComponent(i, 20);
        this.transparentColor = ColorUtils.setAlphaComponent(i, 0);
        this.solidPaint.setColor(this.darkColor);
    }

    public ShadowRenderer(int i) {
        this.shadowPath = new Path();
        this.eraserPaint = new Paint();
        this.solidPaint = new Paint();
        setBaseColor(i);
        this.eraserPaint.setColor(Color.TRANSPARENT);
        this.cornerPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF rectF, int i) {
        // Grows the rect upward by i while keeping its bottom. Example: top 10, bottom 20, i 5
        // gives bottom 25, then the offset gives top 5, bottom 20. The caller's rect is changed.
        rectF.bottom += i;
        rectF.offset(0.0f, -i);
        int[] iArr = linearColors;
        iArr[0] = this.transparentColor;
        iArr[1] = this.midColor;
        iArr[2] = this.darkColor;
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    /**
     * A negative sweep reverses the colour order and skips the clip and the inset. A positive
     * sweep clips out the inner wedge and grows the rect by i on every side.
     */
    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rectF, int i, float f, float f2) {
        boolean z = f2 < 0.0f;
        Path path = this.shadowPath;
        if (z) {
            int[] iArr = radialColors;
            iArr[0] = 0;
            iArr[1] = this.transparentColor;
            iArr[2] = this.midColor;
            iArr[3] = this.darkColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, f, f2);
            path.close();
            rectF.inset(-i, -i);
            int[] iArr2 = radialColors;
            iArr2[0] = 0;
            iArr2[1] = this.darkColor;
            iArr2[2] = this.midColor;
            iArr2[3] = this.transparentColor;
        }
        float width = rectF.width() / 2.0f;
        // RadialGradient rejects a radius that is not positive, so an empty rect draws nothing.
        if (width <= 0.0f) {
            return;
        }
        // The shadow band starts where its inner edge lies. Example: radius 20, i 5 gives a start
        // of 0.75 and a mid stop of 0.875.
        float f3 = 1.0f - i / width;
        float[] fArr = radialPositions;
        fArr[1] = f3;
        fArr[2] = (1.0f - f3) / 2.0f + f3;
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), width, radialColors, radialPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        if (!z) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.eraserPaint);
        }
        // useCenter true draws a filled wedge rather than a bare arc.
        canvas.drawArc(rectF, f, f2, true, this.cornerPaint);
        canvas.restore();
    }

    public Paint getSolidPaint() {
        return this.solidPaint;
    }
}
