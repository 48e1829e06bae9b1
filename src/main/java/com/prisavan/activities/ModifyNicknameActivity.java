/*
 * Edits the user's nickname. The field is prefilled with at most the first 12 characters of the
 * stored nickname. A TextWatcher enables the confirm button only while the trimmed text is
 * non-blank, and confirming sends the text to updateNickName under request code 1792. When
 * onJsonSuccess gets that reply, it sets the nickname on the account from App.loadAccount and
 * finishes. pendingNickname records the submitted text, and both back paths set RESULT_OK only
 * while it is still empty.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

//修改昵称
public class ModifyNicknameActivity extends BaseActivity {
    private EditText nicknameEdit, clientIdEdit;
    private TextView confirmText, titleText;
    private ImageView clearButton, backButton;
    /**
     * Stays "" until submitNickname runs, and is read by both back handlers and by onJsonSuccess.
     */
    private String pendingNickname = "";
    private String pageTitle;

    TextWatcher nicknameWatcher = new TextWatcher() {
        private CharSequence text;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Keeps the latest text so afterTextChanged can decide whether the clear button shows.
            text = s;
        }

        @SuppressLint("ResourceAsColor")
        public void afterTextChanged(Editable s) {
            if (text.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            int len = text.length();
            // The check uses trimmed text, so "   " shows the clear button but keeps confirm grey
            // with no listener.
            if ("".equals(nicknameEdit.getText().toString().trim())) {
                confirmText.setOnClickListener(null);
                confirmText.setTextColor(ContextCompat.getColor(activityContext, R.color.gcccccc));
            } else {
                confirmText.setTextColor(ContextCompat.getColor(activityContext, R.color.theme_bar_other_title_text));
                // The untrimmed text is submitted.
                confirmText.setOnClickListener(view -> submitNickname(nicknameEdit.getText().toString()));
            }
        }
    };

    /**
     * 将昵称提交到服务器
     */
    private void submitNickname(String text) {
        if (TextUtils.isEmpty(text)) {
            AppLogger.logError(logTag, "数据错误：text为空---------");
            showMessageDialog("昵称为空，该怎么称呼您呢？");
            return;
        }
        pendingNickname = text;
        HashMap<String, String> map = new HashMap<>();
        // Session and uid come from the stored account, since this page keeps no Account field.
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("nickName", text);
        showLoading(false);
        requestApiWithCode(App.apiHost + "/userInfo/updateNickName",
                "【个人资料】修改昵称",
                map,
                1792);
    }

    private void initViews() {

        confirmText = findViewById(R.id.confirm_tv);
        titleText = findViewById(R.id.title_tv);
        backButton = findViewById(R.id.gobcak_iv);
        // Same rule as onBackPressed: RESULT_OK is set only if nothing has been submitted.
        backButton.setOnClickListener(view -> {
            if ("".equals(pendingNickname)) { //未提交昵称时返回
                setResult(Activity.RESULT_OK);
            }
            finish();
        });

        clientIdEdit = findViewById(R.id.show_getuiClientid);
        nicknameEdit = findViewById(R.id.enternickname_et);
        // Longer nicknames are cut to 12 characters with the cursor at the end. A 15-character
        // name becomes its first 12, with selection 12. The watcher is attached after this
        // setText, so the clear button is shown explicitly below.
        if (!EmptyChecker.isEmpty2(App.loadAccount(activityContext).getNickname())) {
            nicknameEdit.setText(App.loadAccount(activityContext).getNickname().substring(0,
                    App.loadAccount(activityContext).getNickname().length() > 12 ? 12 : App.loadAccount(activityContext).getNickname().length()));
            nicknameEdit.setSelection(App.loadAccount(activityContext).getNickname().length() > 12 ? 12 : App.loadAccount(activityContext).getNickname().length());
        }

        clearButton = findViewById(R.id.clearnickname_iv);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        //设置昵称 文本输入框的长度
        nicknameEdit.setFilters(DisplayUtils.getChineseEnglishNameFilters(activityContext));
        clearButton.setOnClickListener(view -> {
            nicknameEdit.setText("");
            clearButton.setVisibility(View.GONE);
        });

        if (!"".equals(nicknameEdit.getText().toString().trim())) {
            clearButton.setVisibility(View.VISIBLE);
        }

        // An optional title replaces the page heading. It also switches the success toast in
        // onJsonSuccess from the server errmsg to the title plus "成功".
        pageTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }
        clientIdEdit.setVisibility(View.GONE);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        //未提交昵称时返回
        if ("".equals(pendingNickname)) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_modify_nickname_layout);
        initViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        if (requestCode == 1792) {
            String errorText = json.optString("errmsg");
            // The nickname is set and the page finishes without reading errcode. RESULT_OK is set
            // here only when a title was passed.
            App.loadAccount(activityContext).setNickname(pendingNickname);
            if (!TextUtils.isEmpty(pageTitle)) {
                setResult(Activity.RESULT_OK);
                ToastUtils.makeText(activityContext, pageTitle + "成功", Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeText(activityContext, errorText, Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            super.onJsonSuccess(json, requestCode);
        }
    }
}
