/*
 * Builds the emoji panel in code: a weighted frame that holds an EmojiconGridFragment, and under
 * it a bar with the system-emoji switch and a backspace key. Switch changes go to the one style
 * listener that was set last. Backspace taps go to the activity. Emoji taps reach the activity
 * through the grid fragment's own lookup. The host then calls input or backspace on its own
 * EditText.
 */
package com.prisavan.emojiUtil;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import emoji.Emojicon;

/**
 * Emoji panel: the emoji grid, a "system emoji" switch and a backspace key. Emoji taps and
 * backspace go to the host activity, which puts them into its input with input / backspace.
 */
public class EmojiconsFragment extends Fragment {

    /** Backspace key of the panel was tapped. */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Other name of {@link OnEmojiconBackspaceClickedListener}. */
    public interface OnEmojiconBackspaceListener extends OnEmojiconBackspaceClickedListener {
    }

    /** The "system emoji" switch changed (the four screens name it differently). */
    public interface OnUseSystemDefaultChangedListener {
        void onUseSystemDefaultChanged(View view, boolean useSystemDefault);
    }

    public interface OnSystemDefaultChangedListener {
        void onSystemDefaultChanged(View view, boolean useSystemDefault);
    }

    public interface OnEmojiStyleChangedListener {
        void onEmojiStyleChanged(View view, boolean useSystemDefault);
    }

    public interface OnKeyboardToggleListener {
        void onKeyboardToggled(View view, boolean useSystemDefault);
    }

    /**
     * Only one listener is held. Each of the four setters replaces whatever was set before,
     * wrapping its interface as this one through a method reference.
     */
    private OnUseSystemDefaultChangedListener styleListener;

    public void setOnUseSystemDefaultChangedListener(OnUseSystemDefaultChangedListener l) {
        styleListener = l;
    }

    public void setOnSystemDefaultChangedListener(OnSystemDefaultChangedListener l) {
        styleListener = l::onSystemDefaultChanged;
    }

    public void setOnEmojiStyleChangedListener(OnEmojiStyleChangedListener l) {
        styleListener = l::onEmojiStyleChanged;
    }

    public void setOnKeyboardToggleListener(OnKeyboardToggleListener l) {
        styleListener = l::onKeyboardToggled;
    }

    /** Puts the emoji in place of the selection of the input. */
    public void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        // The selection ends are ordered, because a backward selection has start greater than end.
        // Example: a selection from 5 back to 2 gives start 2 and end 5, so characters 2 to 5 are
        // replaced. A caret at 3 gives start and end 3, a pure insert.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // If both selection ends are -1, start clamps to 0 and the end clamps to start, so the
        // emoji is inserted at the front.
        text.replace(start, Math.max(start, end), emojicon.getEmoji());
    }

    /** Deletes the character (or whole emoji) before the cursor, as the keyboard's delete key. */
    public void backspace(EditText editText) {
        // Sends only a key-down delete event through the input's normal key handling, instead of
        // editing the text directly.
        editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout gridHolder = new FrameLayout(inflater.getContext());
        // The grid fragment needs a generated id as its container, for the replace transaction
        // below.
        gridHolder.setId(View.generateViewId());
        // Height 0 with weight 1 makes the grid take all the height the bar leaves.
        root.addView(gridHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(inflater.getContext());
        CheckBox systemEmoji = new CheckBox(inflater.getContext());
        systemEmoji.setText("系统表情");
        // The listener is read when the switch changes, so a listener set after the view exists
        // still receives changes. The initial unchecked state is never reported.
        systemEmoji.setOnCheckedChangeListener((v, checked) -> {
            if (styleListener != null) {
                styleListener.onUseSystemDefaultChanged(v, checked);
            }
        });
        // Weight 1 stretches the switch across the bar and pushes the backspace key to the right
        // edge.
        bar.addView(systemEmoji, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView backspace = new TextView(inflater.getContext());
        backspace.setText("⌫");
        backspace.setTextSize(22);
        backspace.setOnClickListener(v -> {
            // Unlike emoji taps, backspace skips any parent fragment and goes only to an activity
            // that implements the listener.
            if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
            }
        });
        bar.addView(backspace);
        root.addView(bar);
        // The grid goes into the child fragment manager, so its parent fragment is this class.
        // This class does not implement the emoji click listener, so grid taps fall through to the
        // activity.
        getChildFragmentManager().beginTransaction().replace(gridHolder.getId(), new EmojiconGridFragment()).commit();
        return root;
    }
}
