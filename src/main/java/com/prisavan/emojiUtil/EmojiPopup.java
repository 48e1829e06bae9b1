/*
 * Gives EmojiPanelHelper the builder, view and listener names that two chat screens call. It adds
 * no state or behavior of its own. create and with build the same panel, setEmojiLayout and
 * setFooterView both set the emoji container, and setRootLayout and setRootView both set the
 * content layout. Each listener interface is adapted into the helper's single panel-state
 * listener.
 */
package com.prisavan.emojiUtil;

import android.app.Activity;
import android.view.View;

/** {@link EmojiPanelHelper} under the names two chat screens use. */
public class EmojiPopup extends EmojiPanelHelper {

    public interface OnToggleListener {
        void onToggle(View v, boolean panelShown);
    }

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(View v, boolean panelShown);
    }

    private EmojiPopup(Activity activity) {
        super(activity);
    }

    public static EmojiPopup create(Activity activity) {
        return new EmojiPopup(activity);
    }

    public static EmojiPopup with(Activity activity) {
        return new EmojiPopup(activity);
    }

    public void setEmojiLayout(View panel) {
        setEmojiconContainer(panel);
    }

    public void setFooterView(View panel) {
        setEmojiconContainer(panel);
    }

    public void setRootLayout(View content) {
        setContentLayout(content);
    }

    public void setRootView(View content) {
        setContentLayout(content);
    }

    public void setOnToggleListener(OnToggleListener l) {
        // The method reference forwards the helper's view and shown flag unchanged, so either
        // listener interface receives the same panel-state events.
        setOnPanelStateChangedListener(l::onToggle);
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener l) {
        setOnPanelStateChangedListener(l::onKeyboardStateChanged);
    }
}
