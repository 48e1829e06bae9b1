/*
 * Shows the pre-exam escort explanation, with a back button and an entry button. The entry button
 * opens BuyPreexamEscortActivity for the course passed in, first calling
 * ExamUtilsHolder.ExamUtils.reset() when the escort option is checked.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

/**
 * 显示预考护航说明界面
 */
public class PreexamEscortActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;//返回
    private RadioButton escortRb;//选中预考护航
    private TextView enterTv;//进入题库

    /**
     * 注册视图
     */
    private void initViews() {
        backIv = (ImageView) findViewById(R.id.gobcak2_iv);
        backIv.setOnClickListener(this);
        escortRb = (RadioButton) findViewById(R.id.pre_exam_escort_rb);
        enterTv = (TextView) findViewById(R.id.enter_the_question_tv);
        enterTv.setOnClickListener(this);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Falls back to a fixed status bar colour when the light style cannot be applied.
        if (!LoginUtils.applyStatusBarStyle(this, true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak2_iv:
                finish();
                break;
            case R.id.enter_the_question_tv:
                // The reset runs only when the option is checked; the next page opens either way.
                if (escortRb.isChecked()) {
                    ExamUtilsHolder.ExamUtils.reset();
                }
                Intent intent = new Intent(PreexamEscortActivity.this, BuyPreexamEscortActivity.class);
                // Forwards the courseId extra this page was started with.
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pre_exam_escort_layout);
        initViews();
    }
}
