/*
 * Lets the user switch the exam period of a course after confirming they registered on the
 * official site. onCreate creates the choice dialog, binds views with time selection disabled,
 * resolves the course id and requests the period list (code 1). Clicks on the sign-in and time
 * rows open the shared dialog, taps record an index, and the close button applies it. Choosing the
 * first sign-in option unlocks time selection, and any other option locks it and shows the prompt.
 * The confirm button requests a change token (code 2) and opens ValidateCodeActivity with it; a
 * RESULT_OK from there is passed back before this screen finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.ExamDate;
import com.prisavan.utils.ChoiceDialog;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更换考期界面
 */
public class ChangeTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 考期标签
     */
    private TextView tagText;

    /**
     * 是否报名选择文本
     */
    private TextView choiceText;

    /**
     * 考试时间文本
     */
    private TextView timeText;

    /**
     * 报名提示文本
     */
    private TextView promptText;

    /**
     * 选择对话框
     */
    private ChoiceDialog choiceDialog;

    /**
     * 是否官网报名选项
     */
    private String[] signInChoices;

    /**
     * 考试时间选项
     */
    private String[] examTimeChoices;

    /**
     * 选择类别 1：是否官网报名；2：考期时间。
     */
    private int choiceType = 1;

    /**
     * 是否官网报名选择下标
     */
    private int selectedSignInIndex = -1;

    /**
     * 考试时间选择下标
     */
    private int selectedTimeIndex = -1;

    /**
     * 考期列表
     */
    private List<ExamDate> examDates;

    /**
     * 确认按钮
     */
    private Button sureButton;

    /**
     * From the intent, else the app's first course; sent as courseid in both requests.
     */
    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_time);
        // The dialog is made before initViews and before any click can call showChoiceDialog or
        // closeChoiceDialog.
        choiceDialog = new ChoiceDialog(this);
        initViews();
        requestExamPeriods();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: //验证码页面返回
                // Only a successful verification ends this screen; any other result leaves it
                // open.
                if (resultCode == RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutTime_act_change_time: //获取考试时间
                // 选择考试时间
                if (choiceType != 2)
                    choiceType = 2;
                // examTimeChoices is only filled after the period list arrives; until
                // enableTimeSelection runs, this row's listener is the one set in updateViewState,
                // not this case.
                showChoiceDialog("考试时间", examTimeChoices);
                break;
            case R.id.layoutSignIn_act_change_time: //获取是否报名
                // 选择是否官网报名
                if (choiceType != 1)
                    choiceType = 1;
                // Loaded on first use and reused; closeChoiceDialog indexes it with the selected
                // position.
                if (signInChoices == null)
                    signInChoices = getResources().getStringArray(R.array.sign_in_choice);
                showChoiceDialog("是否在官网报名", signInChoices);
                break;
            // The first sign-in option (index 0) is the only one accepted; -1, meaning no choice
            // yet, fails the check too and shows the message.
            case R.id.btnSure_act_change_time:
                // 确定
                if (selectedSignInIndex != 0) {
                    showMessageDialog("请到官网报名");
                    return;
                }
                if (selectedTimeIndex == -1) {
                    showMessageDialog("请选择考试时间");
                    return;
                }
                // selectedTimeIndex indexes examDates, which the period parser keeps aligned with
                // examTimeChoices.
                requestChangeToken(examDates.get(selectedTimeIndex).getKaoqi());
                break;
            case R.id.btnClose_layout_dialog_choice: //关闭选择对话框
                closeChoiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        TextView titleText = (TextView)findViewById(R.id.tvExam_act_change_time);


        tagText = (TextView)findViewById(R.id.tvTag_act_change_time);

        tagText.setSelected(true);

        choiceText = (TextView)findViewById(R.id.tvChoice_act_change_time);

        timeText = (TextView)findViewById(R.id.tvTime_act_change_time);

        promptText = (TextView)findViewById(R.id.tvPrompt_act_change_time);

        sureButton = (Button)findViewById(R.id.btnSure_act_change_time);

        sureButton.setOnClickListener(this);
        findViewById(R.id.layoutSignIn_act_change_time).setOnClickListener(this);
        updateViewState(false);
        courseId = getIntent().getStringExtra("courseId");

        // An absent or empty extra falls back to the first course's id; if there is none, courseId
        // stays null.
        if (courseId == null || courseId.isEmpty()) {
            if (App.getInstance().firstCourse != null) {
                courseId = App.getInstance().firstCourse.getId();
            }
        }
    }

    /**
     * 获取考期列表
     */
    private void requestExamPeriods() {
        // Nothing is requested without a first course, even when courseId came from the intent.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        showLoading(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        showLoading(true);
        requestApiWithCode(App.apiHost + "/setting/getkqlist",
                "【我的协议】考期—获取考期列表", params, 1);
    }

    /**
     * 显示选择菜单
     *
     * @param title 选择菜单标题
     * @param items 选择菜单选项
     */
    private void showChoiceDialog(String title, String[] items) {
        // Passes the previous pick for the current choice type back to the dialog; -1 means none.
        int selection = -1;
        if (selectedSignInIndex != -1 && choiceType == 1)
            selection = selectedSignInIndex;
        else if (selectedTimeIndex != -1 && choiceType == 2)
            selection = selectedTimeIndex;
        // The activity itself is passed as the click listener; onClick handles the dialog's
        // close-button id.
        choiceDialog.showChoiceDialog(title, items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap only records the index; the text is updated later, when the close button
                // calls closeChoiceDialog.
                if (choiceType == 1)
                    selectedSignInIndex = position;
                else if (choiceType == 2)
                    selectedTimeIndex = position;
            }
        }, this, selection);
    }

    /**
     * 启用日期选择框
     */
    private void enableTimeSelection() {
        promptText.setVisibility(View.INVISIBLE);
        // Replaces the warning listener set by updateViewState, so tapping the time row now
        // reaches onClick.
        findViewById(R.id.layoutTime_act_change_time).setOnClickListener(this);
        choiceText.setEnabled(true);
        timeText.setEnabled(true);
    }

    /**
     * 更新界面状态
     *
     * @param visible 提示信息是否显示
     */
    private void updateViewState(boolean visible) {
        // Called with false at start-up and with true when a sign-in option other than the first
        // is applied. In both cases the time row gets a listener that only warns and shows the
        // prompt, and the texts are disabled.
        if (visible)
            promptText.setVisibility(View.VISIBLE);

        findViewById(R.id.layoutTime_act_change_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is shown on every tap, and the toast only when the first sign-in
                // option is not chosen.
                if (selectedSignInIndex != 0)
                    ToastUtils.makeText(ChangeTimeActivity.this, "请到官网报名", Toast.LENGTH_LONG).show();
                promptText.setVisibility(View.VISIBLE);
            }
        });
        choiceText.setEnabled(false);
        timeText.setEnabled(false);
        timeText.setSelected(false);
    }

    /**
     * 关闭选择对话框并显示所选项
     */
    private void closeChoiceDialog() {
        // Dismiss comes first, so a close without a pick still closes the dialog before the early
        // returns below.
        if (choiceDialog != null) choiceDialog.dismissDialog();

        if (choiceType == 1) {
            // Closing without a pick changes nothing on screen.
            if (selectedSignInIndex == -1)
                return;

            if (selectedSignInIndex == 0)
                enableTimeSelection();
            else
                updateViewState(true);

            tagText.setText(signInChoices[selectedSignInIndex]);
        } else if (choiceType == 2) {
            if (selectedTimeIndex == -1)
                return;


            timeText.setText(examTimeChoices[selectedTimeIndex]);
            timeText.setSelected(true);
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        super.onJsonSuccess(json, requestCode);
        // The loading dialog is dismissed for both request codes before parsing.
        dismissLoadingDialog();
        switch (requestCode) {
            case 1: { // 获取考期列表
                // A missing or empty list shows a dialog whose button finishes the activity, since
                // no period can be chosen.
                if (json.has("list")) {

                    examDates = new ArrayList<>();

                    JSONArray array = json.optJSONArray("list"); // 从接口获取考期列表

                    int length = array.length();
                    if (length == 0) {
                        showConfirmDialog("未获取到考试时间", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View view) {
                                finish();
                            }
                        });
                    } else {

                        // The first pass only checks whether any entry has kaoqi -1, so the
                        // choices array can be sized length - 1 instead of length.
                        boolean flag = false;

                        // 判断是否包含考期为 -1 的项
                        for (int i = 0; i < length; i++) {
                            ExamDate examDate = ExamDate.parseJson(array.optString(i));

                            if (TextUtils.equals("-1", examDate.getKaoqi())) {
                                flag = true;
                                break;
                            }
                        }

                        if (flag)
                            examTimeChoices = new String[length - 1];
                        else
                            examTimeChoices = new String[length];

                        // c counts kept entries, so examTimeChoices[c] and the c-th item of
                        // examDates describe the same period. Example: four entries with the third
                        // at kaoqi -1 give three choices, indexes 0 to 2, with the fourth entry at
                        // index 2.
                        int c = 0;
                        for (int i = 0; i < length; i++) {
                            ExamDate examDate = ExamDate.parseJson(array.optString(i));
                            if (TextUtils.equals("-1", examDate.getKaoqi()))
                                continue;

                            examTimeChoices[c] = examDate.getStarttime();
                            examDates.add(examDate);
                            c++;
                        }
                    }
                } else {
                    showConfirmDialog("未获取到考试时间", new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int position, View view) {
                            finish();
                        }

                    });
                }
            }
            break;
            case 2: { // 更换考期短信验证TOKEN
                // Without a token nothing happens and the user stays on this screen.
                if (json.has("token")) {
                    String token = json.optString("token");

                    Intent smsVerifyIntent = new Intent(ChangeTimeActivity.this, ValidateCodeActivity.class);
                    smsVerifyIntent.putExtra("token", token);
                    // Request code 1 matches the case in onActivityResult that forwards RESULT_OK.
                    startActivityForResult(smsVerifyIntent, 1);

                }
            }
            break;
        }
    }

    /**
     * 向服务器请求更换考期token
     *
     */
    private void requestChangeToken(String examDateId) {
        if (App.getInstance().firstCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        // String concatenation sends "null" if the period id is null.
        params.put("kaoqi", "" + examDateId);
        showLoading(true);
        requestApiWithCode(App.apiHost + "/study/getChangekaoqiToken",
                "【考试与课程】更换考期_提交更换请求获取token", params, 2);
    }

}
