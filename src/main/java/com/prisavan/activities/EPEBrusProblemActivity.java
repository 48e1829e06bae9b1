/*
 * Hosts a question-practice screen whose exit path depends on the shared study mode and the paper
 * type. A back press leads to a submit confirmation when paperType is "46" and to a keep-record
 * prompt otherwise; in analysis mode both paths simply finish. The submit button opens an
 * unanswered-questions dialog whose buttons go through the same back-press routing. A full-screen
 * tip dialog is shown when the screen is created.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.bean.TestPaperNew;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;

public class EPEBrusProblemActivity extends BaseActivity implements View.OnClickListener {
    public enum StudyMode {
        EnumStudyMode_Practice,
        EnumStudyMode_Exam,
        EnumStudyMode_Analysis,
    }
    private TextView errorCorrectionView;
    private TextView submitView;
    private boolean submitting = false;
    public boolean submitConfirmed;
    private boolean showTipOnStart = true;
    public String paperType;
    /**
     * Static, so the mode is shared by every instance and outlives this screen; the value set
     * before launch decides how both exit prompts behave.
     */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

    /**
     * In analysis mode there is nothing to submit, so the screen finishes at once. Otherwise
     * cancelling dismisses the loading dialog and confirming sets submitConfirmed to true.
     */
    private void confirmSubmit() {
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
        } else {
            showDialogWithOptions(getString(R.string.app_alert), "确认交卷？", "取消", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int selectIndex, View popw) {
                    dismissLoadingDialog();
                }
            }, "确定", new ButtonDialog.ButtonClickCallback() {

                @Override
                public void onClick(int selectIndex, View popw) {
                    submitConfirmed = true;
                }
            }, true);
        }
    }

    private void initViews() {
        errorCorrectionView = (TextView) findViewById(R.id.error_correction_tv);
        errorCorrectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EPEBrusProblemActivity.this, ErrorCrrectionActivity.class);
                startActivity(intent);
            }
        });
        ViewPager answer_vp = (ViewPager) findViewById(R.id.answer_vp);
        submitView = (TextView) findViewById(R.id.submit_finsh_tv);
        submitView.setOnClickListener(this);
    }

    /**
     * 刷题提示
     */
    private void showBrushTipDialog() {
        // The dialog ignores back presses and outside taps, so only its two buttons, which both
        // just dismiss it, can close it.
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(EPEBrusProblemActivity.this).inflate(R.layout.com_brush_problem_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog window is sized to the whole display.
        p.height = d.getHeight();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);

        dialogView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 未作答题目提醒
     */
    private void showUnfinishedDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(EPEBrusProblemActivity.this)
                .inflate(R.layout.act_evaluate_dialog, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sized to 77% of the display width and 48% of its height, truncated: on a 1080 by 1920
        // display that is 831 by 921 pixels.
        p.height = (int) (d.getHeight() * 0.48);
        p.width = (int) (d.getWidth() * 0.77);
        dialogWindow.setAttributes(p);
        TextView btn_cancel = (TextView) dialogView.findViewById(R.id.sevaluate_leave);
        TextView btn_confirm = (TextView) dialogView.findViewById(R.id.evaluate_evaluate);
        TextView dialog_title = (TextView) dialogView.findViewById(R.id.title_tv);
        TextView dialog_content = (TextView) dialogView.findViewById(R.id.content_tv);
        btn_cancel.setText("取消");
        btn_confirm.setText("确认");
        dialog_title.setText("是否提交?");
        dialog_content.setText("检测到您还有未达题目，确认提交？");
        // Both buttons run the back-press routing before dismissing, so cancel and confirm lead to
        // the same prompt.
        dialogView.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                dialog.dismiss();

            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }


    /**
     * Outside analysis mode this shows a two-option prompt through showDialogWithOptions; in
     * analysis mode the screen finishes without asking.
     */
    public void askKeepRecordAndExit() {
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {      // 解析模式
            finish();
        } else {
            showDialogWithOptions(getString(R.string.app_alert), "将此次做题记录保留", "保留", new ButtonDialog.ButtonClickCallback() {

                @Override
                public void onClick(int selectIndex, View popw) {
                }
            }, "不保留", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int selectIndex, View popw) {
                }
            }, true);
        }
    }
    /**
     * TextUtils.equals returns false when paperType is null, so an unset type goes to the
     * keep-record prompt.
     */
    @Override
    public void onBackPressed() {
        // paperType 为 46 时确认交卷
        if (TextUtils.equals("46", paperType)) {
            confirmSubmit();
        } else {
            askKeepRecordAndExit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_finsh_tv){
            // The dialog is offered only while no submission is in progress.
            if (!submitting) {
                showUnfinishedDialog();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_epe_brush_problem_layout);
        TestPaperNew currentSelectedTestPaper = new TestPaperNew();
        initViews();
        initData();

        // showTipOnStart starts true in each new instance, so the tip appears once per creation,
        // including when the activity is recreated, as on rotation.
        if (showTipOnStart) {
            showBrushTipDialog();
            showTipOnStart = false;
        }
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on uiHandler, so nothing posted
        // earlier runs after the screen is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
