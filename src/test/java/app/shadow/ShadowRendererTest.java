/*
 * Robolectric tests of ShadowRenderer's paint colour and of how its draw methods change the rect
 * passed in, which callers see because the rect is modified in place.
 */
package app.shadow;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadowRendererTest {

    @Test
    public void baseColorLosesItsOwnAlpha() {
        ShadowRenderer renderer = new ShadowRenderer(Color.argb(255, 10, 20, 30));
        // The colour's own alpha of 255 is replaced by 68; the default renderer uses black.
        assertEquals(Color.argb(68, 10, 20, 30), renderer.getSolidPaint().getColor());
        assertEquals(Color.argb(68, 0, 0, 0), new ShadowRenderer().getSolidPaint().getColor());
    }

    @Test
    public void edgeShadowGrowsTheRectUpward() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        RectF rect = new RectF(0, 10, 40, 20);
        new ShadowRenderer().drawEdgeShadow(canvas, new Matrix(), rect, 5);
        // The edge shadow of size 5 moves the top from 10 to 5; the other sides stay.
        assertEquals(new RectF(0, 5, 40, 20), rect);
    }

    @Test
    public void cornerShadowInsetsOnlyForAPositiveSweep() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        ShadowRenderer renderer = new ShadowRenderer();
        RectF positive = new RectF(10, 10, 30, 30);
        renderer.drawCornerShadow(canvas, new Matrix(), positive, 5, 180, 90);
        // A positive sweep grows each side by the shadow size: 10 becomes 5, 30 becomes 35.
        assertEquals(new RectF(5, 5, 35, 35), positive);
        RectF negative = new RectF(10, 10, 30, 30);
        renderer.drawCornerShadow(canvas, new Matrix(), negative, 5, 180, -90);
        // A negative sweep leaves the rect unchanged.
        assertEquals(new RectF(10, 10, 30, 30), negative);
        RectF empty = new RectF(10, 10, 10, 10);
        renderer.drawCornerShadow(canvas, new Matrix(), empty, 0, 0, -90);
        // An empty rect with zero size and a negative sweep must still draw without changing it.
        assertEquals(new RectF(10, 10, 10, 10), empty);
    }
}
