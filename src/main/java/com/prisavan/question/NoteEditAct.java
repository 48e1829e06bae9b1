/*
 * Lets the user edit a note capped at 1000 characters and posts it to the savenote endpoint.
 * onCreate reads the unit, course, type, question ID and any existing content from the intent
 * before building the views, so the editor opens pre-filled with the cursor at the end. The text
 * watcher updates the counter and cuts off any overflow. The commit button hides the keyboard,
 * trims the text and sends the request with code 0. On success with that code, a confirmation
 * dialog returns the trimmed content as a RESULT_OK extra and closes the screen.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑笔记页面
 *
 */
public class NoteEditAct extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText contentEdit;
    private TextView countText;
    /**
     * Guards onTextChanged against re-entry, since its own setText call fires the watcher again.
     */
    private boolean isUpdatingText = false;
    private String unitId, courseId, type, qid, oldContent;


    /**
     * 提交笔记
     *
     * @param content 笔记内容
     */
    private void saveNote(String content) {
        // When the intent has no course ID, the app's first course is used.
        if (courseId == null) {
            courseId = App.getInstance().firstCourse.getId();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("unitid", unitId);
        map.put("courseId", courseId);
        map.put("content", content);
        map.put("type", type);
        map.put("qid", qid);
        // Request code 0 is the value onJsonSuccess checks before showing the confirmation.
        requestApiWithCode(App.apiHost + "/study/savenote", "【考试与课程】保存笔记", map, 0);
    }


    /**
     * 从上个界面传来的数据
     */
    private void InitIntentData() {
        unitId = getIntent().getStringExtra("unitid");
        courseId = getIntent().getStringExtra("courseId");
        type = getIntent().getStringExtra("type");
        // The question ID is read under the key "Qid", with an upper-case Q, unlike the other
        // keys.
        qid = getIntent().getStringExtra("Qid");
        oldContent = getIntent().getStringExtra("content");

    }

    /**
     * 初始一些基本信息 界面 最大输入字数
     */
    private void initViews() {
        setContentView(R.layout.activity_note_edit);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        findViewById(R.id.id_commit).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);

        countText = (TextView) findViewById(R.id.text_text_count);
        // The counter starts at zero whatever the pre-filled content; onTextChanged updates it on
        // the first edit.
        countText.setText(String.format(getString(R.string.limit_input), 0, 1000) + "字");

        // 初始化笔记内容编辑框
        contentEdit = (EditText) findViewById(R.id.edit_text);
        contentEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));

        // 笔记内容如果不为空，则显示之
        if (!TextUtils.isEmpty(oldContent)) {
            contentEdit.setText(oldContent);

        }

        if (!TextUtils.isEmpty(oldContent)) {
            // 笔记内容不为空时将光标定位到最后面
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // 监听笔记内容编辑文本内容变化
        contentEdit.addTextChangedListener(this);

    }

    /**
     * Keeps the trimmed text that was sent, so the success dialog returns exactly that text.
     */
    private String contentText;

    /**
     * 提交数据
     */
    private void submitNote() {
        InputMethodHelper.hideKeyboard(activityContext);
        contentText = contentEdit.getText().toString().trim();
        saveNote(contentText);
    }


    /**
     * 接口成功回调的方法
     *
     * @param result      接口返回的内容
     * @param requestCode 请求标识
     */
    @Override
    protected void onJsonSuccess(JSONObject result, int requestCode) {
        super.onJsonSuccess(result, requestCode);
        final int reqCode = requestCode;
        if (reqCode == 0) {
            // The dialog is posted to the UI thread, since this callback is not guaranteed to run
            // on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog("保存成功", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View v) {
                            setResult(RESULT_OK, new Intent().putExtra("content", contentText));
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_commit:
                // 保存笔记内容
                submitNote();
                break;
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.title_bar_menu_btn:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a view has focus, because its window token is
                // needed.
                if (imm.isActive() && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(NoteEditAct.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitIntentData();
        initViews();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks or messages on uiHandler so none run after the activity is
        // destroyed.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int
            count) {
        // For 1005 characters, the counter shows 1000 of 1000 and the text is replaced by its
        // first 1000 characters; the nested callback from that setText returns here at once.
        if (isUpdatingText) {
            return;
        }
        isUpdatingText = true;

        if (s.length() <= 1000) {
            countText.setText(String.format(getString(R.string.limit_input), s.length(), 1000));
        } else {
            countText.setText(String.format(getString(R.string.limit_input), 1000, 1000));
            contentEdit.setText(s.toString().substring(0, 1000));

        }
        isUpdatingText = false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
