package ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import theme.ThemeAttrs;

/** Some handy methods to deal with color attributes. */
public class ColorAttrs {

  /**
   * Resolves the color for the given attribute.
   *
   * @param view an attached view
   * @param attrId the attribute id to be resolved
   * @return int representing the corresponding color
   */
  public static int resolveAttr(final View view, final int attrId) {
    // Delegates to ThemeAttrs; there is no default value, so the result for an
    // unresolved attribute is whatever that call returns.
    return ThemeAttrs.resolveInt(view, attrId);
  }

  /**
   * Despite the name, this returns an int; user (the component named in the error when the theme
   * does not set the attribute) is handed through to ThemeAttrs unchanged.
   */
  public static int resolveStringAttr(Context context, int attrId, String user) {
    return ThemeAttrs.resolveInt(context, attrId, user);
  }

  public static int resolveColor(View view, int colorAttr, int defaultColor) {
    return resolveColor(view.getContext(), colorAttr, defaultColor);
  }

  /**
   * 小工具方法，用于取资源主题颜色，方便前端设置主题
   */
  public static int resolveColor(Context context,int colorAttr, int defaultColor){
    // The default is kept when the attribute cannot be resolved, that is when resolve returns
    // null.
    int color = defaultColor;
    TypedValue typedValue = ThemeAttrs.resolve(context, colorAttr);
    if (typedValue != null) {
      // Uses the raw data field, so the attribute must hold a color value directly; a reference to
      // a color resource would come back as its data, not as a resolved color.
      color = typedValue.data;
    }
    return color;
  }

  /**
   * Returns a color made out of two colors from attributes layered (one on top of each other) using
   * {@param ratio} as relative transparency of {@param overlayColorAttr}.
   *
   * @param view an attached view
   * @param fromColorAttr attribute set for the color making up the background layer
   * @param overlayColorAttr attribute set for the color laid on top
   * @param ratio alpha for the top layer
   * @return blended color
   */
  public static int blendAttrColors(
      final View view,
      final int fromColorAttr,
      final int overlayColorAttr,
      final float ratio) {

    // Both attributes resolve against the same view's context, so an attached view with a theme is
    // needed.
    final int first = resolveAttr(view, fromColorAttr);
    final int second = resolveAttr(view, overlayColorAttr);
    return blendColors(first, second, ratio);
  }

  /**
   * Returns a color made out of two colors layered (one on top of each other) using
   * {@param ratio} as relative transparency of {@param overlay}.
   *
   * @param from color making up the background layer
   * @param overlay color laid on top
   * @param ratio alpha for the top layer
   * @return blended color
   */
  public static int blendColors(
      final int from,
      final int overlay,
      final float ratio) {

    // Scales the overlay's own alpha by ratio rather than replacing it. For example, alpha 200
    // with ratio 0.5 gives round(100.0) = 100. A ratio of 0 leaves only the base color and a ratio
    // of 1 keeps the overlay unchanged; values outside 0..1 are not clamped here.
    final int transparentMask = ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * ratio));
    return withColor(from, transparentMask);
  }

  /**
   * Layers {@code overlayColor} on top of {@code fromColor}.
   *
   * @param fromColor - base color
   * @param overlayColor - overlay color
   * @return the base color with an overlay
   */
  public static int withColor(final int fromColor, final int overlayColor) {
    // Argument order matters: the overlay is passed first and the base second.
    return ColorUtils.compositeColors(overlayColor, fromColor);
  }
}
