/*
 * Shows either the user registration agreement or the privacy policy, fetched from the server, as
 * HTML in a WebView. onCreate reads the isUserRpt, isUserTip and isSDKTip extras and binds views.
 * requestAgreement then picks the endpoint and app type, and loadAgreement builds the parameters
 * passed to requestApi. The reply arrives in onSuccess2, which loads its content field into the
 * WebView.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.utils.AppLogger;
import com.xiaomi.R;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationAgreementActivity extends BaseActivity {


    private boolean isUserRpt;
    private TextView titleText;
    private WebView webView;
    private String agreementContent;
    private String agreementName;
    private String appType;
    private boolean isUserTip;
    private boolean isSdkTip;
    private ImageView backButton;

    /**
     * 加载数据
     */
    private void loadAgreement(String urlPath, String type) {
        // appname is sent URL-encoded as UTF-8. If encoding fails, the error is logged and the
        // field is left out.
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("type", type);
        try {
            map.put("appname", URLEncoder.encode(getResources().getString(R.string.app_name), "UTF-8"));
        } catch (Exception e) {
            AppLogger.logError(logTag, e.getMessage());
        }
        // These titles replace the agreementName that requestAgreement set just before this call.
        // isUserTip wins when both flags are true, and with neither flag no agreementType is sent.
        if (isUserTip) {
            titleText.setText("收集个人信息清单");
            map.put("agreementType", "2");
        } else if (isSdkTip) {
            titleText.setText("第三方共享个人信息清单");
            map.put("agreementType", "1");
        }
        String logTagStr = isUserRpt ? "【登录_注册】" : "【登录_注册】获取新隐私协议_示例学堂";
        requestApi(App.apiHost + urlPath, logTagStr, map);
    }

    private void requestAgreement() {
        String urlPath;
        if (isUserRpt) {//用户注册协议
            agreementName = "用户注册协议";
            urlPath = "/userInfo/getYTKRegistrationAgreement";
        } else {//隐私政策
            agreementName = "隐私政策";
            urlPath = "/userInfo/getYTKPrivacyAgreement";
        }


        // The first matching package check decides the type, so the order of these tests matters.
        // With no match, "1" is sent.
        if (MainActivity.isSupportedPackage()) {
            appType = "2";
        } else if (MainActivity.isHealthPackageS()) {
            appType = "3";
        } else if (MainActivity.isHealthPackageU()) {
            appType = "4";
        } else if (MainActivity.isHealthPackageT()) {
            appType = "5";
        } else {
            appType = "1";
        }


        titleText.setText(agreementName);
        loadAgreement(urlPath, appType);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = findViewById(com.prisavan_health.R.id.gobcak_iv);
        backButton.setOnClickListener(view -> finish());
        titleText = findViewById(com.prisavan_health.R.id.tetle_tv);
        webView = findViewById(com.prisavan_health.R.id.register_agreement_wv);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.prisavan_health.R.layout.com_register__agreement_layout);
        Intent i = getIntent();
        // isUserRpt defaults to true, so an intent without extras loads the registration
        // agreement.
        isUserRpt = i.getBooleanExtra("isUserRpt", true);
        isUserTip = i.getBooleanExtra("isUserTip", false);
        isSdkTip = i.getBooleanExtra("isSDKTip", false);
        initViews();
        requestAgreement();
    }


    @Override
    protected void onSuccess2(String result, int statuCode) throws Exception {
        super.onSuccess2(result, statuCode);
        JSONObject obj = new JSONObject(result);
        agreementContent = obj.optString("content");

        // In one package variant, a fixed phrase in the content is replaced with the app_name
        // string. A missing content field gives an empty string, which skips this and loads an
        // empty page.
        if(!TextUtils.isEmpty(agreementContent) && MainActivity.isHealthPackageU()){
            agreementContent = agreementContent.replace("样例课堂", getString(R.string.app_name));
        }
        webView.loadDataWithBaseURL(null, agreementContent, "text/html", "UTF-8", null);
    }
}
