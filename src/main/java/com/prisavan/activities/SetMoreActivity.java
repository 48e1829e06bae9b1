/*
 * Shows a settings menu with three rows: collected lessons, notices, and a dial-out dialog. The
 * first two rows open their screens only when App.isPaused and App.isLoading are both false. With
 * App.isPaused true they call LoginGuard.showLogin, and with only App.isLoading true they show a
 * not-supported message. Returning from the notice screen triggers an unread-count request. Its
 * reply is stored in unreadCount and posted to the UI handler as message 0x501, which redraws the
 * badge through updateBadge.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginGuard;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

public class SetMoreActivity extends BaseActivity implements View.OnClickListener {

    private CipherSharedPreferences preferences;
    private Intent collectIntent;
    private TextView noticeNumberView;
    private int unreadCount;
    /**
     * Category sent as masterId. It is filled from the launching intent and, if that is empty or
     * null, from preferences when the unread count is requested.
     */
    private String categoryId="";

    private void initViews() {
        RelativeLayout rlOne = (RelativeLayout) findViewById(R.id.id_rl_one);
        RelativeLayout rlTwo = (RelativeLayout) findViewById(R.id.id_rl_two);
        RelativeLayout rlThree = (RelativeLayout) findViewById(R.id.id_rl_three);

        rlOne.setOnClickListener(this);
        rlTwo.setOnClickListener(this);
        rlThree.setOnClickListener(this);
        noticeNumberView=(TextView)findViewById(R.id.not_notice_number);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more);

        if (getIntent()!=null){
            categoryId=getIntent().getStringExtra("categoryId");
        }
        preferences=new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        initViews();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_rl_one:
                // isPaused is checked before isLoading, so when both are true the login prompt
                // wins.
                if (!App.isPaused) {
                    if(App.isLoading){
                        showMessageDialog("离线模式暂不支持");
                    }else
                    {
                        collectIntent = new Intent(this, CollectedLessonsActivity.class);
                        startActivity(collectIntent);
                    }

                } else {
                    LoginGuard.showLogin(activityContext);
                }
                break;
            case R.id.id_rl_two:
                if (!App.isPaused) {
                    if(App.isLoading){
                        showMessageDialog("离线模式暂不支持");
                    }else
                    {
                        collectIntent = new Intent(this, NoticeActivity.class);
                        // Request code 1281 equals 0x501, the value onActivityResult checks, so
                        // the unread count is refreshed when the notice screen returns.
                        startActivityForResult(collectIntent,1281);
                    }
                } else {
                    LoginGuard.showLogin(activityContext);
                }
                break;
            case R.id.id_rl_three:
                showCallDialog();
                break;
        }
    }

    private void showCallDialog(){

        // Builds a bottom-anchored dialog with a transparent, padding-free window sized to the
        // full display width and height. Its two buttons either dial or just dismiss.
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);

        WindowManager.LayoutParams lp=window.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        view.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing after dialPhone closes the sheet behind the dialer.
                dialPhone("0000000000");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public void dialPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    public void requestUnreadCount() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // TextUtils.isEmpty also covers a null extra. The fallback is read from preferences under
        // "categoryId" with "10" as the default, and it is kept in the field for later calls.
        if (TextUtils.isEmpty(categoryId)){
            categoryId=preferences.getString("categoryId","10");
        }
        hashMap.put("masterId", categoryId);
        requestApiWithCode(App.apiHost + "/notice/getUnreadNum", "【通知】通知获取未读数量", hashMap, 0x601);
    }

    @Override
    protected void onJsonSuccess(JSONObject jo, int apiCode) {
        super.onJsonSuccess(jo, apiCode);
        switch (apiCode) {
            case 0x601:
                try {
                    // If "unRead" is missing or not a number, the exception is logged and
                    // unreadCount keeps its previous value, initially 0. The badge update below is
                    // still posted.
                    unreadCount = jo.getInt("unRead");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(0x501);
                break;

        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 0x501:
                //有通知
                updateBadge(noticeNumberView, unreadCount);
                break;

        }
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result code and data are not checked, so any return from request 0x501 refreshes the
        // count.
        if (requestCode == 0x501) {
            requestUnreadCount();
        }
    }

    /**
     * Hides the badge for 0 or less and returns. 1 to 99 show the number on
     * notice_red_background_main. Anything above 99, such as 150, shows "99+" on
     * notice_red_background.
     */
    public void updateBadge(TextView textView, int number) {

        if (number > 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            return;
        }
        if (number > 99) {
            textView.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.notice_red_background, null));
            textView.setText("99+");
        } else {
            textView.setBackground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.notice_red_background_main, null));
            textView.setText( String.valueOf(number));
        }


    }
}
