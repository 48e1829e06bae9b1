/*
 * Last step of password recovery. The user enters a new password, can toggle masking, and submits
 * it with the infoid from the previous screen. The text watcher keeps password current and swaps
 * the finish views. onClick enforces a six-character minimum before resetPassword sends the MD5 of
 * the password to /findPwd/resetpwd. After success and confirmation it opens
 * PassWordLoginActivity, stores the login flags as false and closes all activities.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.model.Md5Utils;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//设置新密码页
public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputPwdEt;
    private TextView passwordmessage;
    private TextView finshOnBtn;
    private TextView finshOffBtn;
    /**
     * showpwd and closepwd are two icons for one toggle, and tapping either leaves exactly one of
     * them visible.
     */
    private ImageView clearpwd, showpwd, closepwd;
    public String password;
    /**
     * Taken from the launching intent, it is the value sent with the new password to identify the
     * account.
     */
    public String infoid;


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    private void initViews() {
        showpwd = (ImageView) findViewById(R.id.showpwd_iv);
        closepwd = (ImageView) findViewById(R.id.closepwd_iv);
        inputPwdEt = (EditText) findViewById(R.id.enterpwd_et);
        passwordmessage = (TextView) findViewById(R.id.pwdmessage_tv);
        finshOnBtn = (TextView) findViewById(R.id.finsh_on_btn);
        finshOffBtn = (TextView) findViewById(R.id.finsh_off_btn);
        clearpwd = (ImageView) findViewById(R.id.clearpwd_iv);
        // The field starts masked.
        inputPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputPwdEt.addTextChangedListener(Watcher);
        finshOnBtn.setOnClickListener(this);
        closepwd.setOnClickListener(this);
        showpwd.setOnClickListener(this);
        clearpwd.setOnClickListener(this);

    }

    // 监听输入内容的
    TextWatcher Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text offers the finish button, and length is checked only on tap.
            if (s.length() > 0) {
                clearpwd.setVisibility(View.VISIBLE);
                finshOffBtn.setVisibility(View.GONE);
                finshOnBtn.setVisibility(View.VISIBLE);
            } else {
                finshOffBtn.setVisibility(View.VISIBLE);
                finshOnBtn.setVisibility(View.GONE);
                clearpwd.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // password is null until the first edit.
            password = inputPwdEt.getText().toString();
        }
    };

    public void resetPassword() {
        HashMap<String, String> val = new HashMap<>();
        val.put("infoid", infoid);
        val.put("type", "1");
        // The plain password is not put in the request, only its MD5 from Md5Utils.
        val.put("newpwd", Md5Utils.md5(password));
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/findPwd/resetpwd",
                "【登录_注册】自助找回密码步骤4重置密码", val,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("errcode");
                        if (code == 0) {
                            // Nothing changes until the user confirms the dialog. Then the login
                            // screen is started, login_state and weixinlogin are stored as false,
                            // and App.finishAllActivities is called.
                            showConfirmDialog("密码修改成功，请重新登录~", (dialog, which) -> {
                                Intent intent = new Intent(this, PassWordLoginActivity.class);
                                intent.putExtra("infoid", infoid);
                                startActivity(intent);

                                CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE).edit();
                                editor.putBoolean("login_state", false);
                                editor.putBoolean("weixinlogin", false);
                                editor.apply();
                                App.finishAllActivities();
                            });
                        } else {
                            // Any nonzero errcode is reported with the generic network-error
                            // toast.
                            toastResource(R.string.network_error);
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
            case R.id.finsh_on_btn://完成
                // Minimum length is 6: five characters show the format message, six or more call
                // resetPassword.
                if (password.length() < 6) {
                    passwordmessage.setTextColor(getResources().getColor(R.color.gd12513));
                    passwordmessage.setText("密码格式有误，请重新输入~");
                    passwordmessage.setVisibility(View.VISIBLE);
                } else {//如果密码是正确的格式
                    resetPassword();
                }
                break;
            case R.id.clearpwd_iv://清除密码
                inputPwdEt.setText("");
                clearpwd.setVisibility(View.GONE);
                break;
            // showpwd_iv is visible while the text is shown, so tapping it masks the text and
            // swaps to closepwd_iv.
            case R.id.showpwd_iv://隐藏密码
                closepwd.setVisibility(View.VISIBLE);
                showpwd.setVisibility(View.GONE);

                inputPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the transformation is swapped.
                inputPwdEt.setSelection(inputPwdEt.length());
                break;
            // The reverse of the case above: it reveals the text and swaps back to showpwd_iv.
            case R.id.closepwd_iv: //显示密码
                showpwd.setVisibility(View.VISIBLE);
                closepwd.setVisibility(View.GONE);
                inputPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                inputPwdEt.setSelection(inputPwdEt.length());
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // infoid is read from the intent before the layout is set, and nothing here checks it
        // before resetPassword uses it.
        infoid = intent.getStringExtra("infoid");
        intent.getStringExtra("usernmae");
        setContentView(R.layout.com_set_newpwd_layout);
        initViews();
    }
}
