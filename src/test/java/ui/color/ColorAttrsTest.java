/*
 * Exercises ColorAttrs against real framework themes under Robolectric. It covers blending
 * arithmetic, resolving a theme attribute through a Context or a View, and what happens when the
 * theme leaves an attribute unset. Expected colours are read straight from the theme with
 * obtainStyledAttributes, so the assertions hold whatever colour the platform theme defines.
 */
package ui.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorAttrsTest {

    private static Context themed(int theme) {
        // Wraps the Robolectric application so each lookup resolves against the given theme.
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void blendingScalesTheOverlayAlpha() {
        assertEquals(Color.BLACK, ColorAttrs.blendColors(Color.BLACK, Color.WHITE, 0f));
        assertEquals(Color.WHITE, ColorAttrs.blendColors(Color.BLACK, Color.WHITE, 1f));
        // Half of white over black is 255 * 0.5 = 127.5; the expected value is 128.
        assertEquals(Color.rgb(128, 128, 128), ColorAttrs.blendColors(Color.BLACK, Color.WHITE, 0.5f));
        assertEquals(Color.RED, ColorAttrs.withColor(Color.BLUE, Color.RED));
    }

    @Test
    public void themeAttributesResolveToTheirData() {
        Context context = themed(android.R.style.Theme_Material_Light);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int expected = a.getColor(0, 0);
        // Recycled before the calls under test; the TypedArray must not be read after this.
        a.recycle();
        assertEquals(expected, ColorAttrs.resolveColor(context, android.R.attr.colorBackground, Color.MAGENTA));
        View view = new View(context);
        assertEquals(expected, ColorAttrs.resolveAttr(view, android.R.attr.colorBackground));
        assertEquals(expected, ColorAttrs.resolveStringAttr(context, android.R.attr.colorBackground, "test"));
    }

    @Test
    public void unsetAttributesKeepTheDefaultOrThrow() {
        Context context = themed(android.R.style.Theme_Material_Light);
        // An app attribute that the framework Material Light theme does not define, so it resolves
        // to nothing.
        int attr = com.prisavan_health.R.attr.colorSurface;
        // With a default supplied, the unset attribute falls back to MAGENTA; resolveAttr has no
        // default and throws instead.
        assertEquals(Color.MAGENTA, ColorAttrs.resolveColor(new View(context), attr, Color.MAGENTA));
        try {
            ColorAttrs.resolveAttr(new View(context), attr);
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the View's class and the attribute's full resource name.
            assertEquals("android.view.View requires a value for the com.prisavan_health:attr/colorSurface"
                    + " attribute to be set in your app theme.", e.getMessage());
        }
    }
}
