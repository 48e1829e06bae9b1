/*
 * Collects the personal details needed to sign an agreement, prefills them from the server and
 * passes them on to a details screen. onCreate binds the views, reads the agreement or course id
 * from the intent and calls loadAgreementInfo. onSuccess2 parses the reply into userInfo, the exam
 * times and the card types, then posts message 3 so onHandlerMessage fills the form. Submitting
 * runs isFormValid and then checkEmailVerified, which either opens AgreementDetailsActivity or
 * sends the user to SetEmailActivity. onActivityResult takes back the new email (request 1) and
 * the chosen region (request 2), and closes this screen when the details screen returns (request
 * 3).
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MyAgreement;
import com.prisavan.bean.UserInfo;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ListPickerDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签协议
 */

public class SignAnAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form inputs. bindViews gives etName and etAddress input filters and gives etMobile the
     * mobileWatcher reformatting.
     */
    private EditText etName,etIdNumber,etMobile,etEmail,etAddress;
    private TextView textCity;
    private View rlTime;
    private TextView tvSubmit,tvTime;
    /**
     * Parallel lists filled from the same "list" array in onSuccess2, so the time at index i
     * belongs to the exam id at index i; the time picker relies on this pairing.
     */
    private ArrayList<String> startTimes,timeIds;
    private ImageView ivArrows;
    /**
     * examId stays "0" until a time is picked, and isFormValid treats 0 as no choice. mobile is
     * kept in step with etMobile by afterTextChanged, so it holds the spaces that mobileWatcher
     * inserts.
     */
    private String examId = "0",mobile,courseId;
    /**
     * Set from the server reply and updated by the region picker; goToAgreementDetails reads
     * province, city and county from it, so it must be non-null by then.
     */
    private UserInfo userInfo;
    /**
     * cardType starts as the ID-card label and is replaced by the server value in onHandlerMessage
     * or by the picker; only the two ID-card labels trigger isValidIdNumber.
     */
    private TextView cardTypeTv;private String cardType="身份证";   //证件类型
    private List<String> cardTypeList=new ArrayList<>();  //证件类型列表
    /**
     * Read from the "from" extra, defaulting to true, and passed on as "list" or "" by
     * goToAgreementDetails.
     */
    private boolean fromList;   //是否从列表进入
    private MyAgreement myAgreement;  //传入的协议信息
    /**
     * Set only when SetEmailActivity returns, so the next failed check shows a dialog instead of
     * opening the email screen again.
     */
    private boolean emailVerifyRetry =false;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 判断是否有填写，没有填写不可提交
     *
     * @return
     */
    private boolean isFormValid() {
        // Checks run in order and stop at the first failure, so the user sees one message at a
        // time: empty fields first, then formats, then exam time, region and address.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(etIdNumber.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入证件号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(etMobile.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(etEmail.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return false;
        } else if ((TextUtils.equals(cardType,"身份证") || TextUtils.equals(cardType,"身份证号")) && !isValidIdNumber(etIdNumber.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入正确的证件号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etMobile.getText().toString().length() < 11) {
            ToastUtils.makeText(activityContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isValidEmail(etEmail.getText().toString().trim())){
            ToastUtils.makeText(activityContext, "请输入正确的Email地址", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Integer.parseInt(examId) == 0) {
            ToastUtils.makeText(activityContext, "请选择参考时间", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(textCity.getText().toString().trim())) {
            ToastUtils.makeText(activityContext, "请输入正确的地区", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etAddress.getText().toString().trim().isEmpty()){
            // Unlike the other failures, this one is shown as a dialog, not a toast.
            showMessageDialog("请输入正确的详细地址");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 校验用户的邮箱是否认证
     */
    private void checkEmailVerified() {
        // Sends the session, user id and trimmed email; the server reply decides whether the flow
        // continues.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(this).getSessionid());
        map.put("uid", App.loadAccount(this).getUid());
        map.put("email", etEmail.getText().toString().trim());

        // Both listeners dismiss this loading dialog on every path.
        showLoading(true);

        HttpRequestUtil.sendRequest(this, logTag, App.apiHost + "/setting/checkemail",
                "【设置】是否验证邮箱", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            int errcode = object.optInt("errcode");
                            if (errcode == 0) {// 请求成功
                                // With errcode 0 but no "isvalid" key, nothing happens after the
                                // loading dialog closes.
                                if (object.has("isvalid")) {
                                    String isvalid = object.optString("isvalid");
                                    // Only the exact string "1" counts as verified; any other
                                    // value goes down the unverified path.
                                    if (!isvalid.isEmpty() && isvalid .equals("1")) { //邮箱已认证
                                        goToAgreementDetails();
                                    } else {//邮箱未认证, 重新认证
                                        // After a return from SetEmailActivity the flag is cleared
                                        // and a dialog is shown, so the user is not sent straight
                                        // back to the email screen.
                                        if (emailVerifyRetry){
                                            emailVerifyRetry = false;
                                            showMessageDialog("邮箱未认证，请重新认证邮箱");
                                        }else {
                                            ToastUtils.makeText(activityContext, "邮箱未认证，请重新认证邮箱", Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(SignAnAgreementActivity.this, SetEmailActivity.class);
                                            intent.putExtra("email", etEmail.getText().toString().trim());
                                            // Request code 1: onActivityResult puts the returned
                                            // email into the field and runs this check again.
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                }
                            } else {
                                String errorMsg = object.optString("errmsg");
                                showMessageDialog(errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoadingDialog();
                            toastResource(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }

                });
    }

    /**
     * Must run after setContentView and before any request, because the callbacks and
     * onHandlerMessage write to these views.
     */
    private void bindViews(){
        etName=(EditText)findViewById(R.id.et_name);
        etName.setFilters(DisplayUtils.getSymbolFilters(activityContext));
        etIdNumber=(EditText)findViewById(R.id.et_identifier_number);
        etMobile=(EditText)findViewById(R.id.et_mobile_number);
        etEmail=(EditText)findViewById(R.id.et_email);
        textCity=(TextView)findViewById(R.id.text_usercity);
        etAddress=(EditText)findViewById(R.id.et_address);
        etAddress.setFilters(DisplayUtils.getChineseEnglishFilters(activityContext));
        rlTime=findViewById(R.id.rl_time);
        tvSubmit=(TextView)findViewById(R.id.tv_submit);
        tvTime=(TextView)findViewById(R.id.tv_time);
        ivArrows=(ImageView) findViewById(R.id.iv_arrows);
        rlTime.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        etMobile.addTextChangedListener(mobileWatcher);
        findViewById(R.id.layout_choose_city).setOnClickListener(this);
        cardTypeTv=findViewById(R.id.id_select_tv);
        cardTypeTv.setOnClickListener(this);
    }

    /**
     * Passes every form value to AgreementDetailsActivity. Request code 3 makes onActivityResult
     * close this screen whatever result comes back.
     */
    private void goToAgreementDetails(){
        Intent intent = new Intent(activityContext, AgreementDetailsActivity.class);
        // When opened with an agreement, its supplement id is sent as courseId; otherwise the
        // courseId extra is sent.
        intent.putExtra("courseId", myAgreement != null ? myAgreement.getSuplementid() : courseId);
        intent.putExtra("linkman", etName.getText().toString());
        intent.putExtra("address", etAddress.getText().toString());
        intent.putExtra("idcard", etIdNumber.getText().toString());
        intent.putExtra("email", etEmail.getText().toString());
        intent.putExtra("kaoqi", examId);
        // This is the formatted text with spaces, not digits only.
        intent.putExtra("mobile", mobile);
        intent.putExtra("from", fromList?"list":"");
        intent.putExtra("idcardtype",cardType);
        intent.putExtra("cityOne", userInfo.getProvince());
        intent.putExtra("cityTwo", userInfo.getCity());
        intent.putExtra("cityThree", userInfo.getCounty());
        startActivityForResult(intent,3);
    }

    /**
     * Uses the agreement's course id here, while goToAgreementDetails sends its supplement id.
     * Request code 65542 routes the reply to onSuccess2.
     */
    private void loadAgreementInfo(){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("sessionid", App.loadAccount(this).getSessionid());
        param.put("uid", App.loadAccount(this).getUid());
        param.put("courseId", myAgreement != null ? myAgreement.getCourseid() : courseId);
        requestApiWithCode(App.apiHost +"/setting/getExamDay","【我的协议】获取签协议个人信息",param,65542);
    }

    /**
     * Preselects the entry equal to cardType; when cardType is empty or not in the list, index 3
     * is used.
     */
    public void showCardTypePicker() {
        ListPickerDialog listPickerDialog = new ListPickerDialog<String>(this, cardTypeList);
        listPickerDialog.setCancelable(false);
        int index = 3;
        if (!TextUtils.isEmpty(cardType)){
            for (int i=0;i<cardTypeList.size();i++){
                if (cardType.equals(cardTypeList.get(i))){
                    index = i;
                    break;
                }
            }
        }
        listPickerDialog.setSelectedIndex(index);
        listPickerDialog.setCanceledOnTouchOutside(false);
        listPickerDialog.setOnItemSelectListener(new ListPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Clears the number, so text typed for one card type is not checked against the
                // rules of another.
                etIdNumber.setText("");
                cardTypeTv.setText(cardTypeList.get(position));
                cardType=cardTypeList.get(position).trim();
            }
        });
        // Sizes the dialog to the full width of the default display.
        Point point = new Point();
        WindowManager windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Window window = listPickerDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        windowManager.getDefaultDisplay().getSize(point);
        lp.width = point.x;
        listPickerDialog.setWidth(lp.width);
        window.setAttributes(lp);
        listPickerDialog.show();
    }

    /**
     * Does nothing until onSuccess2 has loaded at least one time; otherwise it preselects the time
     * currently shown in tvTime.
     */
    public void showExamTimePicker() {
        if (startTimes != null && startTimes.size() >= 1) {
            ListPickerDialog listPickerDialog = new ListPickerDialog<String>(this, startTimes);
            listPickerDialog.setCancelable(false);
            int index = 0;
            if (!TextUtils.isEmpty(tvTime.getText())){
                for (int i=0;i<startTimes.size();i++){
                    if (tvTime.getText().equals(startTimes.get(i))){
                        index = i;
                        break;
                    }
                }
            }else {//默认选中最新
                // Times are compared as strings against the first one, and index ends at the last
                // entry greater than it. For ["B","D","C"] both later entries are greater than
                // "B", so index ends at 2 ("C"); if none is greater, it stays 0.
                for (int i = 0; i < startTimes.size(); i++) {
                    if (startTimes.get(0).compareTo(startTimes.get(i)) < 0) {
                        index = i;
                    }
                }
            }
            listPickerDialog.setSelectedIndex(index);
            listPickerDialog.setCanceledOnTouchOutside(false);
            listPickerDialog.setOnItemSelectListener(new ListPickerDialog.OnItemSelectListener<String>() {
                @Override
                public void onItemSelected(int position) {
                    tvTime.setText(startTimes.get(position));
                    tvTime.setVisibility(View.VISIBLE);
                    // Takes the id at the same position in the parallel list, which is what
                    // isFormValid and the details screen read.
                    examId = timeIds.get(position);
                    ivArrows.setVisibility(View.GONE);
                }
            });
            Point point = new Point();
            WindowManager windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
            Window window = listPickerDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            windowManager.getDefaultDisplay().getSize(point);
            lp.width = point.x;
            listPickerDialog.setWidth(lp.width);
            window.setAttributes(lp);
            listPickerDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results update the email or region; a cancel leaves the form as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode){
                case 1:
                    if (data != null) {
                        String email = data.getStringExtra("email");
                        etEmail.setText(email);
                        // The flag is set before the new check, so an unverified result shows a
                        // dialog instead of reopening SetEmailActivity.
                        emailVerifyRetry =true;
                        checkEmailVerified();
                    }
                    break;
                case 2:
                    if (data != null) {
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                        }
                        userInfo.setProvince(data.getStringExtra("cityOne"));
                        userInfo.setCity(data.getStringExtra("cityTwo"));
                        userInfo.setCounty(data.getStringExtra("cityThree"));
                        textCity.setText(userInfo.getProvince() + " " + userInfo.getCity() + " " + userInfo.getCounty());
                    }
                    break;
            }
        }
        // Runs for any result code, including cancel, so returning from the details screen always
        // closes this screen and passes the same code to its caller.
        if (requestCode == 3){
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_time:{
                showExamTimePicker();
                break;
            }
            case R.id.layout_choose_city: {
                Intent intent = new Intent(this, ProvinceCityActivity.class);
                // The current region is passed only when all three parts are known, so the picker
                // can preselect it.
                if (userInfo != null && userInfo.getProvince() != null && userInfo.getCity() != null && userInfo.getCounty() != null){
                    intent.putExtra("cityOne", userInfo.getProvince());
                    intent.putExtra("cityTwo", userInfo.getCity());
                    intent.putExtra("cityThree", userInfo.getCounty());
                }
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.tv_submit: {
                // Email verification runs only after the local checks pass; navigation then
                // happens in its callback.
                if (isFormValid()) {
                    checkEmailVerified();
                }
                break;
            }
            case R.id.id_select_tv:
                showCardTypePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_an_agreement_activity_layout);
        bindViews();
        // If the extra holds no agreement, myAgreement stays null and the courseId extra is used
        // in its place.
        myAgreement = new Gson().fromJson(getIntent().getStringExtra("myAgreement"),MyAgreement.class);
        courseId = getIntent().getStringExtra("courseId");
        fromList = getIntent().getBooleanExtra("from",true);
        // Started after bindViews because the reply ends up writing into these views.
        loadAgreementInfo();
    }

    /**
     * The pattern needs the name before @ and the domain label before the last dot to begin and
     * end with a letter or digit, so each needs at least two characters; the ending after the dot
     * must be letters.
     */
    public static boolean isValidEmail(String email) {
        String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

        if (TextUtils.isEmpty(check)) {
            return false;
        }
        return email.matches(check);
    }

    /**
     * Formats the mobile number into groups of 3, 4 and 4 digits by keeping spaces only at indexes
     * 3 and 8.
     */
    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // A space typed at any other position is dropped.
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    // When the builder reaches 4 or 9 characters and the last is not a space, a
                    // space goes before that last character; typing "1234" becomes "123 4".
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // Rewriting only on change matters: setText calls this watcher again, and that second
            // pass sees equal text and stops.
            if (!sb.toString().equals(s.toString())) {
                // The cursor starts one past the edit. If a space now sits at the edit position,
                // it skips forward past it on insert (before is 0) or back over it on delete;
                // otherwise a one-character delete moves it back one. Typing "4" after "123" gives
                // start 3, a space at index 3, and index 5, the end of "123 4".
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                etMobile.setText(sb.toString());
                // Clamped so the cursor never lands past the end of the shorter, rewritten text.
                etMobile.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, including the rewrite, so mobile always matches the shown
            // text.
            mobile = etMobile.getText().toString();
        }
    };

    /**
     * Accepts either 15 digits, or 18 characters whose last one may be X or x; both forms start
     * with a non-zero digit and carry a month and day field.
     */
    public boolean isValidIdNumber(String idNumber) {
        String regex = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(idNumber);
        return matcher.matches();
    }

    @Override
    protected void onSuccess2(String json, int requestCode) throws Exception {
        super.onSuccess2(json, requestCode);
        // Only the exam-day request is handled here; a non-zero errcode changes nothing.
        if (requestCode == 65542){
            JSONObject object = new JSONObject(json);
            if (object.optInt("errcode") == 0){
                // getJSONObject and getJSONArray throw when a key is missing, and the exception
                // leaves through this method's throws clause.
                userInfo = new Gson().fromJson(object.getJSONObject("userInfo").toString(),UserInfo.class);
                JSONArray list = object.getJSONArray("list");
                // The time lists are replaced, not appended, so their indexes stay paired.
                startTimes = new ArrayList<>();
                timeIds = new ArrayList<>();
                for (int i=0;i<list.length();i++){
                    JSONObject item = list.optJSONObject(i);
                    timeIds.add(item.optString("id"));
                    startTimes.add(item.optString("startTime"));
                }
                JSONArray cardTypeJa=object.getJSONArray("cardTypeList");
                for (int i = 0; i < cardTypeJa.length(); i++) {
                    // The cast requires every card type entry to be a string.
                    String cardTypeName=(String) cardTypeJa.get(i);
                    cardTypeList.add(cardTypeName);
                }
                // Message 3 makes onHandlerMessage copy userInfo into the views.
                uiHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Message 1 confirms signing and closes the screen; message 3 fills the form from userInfo.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what){
            case 1:
                ToastUtils.makeText(activityContext, "签署成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 3:
                etName.setText(userInfo.getLinkman());
                etIdNumber.setText(userInfo.getIdcard());
                // setText here runs mobileWatcher, which formats the number and sets mobile.
                etMobile.setText(userInfo.getMobile());
                etEmail.setText(userInfo.getEmail());
                textCity.setText(userInfo.getProvince() + " " + userInfo.getCity() + " " + userInfo.getCounty());
                etAddress.setText(userInfo.getDetailAddress());

                // A prefilled name or mobile becomes non-focusable so it cannot be edited; an
                // empty one stays editable.
                if (!TextUtils.equals(etName.getText().toString().trim(),"")){
                    etName.setFocusable(false);
                }
                if (!TextUtils.equals(etMobile.getText().toString().trim(),"")){
                    etMobile.setFocusable(false);
                }
                // The card type comes from the server, and cardTypeTv is updated to match.
                this.cardType=userInfo.getCardType();
                // From here cardType decides whether isFormValid checks the ID format, and seeds
                // the preselection in showCardTypePicker.
                cardTypeTv.setText(cardType);
                break;
        }
    }
}
