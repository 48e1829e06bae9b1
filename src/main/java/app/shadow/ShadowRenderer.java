/*
 * Draws soft shadows from three shades of one base colour: a dark tone at alpha 68, a mid tone at
 * alpha 20 and a fully transparent tone. drawEdgeShadow paints a straight band with a linear
 * gradient, and drawCornerShadow paints a ring segment with a radial gradient. Both draw under a
 * caller-supplied Matrix inside save and restore, so the canvas transform is unchanged afterwards.
 * Gradient colour and position arrays are static, so each call refills them just before building
 * its shader. solidPaint carries the dark tone for callers that fill the shadow body.
 */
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

public class ShadowRenderer {
    private int darkColor;
    private int midColor;
    private int transparentColor;
    /**
     * Static and shared by all instances; each draw overwrites them before its shader is built, so
     * no values from an earlier call carry over.
     */
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0f, 0.5f, 1.0f};
    /**
     * Entries 0 and 3 stay at 0 and 1; drawCornerShadow rewrites entries 1 and 2 on each call.
     */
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

    public void setBaseColor(int color) {
        // Alphas of 68, 20 and 0 out of 255 keep the base RGB but fade it; for black that is about
        // 27%, 8% and 0% opacity.
        this.darkColor = ColorUtils.setAlphaComponent(color, 68);
        this.midColor = ColorUtils.setAlphaComponent(color, 20);
        this.transparentColor = ColorUtils.setAlphaComponent(color, 0);
        this.solidPaint.setColor(this.darkColor);
    }

    public ShadowRenderer(int color) {
        this.shadowPath = new Path();
        this.eraserPaint = new Paint();
        // solidPaint must exist before setBaseColor runs, because setBaseColor sets its colour.
        this.solidPaint = new Paint();
        setBaseColor(color);
        this.eraserPaint.setColor(Color.TRANSPARENT);
        this.cornerPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // Copies the dither flag and fill style, so both shader paints draw the same way.
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF rectF, int elevation) {
        // Grows the rect upward by elevation while keeping its bottom. Example: top 10, bottom 20,
        // elevation 5 gives bottom 25, then the offset gives top 5, bottom 20. The caller's rect
        // is changed.
        rectF.bottom += elevation;
        rectF.offset(0.0f, -elevation);
        linearColors[0] = this.transparentColor;
        linearColors[1] = this.midColor;
        linearColors[2] = this.darkColor;
        // The gradient runs from top to bottom: transparent at the grown top, the mid tone halfway
        // down and the dark tone at the original bottom.
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    /**
     * A negative sweep reverses the colour order and skips the clip and the inset. A positive
     * sweep clips out the inner wedge and grows the rect by elevation on every side.
     */
    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rectF, int elevation, float startAngle, float sweepAngle) {
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = this.shadowPath;
        if (negativeSweep) {
            radialColors[0] = 0;
            radialColors[1] = this.transparentColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.darkColor;
        } else {
            // The wedge is built from the rect before it is grown, so the clip below removes
            // exactly the original corner area. shadowPath is reused across calls, and rewind
            // clears the previous wedge.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            // Grows the caller's rect in place: a 40-wide rect with elevation 5 becomes 50 wide,
            // which gives a radius of 25.
            rectF.inset(-elevation, -elevation);
            radialColors[0] = 0;
            radialColors[1] = this.darkColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.transparentColor;
        }
        float radius = rectF.width() / 2.0f;
        // An empty or inverted rect draws nothing. With a positive sweep, the rect has already
        // been grown and the path rebuilt by this point.
        if (radius <= 0.0f) {
            return;
        }
        // The shadow band starts where its inner edge lies. Example: radius 20, elevation 5 gives
        // a start of 0.75 and a mid stop of 0.875.
        float start = 1.0f - elevation / radius;
        radialPositions[1] = start;
        radialPositions[2] = (1.0f - start) / 2.0f + start;
        // Colour stop 0 is the int 0, which is fully transparent black, so the area inside the
        // band stays clear.
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        if (!negativeSweep) {
            // Clipping out the wedge leaves the shadow only in the ring outside the original
            // corner.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.eraserPaint);
        }
        // With useCenter true, a pie slice is drawn, so the radial gradient fills outward from the
        // centre and shows colour only in the band near the edge.
        canvas.drawArc(rectF, startAngle, sweepAngle, true, this.cornerPaint);
        canvas.restore();
    }

    public Paint getSolidPaint() {
        return this.solidPaint;
    }
}
