/*
 * Lets a signed-in user change their password. Two text watchers copy each field's text into
 * oldPwdInput and newPwdInput, and show the clickable finishOkButton in place of finishButton only
 * while both lengths pass their checks. Tapping finishOkButton calls submitPasswordChange. It
 * first compares the typed old password with the one decrypted from cipherPrefs, and only on a
 * match posts both passwords as MD5 hashes to the changePassword endpoint. On success the newly
 * typed password is encrypted back into cipherPrefs and the activity closes; the eye icons switch
 * each field between masked and plain text.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.loginandregister.ForgetPwdUernameActivity;
import com.prisavan.model.Md5Utils;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView clearOldPwdIcon;
    private EditText oldPwdEditText;
    private ImageView clearNewPwdIcon;
    private EditText newPwdEditText;
    private ImageView showOldPwdIcon;
    private ImageView showNewPwdIcon;
    private ImageView closeOldPwdIcon;
    private ImageView closeNewPwdIcon;
    private TextView forgetPwdText;
    /**
     * Both flags start false, so finishButton stays the visible one until each watcher has run
     * with an acceptable length.
     */
    private boolean oldPwdValid = false;
    private boolean newPwdValid = false;
    /**
     * Hold the latest text of each field, copied in afterTextChanged; submitPasswordChange reads
     * these rather than the EditTexts themselves.
     */
    private String oldPwdInput = "";
    private String newPwdInput = "";
    private TextView finishButton;
    private TextView finishOkButton;
    /**
     * Set in onCreate only when the launching intent carries a non-empty phoneNumber extra,
     * otherwise it stays null.
     */
    private String phoneNumber;
    /**
     * Created in onCreate before initViews, so it exists before any click can reach
     * submitPasswordChange.
     */
    private CipherSharedPreferences cipherPrefs;

    /**
     * 监听旧密码输入
     */
    TextWatcher oldPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // editStart is the field's current length, the same value as s.length() here; typing
            // the sixth character makes it 6 and sets oldPwdValid.
            int editStart = oldPwdEditText.getText().length();
            oldPwdInput = s.toString();
            if (s.length() > 0) {
                clearOldPwdIcon.setVisibility(View.VISIBLE);
            } else {
                clearOldPwdIcon.setVisibility(View.GONE);
            }

            // Only a lower bound applies to the old password, so a 20-character old password still
            // counts as valid.
            if (editStart >= 6) {
                oldPwdValid = true;
            } else {
                oldPwdValid = false;
            }

            // Both watchers repeat this check because a change in either field can flip the
            // combined state; exactly one of the two finish buttons is visible at a time.
            if (oldPwdValid && newPwdValid) {
                finishOkButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            } else {
                finishButton.setVisibility(View.VISIBLE);
                finishOkButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 监听新密码输入
     */
    TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int editStart = newPwdEditText.getText().length();
            newPwdInput = s.toString();
            if (s.length() > 0) {
                clearNewPwdIcon.setVisibility(View.VISIBLE);
            } else {
                clearNewPwdIcon.setVisibility(View.GONE);
            }

            // The new password must be 6 to 16 characters inclusive; a length of 5 or 17 clears
            // newPwdValid and hides finishOkButton.
            if (editStart >= 6 && editStart <= 16) {
                newPwdValid = true;
            } else {
                newPwdValid = false;
            }

            if (oldPwdValid && newPwdValid) {
                finishOkButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            } else {
                finishButton.setVisibility(View.VISIBLE);
                finishOkButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 校验原密码并提交修改密码请求
     */
    private void submitPasswordChange() {
        // Stays empty if no password is stored or decryption throws, so any typed old password of
        // six or more characters differs from it and the method stops before any request.
        String oldPwd = "";
        String oldPwdTemp = cipherPrefs.getString("account_pwd", "");
        if (!TextUtils.isEmpty(oldPwdTemp)) {
            try {
                oldPwd = CryptoUtils.decrypt(oldPwdTemp, "YOUR_CIPHER_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The old password is checked locally against the stored copy; on a mismatch a toast is
        // shown and no network request is sent.
        if (!oldPwd.equals(oldPwdInput)) {
            ToastUtils.makeText(this, "原密码错误，请重新输入", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The session id and user id from the loaded account identify the user to the server.
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        // Both passwords are sent as MD5 hashes rather than as typed text.
        params.put("pwd", Md5Utils.md5(oldPwdInput));
        params.put("newPwd", Md5Utils.md5(newPwdInput));
        params.put("type", "1");
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // The loading dialog shown here is dismissed in both the success and the error listener.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/setting/changePassword",
                "【设置】修改密码", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when errcode is absent, so such a response takes
                            // the success branch.
                            int errCode = jsonObject.optInt("errcode");
                            String errMag = jsonObject.optString("errmsg");
                            if (errCode == 0) {
                                ToastUtils.makeText(ModifyPassWordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                                CipherSharedPreferences.CipherEditor editor = cipherPrefs.edit();
                                // Stores the new password under the same key used for decryption
                                // above, so the next change is compared against it.
                                editor.putString("account_pwd", CryptoUtils.encrypt(newPwdInput, "YOUR_CIPHER_KEY"));
                                editor.apply();
                                // Closes every open instance of this activity through App.
                                App.finishActivitiesByClass(ModifyPassWordActivity.class);
                            } else {
                                // Shows the server's errmsg text as received, and the stored
                                // password is left unchanged.
                                ToastUtils.makeText(ModifyPassWordActivity.this, errMag, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the dialog is already dismissed, so
                            // the screen stays usable.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }
                }
        );
    }

    private void initViews() {
        oldPwdEditText = (EditText) findViewById(R.id.enter_used_pwd_et);
        newPwdEditText = (EditText) findViewById(R.id.enter_new_pwd_et);
        clearOldPwdIcon = (ImageView) findViewById(R.id.clear_used_pwd_iv);
        clearOldPwdIcon.setOnClickListener(this);
        clearNewPwdIcon = (ImageView) findViewById(R.id.clear_new_pwd_iv);
        clearNewPwdIcon.setOnClickListener(this);
        showOldPwdIcon = (ImageView) findViewById(R.id.show_used_pwd_iv);
        showOldPwdIcon.setOnClickListener(this);
        showNewPwdIcon = (ImageView) findViewById(R.id.show_new_pwd_iv);
        showNewPwdIcon.setOnClickListener(this);

        closeOldPwdIcon = (ImageView) findViewById(R.id.close_used_pwd_iv);
        closeOldPwdIcon.setOnClickListener(this);
        closeNewPwdIcon = (ImageView) findViewById(R.id.close_new_pwd_iv);
        closeNewPwdIcon.setOnClickListener(this);

        forgetPwdText = (TextView) findViewById(R.id.forgetpwd_tv);
        forgetPwdText.setOnClickListener(this);
        finishButton = (TextView) findViewById(R.id.finsh_btn);
        finishButton.setOnClickListener(this);
        finishOkButton = (TextView) findViewById(R.id.finsh_ok_btn);
        finishOkButton.setOnClickListener(this);
        oldPwdEditText.addTextChangedListener(oldPwdWatcher);
        newPwdEditText.addTextChangedListener(newPwdWatcher);
        // Both fields start masked.
        oldPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_used_pwd_iv:
                oldPwdEditText.setText("");
                break;
            case R.id.clear_new_pwd_iv:
                newPwdEditText.setText("");
                break;
            case R.id.forgetpwd_tv:
                Intent intent = new Intent(this, ForgetPwdUernameActivity.class);
                // The number is forwarded only when it is non-empty and exactly 11 characters
                // long; otherwise the reset screen opens without it.
                if (!EmptyChecker.isEmpty2(phoneNumber) && phoneNumber.length() == 11) {
                    intent.putExtra("phoneNumber", phoneNumber);
                }
                startActivity(intent);
                break;
            // Only finishOkButton submits; finishButton is registered with this listener but has
            // no case, so a tap on it does nothing.
            case R.id.finsh_ok_btn:

                submitPasswordChange();
                break;
            // Despite its name, this icon masks the field again and swaps in the close icon, while
            // the close icons reveal plain text.
            case R.id.show_used_pwd_iv: {
                //隐藏
                showOldPwdIcon.setVisibility(View.GONE);
                closeOldPwdIcon.setVisibility(View.VISIBLE);
                oldPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // After the transformation changes, the cursor is put back at the end of the text.
                oldPwdEditText.setSelection(oldPwdEditText.length());
            }
            break;
            case R.id.show_new_pwd_iv: {
                //隐藏
                showNewPwdIcon.setVisibility(View.GONE);
                closeNewPwdIcon.setVisibility(View.VISIBLE);
                newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdEditText.setSelection(newPwdEditText.length());
            }
            break;
            case R.id.close_used_pwd_iv: {
                //显示
                showOldPwdIcon.setVisibility(View.VISIBLE);
                closeOldPwdIcon.setVisibility(View.GONE);
                // HideReturnsTransformationMethod shows the characters as plain text.
                oldPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                oldPwdEditText.setSelection(oldPwdEditText.length());
            }
            break;
            case R.id.close_new_pwd_iv: {
                //显示
                showNewPwdIcon.setVisibility(View.VISIBLE);
                closeNewPwdIcon.setVisibility(View.GONE);

                newPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEditText.setSelection(newPwdEditText.length());
            }
            break;
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pass_word_activity_layout);
        cipherPrefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        if (!EmptyChecker.isEmpty2(getIntent().getStringExtra("phoneNumber"))) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        initViews();
    }
}
