/*
 * Looks up attributes in a context's theme. A missing attribute becomes null from resolve, or an
 * exception from resolveInt, whose message names the component and the attribute's resource name.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Resolves theme attributes for ColorAttrs.
 */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    /** The resolved value of attrId in the context's theme, or null if the theme does not set it. */
    public static TypedValue resolve(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // The true argument follows references, so an attribute pointing at a resource yields that
        // resource's value.
        if (context.getTheme().resolveAttribute(attrId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * The data of the resolved attribute; throws IllegalArgumentException naming user (the
     * component that needs it) when the theme does not set it.
     */
    public static int resolveInt(Context context, int attrId, String user) {
        TypedValue typedValue = resolve(context, attrId);
        if (typedValue == null) {
            throw new IllegalArgumentException(user + " requires a value for the "
                    + context.getResources().getResourceName(attrId) + " attribute to be set in your app theme.");
        }
        // Returns the raw data field; for a colour attribute that is the packed colour int.
        return typedValue.data;
    }

    public static int resolveInt(View view, int attrId) {
        // The component is named by the view's class, so the exception says which view type lacked
        // the attribute.
        return resolveInt(view.getContext(), attrId, view.getClass().getCanonicalName());
    }
}
