/*
 * Starts changing the phone number bound to the account. As the user types, phoneWatcher formats
 * the number into 3-4-4 groups separated by spaces. When the text reaches 13 characters,
 * getShortTokenButton replaces getCodeButton; tapping it strips the spaces and, if at least 11
 * characters remain, calls requestRandom. That request fetches an SMS token, and sendSmsCode then
 * asks the server to text a code to the new number. On success GetSettingCodeActivity opens with
 * the number, token and returned code, and this screen finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTelPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private ImageView clearIcon;
    private TextView getCodeButton;
    private TextView modifyPhoneText;
    /**
     * Comes from the telphone extra; initViews needs it to be null, empty or at least 11
     * characters long, since substring(7, 11) throws on anything shorter.
     */
    private String oldPhone;
    /**
     * Set with spaces by afterTextChanged and replaced by the space-free number on the send tap,
     * which is the value sendSmsCode later receives.
     */
    private String newPhone;
    /**
     * Filled by requestRandom, then sent with the sendsms request and passed on to the next
     * screen.
     */
    private String sendSmsToken;
    private String randomCode;
    private TextView getShortTokenButton;
    private String verifyCode;
    private String errorMsg;

    TextWatcher phoneWatcher = new TextWatcher() {
        // Remembers the latest text from onTextChanged so that afterTextChanged can check its
        // length.
        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.currentText = s;
            // An empty field hides the clear icon and skips formatting.
            if (s == null || s.length() == 0) {
                clearIcon.setVisibility(View.GONE);
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Rebuilds the text, dropping every space except those at indices 3 and 8, and inserts
            // a space before any character that would land at index 3 or 8; typing 13812345678
            // yields 138 1234 5678.
            for (int i = 0; i < s.length(); i++) {
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // The field is rewritten only when formatting changed it; setText re-enters this
            // watcher, and that second pass finds the text unchanged, which ends the recursion.
            if (!sb.toString().equals(s.toString())) {
                // Places the cursor one past the edit position, one further when a typed character
                // meets a separator, or one back on a deletion; typing the fourth digit at start 3
                // in 138 gives 138 1 with a space at index 3 and before 0, so the cursor moves to
                // 5.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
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

                phoneEditText.setText(sb.toString());
                // Clamped so that the selection never goes past the new text length.
                phoneEditText.setSelection(Math.min(index, sb.length()));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 13 is the length of a full 11-digit number with its two spaces.
            if (currentText.length() == 13) {
                getCodeButton.setVisibility(View.GONE);
                getShortTokenButton.setVisibility(View.VISIBLE);
            } else {
                getCodeButton.setVisibility(View.VISIBLE);
                getShortTokenButton.setVisibility(View.GONE);
            }
            // Only shows the icon; hiding it for empty text is done in onTextChanged.
            if (currentText.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            }

            newPhone = phoneEditText.getText().toString();
        }
    };

    /**
     * 获取发送短信所需的random和token
     */
    private void requestRandom() {

        // 获取验证码token和RandomCode
        HashMap<String, String> params = new HashMap<>();

        params.put("ip", NetworkUtils.getIpAddress());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/setting/getRandom",
                "【设置】修改或绑定手机号验证_第一步_获取random", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when errcode is missing, which lands in
                            // the catch and is only logged.
                            int errCode = jsonObject.getInt("errcode");
                            if (errCode == 0) {
                                randomCode = jsonObject.optString("random");
                                sendSmsToken = jsonObject.optString("sendsms_token");
                                // The SMS step starts only when a non-empty token came back;
                                // otherwise nothing further happens and no message is shown.
                                if (!TextUtils.isEmpty(sendSmsToken)) {
                                    sendSmsCode(newPhone);
                                }

                            } else {
                                // Any non-zero errcode shows this same fixed message instead of
                                // the server's errmsg.
                                ToastUtils.makeText(activityContext, "该账号已经绑定其他账号，请先解绑", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No loading dialog was shown for this request, so none needs dismissing.
                        toastResource(R.string.network_error);
                    }
                });
    }

    private void initViews() {
        phoneEditText = (EditText) this.findViewById(R.id.telphone_num_et);
        clearIcon = (ImageView) this.findViewById(R.id.clear_iv);
        getCodeButton = (TextView) this.findViewById(R.id.getcode_btn);
        getShortTokenButton = (TextView) this.findViewById(R.id.getshortokenter_btn);
        modifyPhoneText = (TextView) this.findViewById(R.id.modify_telphone_num_tv);
        phoneEditText.addTextChangedListener(phoneWatcher);
        clearIcon.setOnClickListener(this);
        getShortTokenButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(oldPhone)) {
            // Shows the old number in 3-4-4 groups, the same layout the watcher gives the new one.
            modifyPhoneText.setText(oldPhone.substring(0, 3) + " " + oldPhone.substring(3, 7) + " " + oldPhone.substring(7, 11));
        }

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv:
                // Clearing the text also runs onTextChanged, which hides the icon as well.
                phoneEditText.setText("");
                clearIcon.setVisibility(View.GONE);
                break;
            case R.id.getshortokenter_btn:
                newPhone = phoneEditText.getText().toString().replace(" ", "");
                // Counts characters after removing spaces, so an 11-digit number passes, and so
                // does longer input.
                if(newPhone.length() >= 11) {
                    requestRandom();
                } else {
                    ToastUtils.makeText(activityContext, "请输入11位有效手机号", Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_telphone_num_activity_layout);
        oldPhone = getIntent().getStringExtra("telphone");
        initViews();
    }


    /**
     * 发送验证码
     *
     * @param phone 接收验证码的手机号
     */
    private void sendSmsCode(final String phone) {
        HashMap<String, String> params = new HashMap<>();

        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // The token from requestRandom must accompany this request and is handed on to
        // GetSettingCodeActivity.
        params.put("sendsms_token", sendSmsToken);
        params.put("mobile", phone);
        params.put("market", App.channelName);

        showLoading(false);
        // 获取验证码
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/setting/sendsms",
                "【设置】修改或绑定手机号验证_第三步_发送短信验证码", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errCode = jsonObject.getInt("errcode");
                            errorMsg = jsonObject.optString("errmsg");
                            if (errCode == 0) {
                                // The code returned by the server goes to the next screen as the
                                // code extra, along with actionType checksms.
                                verifyCode = jsonObject.optString("code");
                                Intent intent = new Intent(ModifyTelPhoneNumActivity.this, GetSettingCodeActivity.class);
                                intent.putExtra("telphone", phone);
                                intent.putExtra("sendsms_token", sendSmsToken);
                                intent.putExtra("code", verifyCode);
                                intent.putExtra("actionType", "checksms");
                                startActivity(intent);
                                ToastUtils.makeText(activityContext, "验证码已发送，请注意查收~", Toast.LENGTH_LONG).show();
                                // This screen finishes after starting the next one, so going back
                                // skips it.
                                finish();
                            } else {
                                // Adds a line break after each full-width comma so long server
                                // messages wrap.
                                ToastUtils.makeText(activityContext, errorMsg.replace("，", "，\n"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the dialog is closed, and no message is shown on a network failure.
                        dismissLoadingDialog();
                    }
                });
    }


}
