/*
 * Collects complaint text for an order and posts it to the complaint endpoint. The order comes
 * from JSON in the "questions" extra, which onCreate turns into question. A text watcher keeps the
 * submit button enabled only above five characters, and an input filter caps the text at
 * maxLength. On errcode 0, a success dialog is shown for 800 ms. The activity then returns result
 * code 1 with the content and time, and goes back.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.MyQuestions;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.StatusBarUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed in onCreate from the "questions" extra. submitComplaint reads its order id, so the
     * extra must hold a serialized ListBean.
     */
    private MyQuestions.ListBean question;
    private EditText editComplain;

    //最大输入字符
    int maxLength = 500;

    // 可输入字数
    int remainingCount = maxLength;

    /**
     * 提交投诉
     */
    private void submitComplaint(final String appraiseContent) {
        // Only errcode 0 leads to the success dialog. Other codes and unparsable bodies end
        // silently, and a request error logs a warning and shows the generic error toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderid", question.getOrderid());
        params.put("content", appraiseContent);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/study/addcomplaint"
                , "【新官网学习中心】投诉", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode") == 0) {
                    showSuccessDialog(appraiseContent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            AppLogger.logWarn("提问——评价", error.getMessage());
            toastResource(R.string.unknown_error);
        });
    }

    private void showSuccessDialog(String content) {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);//背景透明
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//去除内边距
            WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;  // 高度
            dialogWindow.setAttributes(params);
        }
        dialog.setContentView(LayoutInflater.from(activityContext).inflate(R.layout.layout_toast_question, null));
        dialog.show();

        // After 800 ms the dialog closes and the result is set before onBackPressed, so the caller
        // receives the submitted content and timestamp with result code 1.
        uiHandler.postDelayed(() -> {
            dialog.dismiss();
            setResult(1, getIntent().putExtra("complainContent", content)
                    .putExtra("complainTime", DateStringUtils.currentDateTime()));
            onBackPressed();
        }, 800L);
    }

    private void showToast(String text) {
        // Empty text is ignored. Posting through uiHandler lets this be called off the main
        // thread.
        if (!TextUtils.isEmpty(text)) {
            uiHandler.post(() -> ToastUtils.makeText(activityContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    private void initViews() {
        View submit = findViewById(R.id.submit_assess);
        submit.setOnClickListener(this);
        editComplain = findViewById(R.id.edit_complain);

        //限制输入字符
        editComplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editComplain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                remainingCount = maxLength - editComplain.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remainingCount = maxLength - editComplain.getText().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                remainingCount = maxLength - editComplain.getText().length();
                // Because the filter stops input at maxLength, this reaches 0 only at exactly 500
                // characters, and every further edit at that length repeats the toast.
                if (remainingCount <= 0) {
                    showToast("最多只能输入500字");
                }
                // Submit is enabled from six characters upward: a 5-character text leaves it
                // unselected and unclickable.
                if (editComplain.getText().length() > 5) {
                    submit.setSelected(true);
                    submit.setClickable(true);
                } else {
                    submit.setSelected(false);
                    submit.setClickable(false);
                }
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving, including when leaving from the delayed success path.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_assess) {
            String content = editComplain.getText().toString();
            // Whitespace-only text counts as empty. The untrimmed text is sent, with each ASCII
            // '+' turned into a full-width '＋', and that changed text is what the result returns.
            if (TextUtils.isEmpty(content.trim())) {
                showToast("请输入投诉内容后重试~");
            } else {
                submitComplaint(content.replace("+", "＋"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        StatusBarUtils.setup(this);
        question = new Gson().fromJson(getIntent().getStringExtra("questions"), MyQuestions.ListBean.class);
        initViews();
    }
}
