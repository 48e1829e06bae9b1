/*
 * Animates ViewPager page changes. The page at or left of centre keeps its normal look. The page
 * coming from the right is held in place while it fades and shrinks. Pages over one width away are
 * hidden.
 */
package transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Page change where the leaving page fades and shrinks behind the incoming one. */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs from 1 at position 0 down to MIN_SCALE at position 1; at 0.5 it is 0.875,
            // alpha 0.5, shifted back half a width.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
