/*
 * Shows an electronic agreement and lets the user sign it after a 10-second wait. onCreate starts
 * the countdown, copies the applicant's data from intent extras into the index-based list apply,
 * and requests the agreement text with code 65540. onSuccess2 stores the HTML and any course
 * names, fills placeholders with applicant data, and posts message 1 so that onHandlerMessage
 * loads the HTML into the WebView. The sign button either opens a course confirmation dialog, when
 * the response listed courses, or signs directly. The sign request (65543) hides the signing area
 * and sets result code 0 on success.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子协议
 */
public class AgreementDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 签订协议
     */
    private TextView sign_agreement_tv;
    /**
     * 签署倒计时
     */
    private TextView enable_sign_agreement_tv;
    /**
     * Container of the signing controls, hidden once signing succeeds.
     */
    private RelativeLayout agreement_rl;
    private WebView agreement_webview;
    /**
     * Positional applicant data: 0 linkman, 1 address, 2 idcard, 3 zip, 4 email, 5 kaoqi, 6
     * mobile, 7 courseId, 8 from, 9 idcardtype. Every reader depends on these indexes.
     */
    private List<String> apply;
    /**
     * HTML of the agreement; null until a 65540 response with errcode 0 arrives.
     */
    private String agreementcontent;
    /**
     * Replaced by showCourseConfirmDialog and re-read from the ListView in setListHeight.
     */
    private CourseListAdapter moreAdapter;

    /**
     * courseId (index 7) is sent as supplementid and index 8 as from, with a fixed type of "2".
     */
    private void requestAgreement() {
        HashMap<String, String> loingMap = new HashMap<>();
        loingMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        loingMap.put("uid", App.loadAccount(activityContext).getUid());
        loingMap.put("from", apply.get(8));
        loingMap.put("supplementid", apply.get(7));
        loingMap.put("type", "2");

        // 65540: 获取协议
        requestApiWithCode(App.apiHost + "/setting/findAgreement", "【我的协议】获取协议", loingMap,
                65540);
    }

    private String province, city, county;

    private void readIntentExtras() {
        // The capacity of 7 is only a hint. Each add(i, ...) is made at the current size, so all
        // ten values are appended in order, and a missing extra is stored as null.
        apply = new ArrayList<>(7);

        apply.add(0, getIntent().getStringExtra("linkman"));
        apply.add(1, getIntent().getStringExtra("address"));
        apply.add(2, getIntent().getStringExtra("idcard"));
        apply.add(3, getIntent().getStringExtra("zip"));
        apply.add(4, getIntent().getStringExtra("email"));
        apply.add(5, getIntent().getStringExtra("kaoqi"));
        apply.add(6, getIntent().getStringExtra("mobile"));
        apply.add(7, getIntent().getStringExtra("courseId"));
        apply.add(8, getIntent().getStringExtra("from"));
        apply.add(9, getIntent().getStringExtra("idcardtype"));// 证件类型
        // The three region extras are kept outside apply and sent only by signAgreement.
        province = getIntent().getStringExtra("cityOne");
        city = getIntent().getStringExtra("cityTwo");
        county = getIntent().getStringExtra("cityThree");
    }

    /**
     * 初始化控件，10秒后才可签署
     */
    private void initViews() {
        sign_agreement_tv = (TextView) findViewById(R.id.sign_agreement_tv);
        enable_sign_agreement_tv = (TextView) findViewById(R.id.enable_sign_agreement_tv);
        agreement_rl = (RelativeLayout) findViewById(R.id.agreement_rl);
        sign_agreement_tv.setOnClickListener(this);
        agreement_webview = (WebView) findViewById(R.id.agreement_webview);
        // Runs for 10000 ms with a tick every 1000 ms. The label shows the whole seconds left, for
        // example 9987 ms gives "(9S)". When it finishes, the hidden sign button replaces the
        // countdown label.
        CountDownTimer agreementTiner = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                enable_sign_agreement_tv.setText("签署此协议" + "(" + second + "S)");
            }

            @Override
            public void onFinish() {
                sign_agreement_tv.setVisibility(View.VISIBLE);
                enable_sign_agreement_tv.setVisibility(View.GONE);
            }
        };
        agreementTiner.start();
    }


    /**
     * Sends the applicant data from apply, the region fields and the device IP with request code
     * 65543.
     */
    private void signAgreement() {
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("sessionid", App.loadAccount(this).getSessionid());
        loginMap.put("uid", App.loadAccount(this).getUid());
        loginMap.put("supplementid", apply.get(7));
        loginMap.put("linkman", apply.get(0));
        loginMap.put("address", apply.get(1));
        String ipAddress = NetworkUtils.getIpAddress();
        loginMap.put("ipaddress", ipAddress);
        loginMap.put("idcard", apply.get(2));
        loginMap.put("email", apply.get(4));
        loginMap.put("kaoqi", apply.get(5));
        // Spaces are stripped from the mobile value, so "123 456" is sent as "123456".
        loginMap.put("mobile", apply.get(6).replace(" ", ""));
        loginMap.put("from", apply.get(8));
        loginMap.put("idcardtype", apply.get(9));// 证件类型
        loginMap.put("province", province);
        loginMap.put("city", city);
        loginMap.put("county", county);
        // 65543: 签订协议
        requestApiWithCode(App.apiHost + "/setting/signAgreement", "【我的协议】签订协议", loginMap,
                65543);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 按条目数设置列表高度，最多显示6条
     */
    private void setListHeight(ListView listView) {
        moreAdapter = (CourseListAdapter) listView.getAdapter();
        if (moreAdapter == null) {
            return;
        }
        View listItem = moreAdapter.getView(0, null, listView);
        listItem.measure(0, 0);
        int itemHeight = listItem.getMeasuredHeight();
        int itemCount = moreAdapter.getCount();
        ViewGroup.LayoutParams layoutParams;
        if (itemCount <= 6) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , itemHeight * itemCount);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , itemHeight * 6);
        }
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Course names from the agreement response, shared with the dialog's adapter. Each successful
     * 65540 response appends to it.
     */
    private final List<String> arrayList = new ArrayList<>();

    public void showCourseConfirmDialog() {
        // Bottom-aligned, full-width dialog that lists the courses and asks the user to confirm
        // before signing.
        final Dialog moreDialog = new Dialog(this, R.style.dialog_style);
        View moreview = LayoutInflater.from(this).inflate(R.layout.agreement_details_more, null);
        Window moreWindow = moreDialog.getWindow();

        if (moreWindow != null) {
            moreWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            // Called before setContentView below, which is required for window features to take
            // effect.
            moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            moreWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            moreWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = moreWindow.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            moreWindow.setAttributes(wl);
        }
        ListView listView = moreview.findViewById(R.id.home_list_drop_more);
        moreAdapter = new CourseListAdapter(activityContext, arrayList);
        listView.setAdapter(moreAdapter);
        setListHeight(listView);
        View cancel_tv = moreview.findViewById(R.id.cancel_tv);
        View txSureImg = moreview.findViewById(R.id.queren_iv);
        cancel_tv.setOnClickListener(v -> {
            moreDialog.dismiss();
        });
        // Confirming sends the sign request and closes the dialog without waiting for the
        // response.
        txSureImg.setOnClickListener(v -> {
            signAgreement();
            moreDialog.dismiss();
        });

        // Outside taps do not close it; only cancel or confirm do.
        moreDialog.setCanceledOnTouchOutside(false);
        moreDialog.setContentView(moreview);
        moreDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_agreement_tv:
                // Courses returned with the agreement must be confirmed in the dialog first; with
                // none, signing happens at once.
                if (arrayList.size()>0){
                    showCourseConfirmDialog();
                }else{
                    signAgreement();
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_details_activity);
        initViews();
        // readIntentExtras must run before requestAgreement, which reads apply.
        readIntentExtras();
        requestAgreement();

    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                agreement_webview.getSettings().setDefaultTextEncodingName("UTF-8");
                // A null base URL means relative links in the HTML have no base to resolve
                // against.
                agreement_webview.loadDataWithBaseURL(null, agreementcontent, "text/html", "UTF-8", null);
                break;
        }
    }

    @Override
    protected void onSuccess2(String data, int requestCode) throws Exception {
        switch (requestCode) {
            case 65540:
                JSONObject json = new JSONObject(data);
                int errcode2 = json.optInt("errcode");
                if (errcode2 == 0) {
                    // On a non-zero errcode, agreementcontent stays as it was and the empty check
                    // below returns.
                    agreementcontent = json.optString("content");
                    JSONArray courseArray = json.optJSONArray("courseList");
                    // courseList is optional; without it no confirmation dialog is shown later.
                    if (courseArray!=null){
                        for (int i = 0; i < courseArray.length(); i++) {
                            arrayList.add(courseArray.optString(i));
                        }
                    }
                }
                // With no content, the WebView is never loaded and message 1 is not sent.
                if (EmptyChecker.isEmpty2(agreementcontent)) {
                    return;
                }
                // Fills the {LinkMan}, {IDCard}, {Tel} and {Email} placeholders. It also turns the
                // "身份证号：" label into the chosen document type (index 9) followed by "：".
                agreementcontent = agreementcontent
                        .replace("{LinkMan}", apply.get(0))
                        .replace("{IDCard}", apply.get(2))
                        .replace("{Tel}", apply.get(6))
                        .replace("{Email}", apply.get(4))
                        .replace("身份证号：", apply.get(9) + "：");
                // The actual WebView load is done by onHandlerMessage case 1.
                uiHandler.sendEmptyMessage(1);
                break;
            case 65543:
                int signErrcode = new JSONObject(data).optInt("errcode");
                // On failure only a toast is shown and the signing area stays visible, so the user
                // can try again.
                if (signErrcode != 0) {
                    ToastUtils.makeText(activityContext, "协议签署失败！", Toast.LENGTH_SHORT).show();
                    break;
                }
                agreement_rl.setVisibility(View.GONE);
                ToastUtils.makeText(activityContext, "协议签署成功！", Toast.LENGTH_SHORT).show();
                // Result code 0 is returned to the caller after a successful signature.
                setResult(0);
                break;
        }
    }
    /**
     * Adapter of course names for the confirmation dialog; it reads the list it was given, without
     * copying it.
     */
    public class CourseListAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> list;

        public CourseListAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row every time and ignores convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coure, null);
            TextView course_name_tv = convertView.findViewById(R.id.course_name_tv);
            course_name_tv.setText(list.get(position));
            return convertView;
        }
    }

}
