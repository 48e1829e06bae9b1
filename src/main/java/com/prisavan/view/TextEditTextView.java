/*
 * EditText that catches the Back key release before the input method handles it and reports it to
 * an optional OnKeyBoardHideListener.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextEditTextView extends EditText {

	public TextEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public TextEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TextEditTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the ACTION_UP of BACK reaches the listener, so one press calls it once. super still
		// runs, and returning false leaves the event unconsumed, so the IME can still act on it.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_UP){			
			super.onKeyPreIme(keyCode, event);
			if (listener != null) {
				listener.onKey(keyCode, event);
			}
			return false;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	OnKeyBoardHideListener listener;

	public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
		this.listener = listener;
	}

	public interface OnKeyBoardHideListener {

		public void onKey(int keyCode, KeyEvent event);
	}

}
