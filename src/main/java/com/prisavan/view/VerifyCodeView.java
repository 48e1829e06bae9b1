/*
 * Collects a fixed-length code through one EditText with its cursor hidden and mirrors each typed
 * character into its own TextView box. The constructor inflates the layout, wires six boxes,
 * focuses the field, asks for the soft keyboard after a 500 ms delay, then attaches a watcher.
 * After every edit the watcher stores the text for getEditContent, tells the optional listener
 * whether the code is full, and redraws all boxes. The EditText stays the only holder of the
 * value; the boxes only display it.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan_health.R;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VerifyCodeView extends RelativeLayout {

    /**
     * Last text seen by the watcher; null until the first edit happens.
     */
    private String editContent;
    private TextView[] codeViews;
    private EditText editText;
    private InputCompleteListener inputListener;
    /**
     * Sizes the box array, but the constructor looks up exactly six box ids, so changing this also
     * needs matching lookups and views in the layout.
     */
    private static int codeLength = 6;

    public interface InputCompleteListener {

        void onComplete();

        void onIncomplete();

    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public String getEditContent() {
        return editContent;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputListener = inputCompleteListener;
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.view_verify_code, this);
        codeViews = new TextView[codeLength];
        codeViews[0] = (TextView) findViewById(R.id.item_code_iv0);
        codeViews[1] = (TextView) findViewById(R.id.item_code_iv1);
        codeViews[2] = (TextView) findViewById(R.id.item_code_iv2);
        codeViews[3] = (TextView) findViewById(R.id.item_code_iv3);
        codeViews[4] = (TextView) findViewById(R.id.item_code_iv4);
        codeViews[5] = (TextView) findViewById(R.id.item_code_iv5);
        editText = (EditText) findViewById(R.id.item_edittext);
        editText.setCursorVisible(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard request runs on a one-thread executor after 500 ms instead of at once, so
        // it happens after construction has finished.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500, TimeUnit.MILLISECONDS);
        setupTextWatcher();
    }

    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editContent = editText.getText().toString();
                if (inputListener != null) {
                    // Example: "12345" triggers onIncomplete and "123456" triggers onComplete; any
                    // text of six or more characters counts as complete.
                    if (editContent.length() >= codeLength) {
                        inputListener.onComplete();
                    } else {
                        inputListener.onIncomplete();
                    }
                }
                // Fills box i with character i or clears it, so deleting a character also empties
                // the box it left; characters past the sixth are never shown.
                for (int i = 0; i < codeLength; i++) {
                    if (i < editContent.length()) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }
}
