/*
 * Gives EmojiPanelHelper the builder, footer and toggle-listener names that the CC live chat
 * screen calls.
 */
package com.prisavan.emojiUtil;

import android.app.Activity;
import android.view.View;

/** {@link EmojiPanelHelper} under the names the CC live chat screen uses. */
public class EmojiconsPopup extends EmojiPanelHelper {

    public interface OnSoftKeyboardListener {
        void onPopupToggled(View v, boolean panelShown);
    }

    private EmojiconsPopup(Activity activity) {
        super(activity);
    }

    public static EmojiconsPopup with(Activity activity) {
        return new EmojiconsPopup(activity);
    }

    public void setFooterView(View panel) {
        setEmojiconContainer(panel);
    }

    /**
     * Adapts onPopupToggled into the helper's panel-state listener, passing the view and shown
     * flag through unchanged.
     */
    public void setOnToggleListener(OnSoftKeyboardListener l) {
        setOnPanelStateChangedListener(l::onPopupToggled);
    }
}
