/*
 * Builds a dialog from a fixed layout that holds a content area and up to two buttons, confirm and
 * cancel, both hidden at first. setConfirmButton and setCancelButton mark which buttons exist and
 * attach a listener that dismisses before calling back. show() then reveals the configured buttons
 * and uses left/right backgrounds when both exist. It also applies the cancelable flag and shows
 * the dialog unless the host activity is finishing. Subclasses insert their own views into the
 * content area through addContentView.
 */
package com.prisavan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prisavan_health.R;

public class ButtonDialog {

	private Button confirmButton;
	private Button cancelButton;
	private Dialog dialog;
	protected LayoutInflater inflater;
	private View halfLine;
	private LinearLayout contentLayout;
	protected Context context;
	/**
	 * These flags are read only in show(), so buttons must be configured before show for their
	 * visibility to change.
	 */
	private boolean hasConfirm = false;
	private boolean hasCancel = false;
	private boolean cancelable = false;

	public ButtonDialog(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.dialog = new Dialog(context,R.style.dialog_style);
		// The dialog starts non-cancelable; show() applies the current flag again, so
		// setCancelable takes effect on the next show.
		this.dialog.setCancelable(this.cancelable);
		initView();
	}

	private void applyCancelButton(CharSequence title, ButtonClickCallback callback) {
		hasCancel = true;
		if(!TextUtils.isEmpty(title)){
			cancelButton.setText(title);
		}else{
			// This is the default cancel label, used when the title is null or empty.
			cancelButton.setText("取消");
		}
		cancelButton.setOnClickListener(new ButtonDialog.ButtonClickListener(cancelButton, callback));
	}

	/**
	 * 初始化，增加基本的视图
	 */
	protected void initView() {
		View contentView = getInflater().inflate(R.layout.com_basedialog_layout, null);
		dialog.setContentView(contentView);

		contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);

		confirmButton = (Button) contentView.findViewById(R.id.dialog_button_confirm);
		halfLine = contentView.findViewById(R.id.helf_line);
		cancelButton = (Button) contentView.findViewById(R.id.dialog_button_cancel);
		// All three views stay hidden until show() reveals the ones that were configured.
		confirmButton.setVisibility(View.GONE);
		halfLine.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
	
	public void show(){
		this.dialog.setCancelable(this.cancelable);
		if(hasCancel){
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
		}
		if(hasConfirm){
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector);
		}
		
		// With both buttons present, the single-button backgrounds set just above are replaced by
		// left and right variants, and the divider is shown.
		if(hasCancel && hasConfirm){
			halfLine.setVisibility(View.VISIBLE);
			cancelButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_left);
			confirmButton.setBackgroundResource(R.drawable.com_btn_confirm_selector_right);
		}
		// If the context is not an Activity, the cast throws; the exception is printed and the
		// dialog is still shown.
		try {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// The check keeps a second show call from re-showing a dialog that is already visible.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 增加内容视图
	 */
	protected void addContentView(View contentView, ViewGroup.LayoutParams params) {
		// When no params are given, the view fills the content area's width and wraps its height.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		contentLayout.addView(contentView, params);
	}

	protected LayoutInflater getInflater() {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		return inflater;
	}
	
	public void setCancelable(boolean cancelable){
		this.cancelable = cancelable;
	}

	public void setCancelButton(CharSequence title, ButtonDialog.ButtonClickCallback callback) {
		applyCancelButton(title, callback);
	}

	public void setConfirmButton(CharSequence title, ButtonDialog.ButtonClickCallback callback) {
		applyConfirmButton(title, callback);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	private void applyConfirmButton(CharSequence title, ButtonDialog.ButtonClickCallback callback) {
		hasConfirm = true;
		if(!TextUtils.isEmpty(title)){
			confirmButton.setText(title);
		}else{
			confirmButton.setText("确定");
		}
		confirmButton.setOnClickListener(new ButtonDialog.ButtonClickListener(confirmButton, callback));
	}

	public interface ButtonClickCallback {
		/**
		 * <p>方法描述：点击回调</p>
		 * <p>具体绑定事件描述：绑定确定回调，则此方法为确定的回调</p>
		 * @param whichButton 0 为确定按钮，1 为取消按钮
		 * @param pressButton 被点击的按钮
		 */
		public void onClick(int whichButton, View pressButton);
	}

	/**
	 * Dismisses the dialog first, then calls back with 0 when the clicked view is confirmButton
	 * and 1 for any other view. The code is decided from the view passed to onClick.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private ButtonDialog.ButtonClickCallback listener;

		public ButtonClickListener(View pressButton, ButtonDialog.ButtonClickCallback listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View pressButton) {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(pressButton == confirmButton ? 0 : 1, pressButton);
			}
		}

	}
}
