package com.prisavan.emojiUtil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Switches the chat input between the soft keyboard and the emoji panel: the emoji button
 * shows the panel (hiding the keyboard) or goes back to the keyboard; tapping the input also
 * goes back to the keyboard.
 */
public class EmojiPanelHelper {

    /** The panel was shown (true) or hidden for the keyboard (false). */
    public interface OnPanelStateChangedListener {
        void onPanelStateChanged(View v, boolean panelShown);
    }

    protected final Activity activity;
    private View panel;
    private EditText editText;
    private OnPanelStateChangedListener listener;

    /**
     * Protected so that the subclasses with other setter names can build it through their own
     * factories.
     */
    protected EmojiPanelHelper(Activity activity) {
        this.activity = activity;
    }

    public static EmojiPanelHelper with(Activity activity) {
        return new EmojiPanelHelper(activity);
    }

    /** The view holding the emoji panel; it starts hidden. */
    public void setEmojiconContainer(View panel) {
        this.panel = panel;
        panel.setVisibility(View.GONE);
    }

    /** The screen's content; tapping it outside the input closes the panel. */
    public void setContentLayout(View content) {
        content.setOnClickListener(v -> {
            if (isPanelShown()) {
                showPanel(false, v);
            }
        });
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        editText.setOnClickListener(v -> {
            if (isPanelShown()) {
                showPanel(false, v);
            }
        });
    }

    public void setEmojiButton(ImageView button) {
        button.setOnClickListener(v -> showPanel(!isPanelShown(), v));
    }

    /**
     * Only one listener is kept; a later call, including one made through a subclass setter,
     * replaces it.
     */
    public void setOnPanelStateChangedListener(OnPanelStateChangedListener l) {
        listener = l;
    }

    public boolean isPanelShown() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    private void showPanel(boolean show, View source) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // The keyboard is hidden before the panel appears, so the two are never shown
            // together.
            if (editText != null && imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.setVisibility(View.GONE);
            // The input must have focus before showSoftInput, or the keyboard does not open.
            if (editText != null && imm != null) {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }
        // The listener is told after the visibility change, so isPanelShown() already matches
        // panelShown.
        if (listener != null) {
            listener.onPanelStateChanged(source, show);
        }
    }
}
