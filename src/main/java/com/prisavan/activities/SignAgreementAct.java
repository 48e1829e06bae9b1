/*
 * Loads the signer's profile, the exam dates and the ID document types for a course, then fills an
 * agreement sign-up form from them. onCreate starts the request with code 65542. onJsonSuccess
 * parses the reply into userInfo, two parallel exam lists and cardTypes, then posts message 4097
 * so that onHandlerMessage calls initViews, which binds and prefills the form. The user picks an
 * exam date and an ID type from list pickers. submitForm validates the fields, passes them as
 * Intent extras to AgreementDetailsActivity and finishes this screen.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.UserInfo;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.view.ListPickerDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签署协议
 *
 */
public class SignAgreementAct extends BaseActivity implements View.OnClickListener{

    /**
     * The view fields below are bound only in initViews, which runs after a successful 65542
     * response, so they stay null until then.
     */
    private Button nextButton;		// 下一步 按钮
    private TextView agreementText;	// 协议提示文字
    private EditText nameEdit;		// 姓名输入框
    private EditText mobileEdit;	// 手机号输入框
    private EditText emailEdit;	// 邮箱输入框
    private EditText zipEdit;		// 邮编输入框
    private EditText addressEdit;	// 地址输入框
    private View addressLayout;	// 地址布局
    private EditText idcardEdit;	// 证件号码
    private TextView cardTypeText;	// 证件类型选择器
    private TextView examTimeText;	// 考试时间 选择器

    /**
     * Read from the launching Intent; it is sent with the request and forwarded to the details
     * screen.
     */
    private String courseId;	// 课程Id
    /**
     * Set only by the exam picker's selection callback, so submitForm rejects the form until a
     * date has been picked.
     */
    private String examId;  // 选中的 考期Id

    private UserInfo userInfo;
    /**
     * These six are copied from the edit texts at submit time and then sent as extras.
     */
    private String linkman = "";// 姓名
    private String idcard = "";	//身份证号
    private String mobile = "";	// 手机号
    private String address = "";	// 地址
    private String zip = "";// 邮编
    private String email = "";// 邮箱

    /**
     * Used both to preselect the card-type picker and to decide whether the ID number must pass
     * the 身份证 format check.
     */
    private String selectedCardType = "身份证";	// 选中的证件类型  默认：身份证
    private List<String> cardTypes = new ArrayList<>();	// 证件类型集合

    /**
     * Parallel lists: the entry at index i of examStartTimes is the start time of the exam whose
     * id is at index i of examIds.
     */
    private ArrayList<String> examStartTimes;  // 考期开始时间 集合
    private ArrayList<String> examIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_agreement);
        courseId = getIntent().getStringExtra("courseId");
        // The views are not set up yet; they are filled once the response reaches onJsonSuccess.
        requestExamDays();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // 如果不支持设置 深色调状态栏文字颜色
        if (!LoginUtils.setDarkStatusBarText(this, true)) {
            // Fallback used only when dark status-bar text cannot be set: it colours the status
            // bar background instead.
            LoginUtils.setStatusBarColor(this, 1426063360); // 设置状态栏 背景色
        }
    }


    /**
     * 异步请求成功后回调
     */
    @Override
    protected void onJsonSuccess(final JSONObject json, int reqId) {
        super.onJsonSuccess(json, reqId);
        switch (reqId) {
            // Request code used by requestExamDays.
            case 65542:
                try {
                    JSONObject userInfoJson = json.getJSONObject("userInfo");
                    Gson gson = new Gson();
                    // Gson maps the nested userInfo object onto UserInfo by field name.
                    userInfo = gson.fromJson(userInfoJson.toString(), UserInfo.class);

                    // 解析 返回的 考期列表
                    JSONArray list = json.getJSONArray("list");
                    examStartTimes = new ArrayList<>();
                    examIds = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject exam = list.optJSONObject(i);
                        // optString yields "" for a missing key, so an entry without id or
                        // startTime still keeps both lists the same length.
                        examIds.add(exam.optString("id"));
                        examStartTimes.add(exam.optString("startTime"));
                    }
                    JSONArray cardTypeList = json.getJSONArray("cardTypeList");
                    for (int i = 0; i < cardTypeList.length(); i++) {
                        // Each entry is cast to String, so a non-string entry throws and lands in
                        // the catch below.
                        String cardType = (String) cardTypeList.get(i);
                        cardTypes.add(cardType);
                    }
                    // Reached only when every step above succeeded; the handler then runs
                    // initViews through onHandlerMessage.
                    uiHandler.sendEmptyMessage(4097);
                } catch (Exception ex) {
                    // The failure is only logged, so 4097 is not sent and the form is never bound
                    // for this response.
                    AppLogger.logInfo("JsonException", ex.toString());
                }
                break;
            // A 65540 response triggers a fresh fetch, which repeats the parse and initViews.
            case 65540:
                requestExamDays(); // 重新 请求 签署协议 所需 个人信息
                break;
        }
    }

    /**
     * 主线程处理返回消息
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 4097:
                initViews();
                break;
        }
    }



    /**
     *  初始化view及事件
     */
    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_sign_agreement_next);
        agreementText = (TextView) findViewById(R.id.text_sign_agreement);


        nameEdit = (EditText) findViewById(R.id.txt_name);	// 姓名
        mobileEdit = (EditText) findViewById(R.id.txt_mobile);	// 手机号
        emailEdit = (EditText) findViewById(R.id.txt_emails);	//邮箱
        zipEdit = (EditText) findViewById(R.id.txt_zip);	//邮编
        addressEdit = (EditText) findViewById(R.id.lbl_address);	// 地址
        // Each field is prefilled from userInfo, and null values become an empty string.
        addressEdit.setText((userInfo.getAddress() != null ?  userInfo.getAddress() : ""));
        addressLayout = findViewById(R.id.lyt_address);	// 地址
        idcardEdit = (EditText) findViewById(R.id.txt_idcard);	// 证件 号码
        cardTypeText = (TextView) findViewById(R.id.lbl_idcard);	// 选择证件类型
        examTimeText= (TextView) findViewById(R.id.txt_exam_time);	// 选择考期

        nameEdit.setText((userInfo.getLinkman() != null ? userInfo.getLinkman() : ""));
        mobileEdit.setText((userInfo.getMobile() != null ?  userInfo.getMobile() : ""));
        zipEdit.setText((userInfo.getZip() != null ?  userInfo.getZip() : ""));
        emailEdit.setText((userInfo.getEmail() != null ?  userInfo.getEmail() : ""));

        addressLayout.setOnClickListener(this);
        idcardEdit.setText((userInfo.getIdcard() != null ?  userInfo.getIdcard() : ""));

        nextButton.setOnClickListener(this);
        // These are the same views as cardTypeText and examTimeText, bound again by id.
        findViewById(R.id.lbl_idcard).setOnClickListener(this);
        findViewById(R.id.txt_exam_time).setOnClickListener(this);

        agreementText.setText("注：为了保障您的学习权益，请详细阅读电子协议并在线签署后开始学习");
    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Clicks on ids that are not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_sign_agreement_next:	// 下一步 进入 具体协议
                submitForm();
                break;
            case R.id.lbl_idcard:	// 选择证件类型
                showCardTypePicker();
                break;
            case R.id.txt_exam_time:	// 选择考期
                showExamTimePicker();
                break;
        }
    }

    /**
     * 选择考期
     */
    public void showExamTimePicker() {
        // With no exam dates the click does nothing.
        if (examStartTimes != null && examStartTimes.size() >= 1) {
            // The preselected row is the one matching the current text, falling back to 0; for
            // example, if the text equals the third date, jxid becomes 2.
            int jxid = 0;	// 默认选中项
            List<String> data = new ArrayList<>(examStartTimes);
            final ListPickerDialog<String> dialog = new ListPickerDialog<String>(this, data);
            dialog.setShowAll(false);
            if (!TextUtils.isEmpty(examTimeText.getText())) {
                for (int i = 0; i < data.size(); i++) {
                    if (examTimeText.getText().equals(data.get(i))) {
                        jxid = i;
                        break;
                    }
                }
            }
            dialog.setSelection(jxid);
            dialog.setCyclic(true);
            dialog.setOnItemSelectListener(new ListPickerDialog.OnItemSelectListener<String>() {

                @Override
                public void onItemSelected(int position) {
                    // The position indexes both data and examIds, which line up because they were
                    // filled in the same loop.
                    examTimeText.setText(data.get(position).toString());
                    examId = examIds.get(position); // 选中的 考期id
                }
            });

            // Stretches the dialog to the display width in pixels, which is set both on the dialog
            // and on its window attributes.
            Point pt = new Point();
            WindowManager window = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
            Window window1 = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window1.getAttributes();
            window.getDefaultDisplay().getSize(pt);
            layoutParams.width = pt.x; //设置宽度
            dialog.setWidth(layoutParams.width);
            window1.setAttributes(layoutParams);
            dialog.show();
        }
    }

    /**
     * 选择证件类型
     */
    public void showCardTypePicker() {
        // 3 is kept only when selectedCardType matches no entry; with the default 身份证 in the list,
        // its own index is used.
        int jxid = 3;	// 默认选中项
        final ListPickerDialog<String> dialog = new ListPickerDialog<String>(this, cardTypes);
        dialog.setShowAll(false);
        if (!TextUtils.isEmpty(selectedCardType)) {
            for (int i = 0; i < cardTypes.size(); i++) {
                if (selectedCardType.equals(cardTypes.get(i))) {
                    jxid = i;
                    break;
                }
            }
        }
        dialog.setSelection(jxid);
        // Unlike the exam picker, this list does not wrap around.
        dialog.setCyclic(false);
        dialog.setOnItemSelectListener(new ListPickerDialog.OnItemSelectListener<String>() {

            @Override
            public void onItemSelected(int position) {
                cardTypeText.setText(cardTypes.get(position).toString());
                // Storing the choice makes the next opening preselect it and changes the ID-number
                // check in submitForm.
                selectedCardType = cardTypes.get(position).toString();
            }
        });

        Point pt= new Point();
        WindowManager window = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Window window1 = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window1.getAttributes();
        window.getDefaultDisplay().getSize(pt);
        layoutParams.width = pt.x; //设置宽度
        dialog.setWidth(layoutParams.width);
        window1.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * 进入 协议页面 所需 个人信息
     */
    private void requestExamDays() {

        HashMap<String, String> param;
        param = new HashMap<String, String>();
        // The session id and uid come from the stored account; together with courseId they
        // identify the user and course to the server.
        param.put("sessionid", App.loadAccount(this).getSessionid());
        param.put("uid", App.loadAccount(this).getUid());
        param.put("courseId", courseId);

        // Code 65542 routes the reply to the matching case in onJsonSuccess.
        requestApiWithCode(App.apiHost + "/setting/getExamDay",
                "【我的协议】获取签协议个人信息", param, 65542);
    }


    /**
     * 签署协议: 填写个人信息 点击 下一步 跳到 协议详情界面
     */
    private void submitForm() {

        // The values are read fresh on every submit, so edits made after prefilling are used.
        linkman = nameEdit.getText().toString();
        idcard = idcardEdit.getText().toString();
        mobile = mobileEdit.getText().toString();
        address = addressEdit.getText().toString();
        zip = zipEdit.getText().toString();
        email = emailEdit.getText().toString();

        // 对提交的form进行验证赋值
        if (TextUtils.isEmpty(linkman)) {
            showMessageDialog("请输入姓名");
            return;
        } else if (TextUtils.isEmpty(mobile)) {
            showMessageDialog("请输入手机号");
            return;
        } else if (!DateStringUtils.isElevenDigits(mobile)) {
            showMessageDialog("手机号不符合规则");
            return;
        }  else if (TextUtils.isEmpty(zip)) {
            showMessageDialog("请输入邮编");
            return;
        } else if (TextUtils.isEmpty(address)) {
            showMessageDialog("请输入地址");
            return;
        } else if (TextUtils.isEmpty(email)) {
            showMessageDialog("请输入邮箱");
            return;
        } else if (!DateStringUtils.isValidEmail(email)) {
            showMessageDialog("邮箱格式不正确");
            return;
        } else if (idcardEdit.isEnabled() && (TextUtils.isEmpty(idcard) || ("身份证".equals(selectedCardType) && !DateStringUtils.isValidIdCard(idcard)))) {
            // 证件号码 必填
            showMessageDialog("请输入正确的身份证号");
            return;
        } else if (TextUtils.isEmpty(examId)) {
            // A date shown in the text view is not enough on its own; examId must have been set by
            // the picker.
            showMessageDialog("请选择您参加考试的时间");
            return;
        }

        // 跳转到 协议界面
        goToAgreementDetails();
    }

    /**
     * 跳转到 签署协议
     */
    private void goToAgreementDetails() {
        // The exam id travels under the key "kaoqi", and "from" is sent as an empty string.
        Intent intent = new Intent(activityContext, AgreementDetailsActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("linkman", linkman);
        intent.putExtra("address", address);
        intent.putExtra("idcard", idcard);
        intent.putExtra("zip", zip);
        intent.putExtra("email", email);
        intent.putExtra("kaoqi", examId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("from", "");
        startActivity(intent);
        // Finishing removes this form, so going back from the details screen does not return to
        // it.
        finish();
    }


}
