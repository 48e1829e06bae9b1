/*
 * Lets the user type a new phone number, formats it as 3-4-4 with spaces while typing, and starts
 * the SMS check for rebinding it. Tapping the send button strips the spaces and requests a token
 * with request code 5. A successful code-5 response stores sendsms_token and sends the SMS with
 * request code 8. A successful code-8 response opens GetSettingCodeActivity with the number, the
 * returned code, that token and the ACTIONID_BINDPHONE action. Network failures and errors both
 * show the network_error toast.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 换绑手机号码第一步
 */
public class BindTelPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入手机号码
	 */
	private EditText phoneEditText;

	/**
	 * 清除图标
	 */
	private ImageView clearImage;

	/**
	 * 点击获取验证码
	 */
	private TextView getCodeBtn;

	/**
	 * 手机号码
	 */
	private String phoneNum;

	/**
	 * 点击获取短信验证码
	 */
	private TextView getShortTokenBtn;

	/**
	 * 判断换绑手机的返回值
	 */
	private String resultCode;

	/**
	 * 判断换绑手机的返回值的描述
	 */
	private String resultMessage;

	/**
	 * Token from the code-5 response; sendLogoffSms sends it and the code-8 handler passes it on,
	 * so it is only set once the first step has succeeded.
	 */
	private String sendSmsToken;

	/**
	 * 输入手机号码时按 3-4-4 分段插入空格
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		private CharSequence lastText;

		@Override
		public void afterTextChanged(Editable edt) {
			// A length of 13 means 11 digits plus the two inserted spaces, so only a complete
			// number swaps in the button that starts the request.
			if (lastText.length() == 13) {
				getCodeBtn.setVisibility(View.GONE);
				getShortTokenBtn.setVisibility(View.VISIBLE);
			} else {
				getCodeBtn.setVisibility(View.VISIBLE);
				getShortTokenBtn.setVisibility(View.GONE);
			}
			if (lastText.length() > 0) {
				clearImage.setVisibility(View.VISIBLE);
			}
			// This holds the spaced text; onClick replaces it with the bare digits before any
			// request reads it.
			phoneNum = phoneEditText.getText().toString();

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Kept for afterTextChanged, which a TextWatcher receives after onTextChanged, so
			// lastText is set before it is read there.
			this.lastText = s;
			if (s != null && s.length() != 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < s.length(); i++) {
					// Spaces are dropped except at positions 3 and 8, and a space is inserted
					// before the fourth and ninth kept characters; for example 13812345678 becomes
					// "138 1234 5678".
					if (i == 3 || i == 8 || s.charAt(i) != ' ') {
						builder.append(s.charAt(i));
						if (builder.length() == 4 || builder.length() == 9) {
							if (builder.charAt(builder.length() - 1) != ' ') {
								builder.insert(builder.length() - 1, ' ');
							}
						}
					}
				}

				// setText below calls this watcher again; the rebuilt text then equals the input,
				// so this check ends the recursion.
				if (!builder.toString().equals(s.toString())) {
					// The caret goes one past the edit. When a space sits at the edit position, it
					// is stepped over forward on insertion and back on deletion, and a
					// one-character deletion elsewhere moves it back by one. Math.min keeps it
					// within the new text.
					int index = start + 1;
					if (start < builder.length() && builder.charAt(start) == ' ') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}

					phoneEditText.setText(builder.toString());
					phoneEditText.setSelection(Math.min(index, builder.length()));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
	};

	@Override
	public void setupStatusBar() {
	}

	/**
	 * 点击获取短信验证码 进行 判断手机号码是否绑定账号
	 */
	private void requestLogoffRandom() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ip", NetworkUtils.getIpAddress());
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("uid", App.loadAccount(activityContext).getUid());
		requestApiWithCode(App.apiHost + "/setting/logoffGetRandom",
				"【设置】注销账号_第一步_获取random", params, 5);
	}

	/**
	 * 初始化界面内容
	 */
	private void initViews() {

		phoneEditText = (EditText) findViewById(R.id.telphone_num_et);
		clearImage = (ImageView) findViewById(R.id.clear_iv);
		getCodeBtn = (TextView) findViewById(R.id.getcode_btn);
		getShortTokenBtn = (TextView) findViewById(R.id.getshortokenter_btn);

		phoneEditText.addTextChangedListener(phoneTextWatcher);
		clearImage.setOnClickListener(this);
		getShortTokenBtn.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_telphone_num_activity_layout);
		initViews();
	}

	@Override
	protected void onRequestFailed(int request) {
		super.onRequestFailed(request);
		toastResource(R.string.network_error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//清除图标
			case R.id.clear_iv:
				phoneEditText.setText("");
				clearImage.setVisibility(View.GONE);
				break;
			case R.id.getshortokenter_btn:
				String mPhone = phoneEditText.getText().toString();
				// Drops the two spaces of the 13-character form, for example "138 1234 5678"
				// becomes "13812345678"; the offsets match the spaced 3-4-4 layout.
				phoneNum = mPhone.substring(0, 3) + mPhone.substring(4, 8) + mPhone.substring(9, 13);
				if (phoneNum.length() >= 11) {
					requestLogoffRandom();
				} else {
					ToastUtils.makeText(activityContext, "请输入11位有效手机号", Toast.LENGTH_LONG);
				}
				break;
		}
	}

	@Override
	protected void onError2(int request) {
		super.onError2(request);
		toastResource(R.string.network_error);
	}

	@Override
	protected void onJsonSuccess(JSONObject json, int requestCode) {
		super.onJsonSuccess(json, requestCode);
		switch (requestCode) {
			case 8: {
				if (json.optInt("errcode") == 0) {
					resultMessage = json.optString("message");
					resultCode = json.optString("code");
					Intent intent = new Intent(BindTelPhoneNumActivity.this,
							GetSettingCodeActivity.class);
					intent.putExtra("telphone", phoneNum);
					intent.putExtra("code", resultCode);
					intent.putExtra("sendsms_token",sendSmsToken);
					intent.putExtra("actionType","ACTIONID_BINDPHONE");
					ToastUtils.makeText(activityContext, resultCode,
							Toast.LENGTH_LONG).show();
					startActivity(intent);
				} else {
					resultMessage = json.optString("message");
					ToastUtils.makeText(activityContext, resultMessage,
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
			case 5: {
				if (json.optInt("errcode") == 0) {
					json.optString("random");
					sendSmsToken = json.optString("sendsms_token");
					// The second request is sent only after the token arrives, because
					// sendLogoffSms puts sendSmsToken into its parameters.
					sendLogoffSms(phoneNum);
				} else {
					ToastUtils.makeText(activityContext, "该账号已经绑定其他账号，请先解绑",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}

	}

	/**
	 * 注销_发短信验证
	 *
	 * @param phoneNum 手机号码
	 */
	private void sendLogoffSms(final String phoneNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.loadAccount(activityContext).getSessionid());
		params.put("uid", App.loadAccount(activityContext).getUid());
		params.put("sendsms_token", sendSmsToken);
		params.put("mobile", phoneNum);
		params.put("market", App.channelName);
		showLoading(false);
		requestApiWithCode(App.apiHost + "/setting/logoffSendsms",
				"【设置】注销账号短信验证_第三步_发送短信验证码", params, 8);
	}

}
