/*
 * First step of password recovery. The user types a phone number, the Next button becomes usable
 * at 11 characters, and a tap looks up the account via /findPwd/finduser. The infoid from that
 * lookup is passed straight to /findPwd/sendinfo. Only after the code is sent does
 * FindPasswordEnterCodeActivity open, with username and infoid. The text watcher keeps username in
 * step with the field and swaps the two Next views, so the visible one shows whether the input may
 * be submitted.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助找回密码页
 */
public class ForgetPwdUernameActivity extends BaseActivity implements View.OnClickListener {
    private EditText enterusername;
    private ImageView clearUsername;
    private TextView usernameMessage;
    /**
     * offNextBtn and onNextBtn are swapped in and out rather than enabled and disabled. Only
     * onNextBtn gets a click listener.
     */
    private TextView offNextBtn;
    private TextView onNextBtn;
    public String username;
    /**
     * Optional number from the launching intent, used only to prefill the field.
     */
    private String phoneNumber;



    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    private void initViews() {
        enterusername = (EditText) findViewById(R.id.enterusername_et);
        usernameMessage = (TextView) findViewById(R.id.usernamemessage_tv);
        onNextBtn = (TextView) findViewById(R.id.next_on_btn);
        offNextBtn = (TextView) findViewById(R.id.next_off_btn);
        clearUsername = (ImageView) findViewById(R.id.clearusername_iv);
        // The watcher is attached before the prefill below, so setText runs it and username is
        // filled from the prefilled number.
        enterusername.addTextChangedListener(Watcher);
        onNextBtn.setOnClickListener(this);
        clearUsername.setOnClickListener(this);
        enterusername.setFocusable(true);
        enterusername.setFocusableInTouchMode(true);
        enterusername.requestFocus();
        // A prefill is used only at exactly 11 characters. Any other length leaves the field
        // empty.
        if (!EmptyChecker.isEmpty2(phoneNumber)&&phoneNumber.length()==11){
            enterusername.setText(phoneNumber);
            offNextBtn.setVisibility(View.GONE);
            onNextBtn.setVisibility(View.VISIBLE);
        }
        InputMethodHelper.showKeyboard(this,enterusername);
    }

    // 监听输入内容
    TextWatcher Watcher = new TextWatcher() {
        // Holds the latest text from onTextChanged for use in afterTextChanged.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                clearUsername.setVisibility(View.VISIBLE);
            } else {
                clearUsername.setVisibility(View.GONE);
            }
            // Next is offered only when the trimmed text has 11 characters. At any other length an
            // earlier format message is hidden too.
            if (enterusername.getText().toString().trim().length() == 11) {
                offNextBtn.setVisibility(View.GONE);
                onNextBtn.setVisibility(View.VISIBLE);
            } else {
                offNextBtn.setVisibility(View.VISIBLE);
                onNextBtn.setVisibility(View.GONE);
                usernameMessage.setVisibility(View.GONE);
            }
            // username stays null until the first edit or prefill, and afterwards always mirrors
            // the field.
            username = enterusername.getText().toString();
        }
    };

    /**
     * Looks up username. On errcode 0 it chains straight into sendVerifyCode with the returned
     * infoid, otherwise the server's errmsg is shown as a toast.
     */
    public void findUser() {
        HashMap<String, String> val = new HashMap<>();
        val.put("username", username);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/findPwd/finduser",
                "【登录_注册】自助找回密码步骤_查找用户", val,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("errcode");
                        String msg = json.optString("errmsg");
                        if (code == 0) {
                            sendVerifyCode(json.optString("infoid"));
                        } else {
                            ToastUtils.makeText(activityContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearusername_iv:
                // Clearing runs the watcher, which hides Next again and sets username to an empty
                // string.
                enterusername.setText("");
                usernameMessage.setVisibility(View.GONE);
                clearUsername.setVisibility(View.GONE);
                break;
            case R.id.next_on_btn:
                // Only an 11-character username reaches the server. Any other length shows the
                // format message under the field.
                if (username.length() == 11) {//如果用户名，是正确的格式
                    findUser();
                } else {
                    usernameMessage.setTextColor(getResources().getColor(R.color.gd12513));
                    usernameMessage.setText("手机号格式错误，请重新输入~");
                    usernameMessage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_forget_pwd_layout);
        // phoneNumber is set only when EmptyChecker.isEmpty2 reports the extra as non-empty,
        // otherwise it stays null and initViews skips the prefill.
        if (!EmptyChecker.isEmpty2(getIntent().getStringExtra("phoneNumber"))){
            phoneNumber=getIntent().getStringExtra("phoneNumber");
        }
        initViews();
    }

    /**
     * Asks /findPwd/sendinfo to text a code for infoid. The next screen opens only after a
     * successful send, carrying the same username and infoid so it can show the number and check
     * or resend codes.
     */
    public void sendVerifyCode(String infoid) {
        HashMap<String, String> val = new HashMap<>();
        val.put("infoid", infoid);
        val.put("type", "mobile");
        val.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/findPwd/sendinfo",
                "【登录_注册】自助找回密码步骤2发送短信验证码", val,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        String errMsg = json.optString("errmsg");
                        int code1 = json.optInt("errcode");
                        if (code1 == 0) {
                            ToastUtils.makeText(activityContext, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                            Log.i("code123456", "verification code sent");
                            Intent intent = new Intent(ForgetPwdUernameActivity.this, FindPasswordEnterCodeActivity.class);
                            intent.putExtra("username", username);
                            intent.putExtra("infoid", infoid);
                            startActivity(intent);
                        } else {
                            // Server errors from this step appear in a dialog, whereas findUser
                            // shows them as a toast.
                            showMessageDialog(errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

}
