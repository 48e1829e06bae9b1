/*
 * Shows the outcome of a lottery draw as a full-screen overlay. readIntent takes the result type,
 * prize detail and prize index from the launching intent, and initViews makes the layout for that
 * type visible. A win, and a press on the detail or use-now button, each write a "showdrawlist"
 * value to CipherSharedPreferences before the screen closes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.DrawDetailBean;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

public class DrawToastActivity extends BaseActivity implements View.OnClickListener{
    private View losingLayout,winningLayout,losingDetailLayout;
    private TextView messageView1, messageView2, messageView3;
    private ImageView winningImage;
    private String toastType;
    private CipherSharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DrawDetailBean drawDetail;
    private int prizeIndex = 0;
    private void readIntent(Intent intent){
        toastType = intent.getStringExtra("toasttype");
        intent.getStringExtra("liveId");
        drawDetail=(DrawDetailBean) intent.getSerializableExtra("drawdetailbean");
        // Defaults to 0 when the extra is absent, as in the no-eligibility case.
        prizeIndex = intent.getIntExtra("index", 0);
    }

    private void initViews(){
        findViewById(R.id.close_iv_losing_lottery_layout).setOnClickListener(this);
        losingLayout = findViewById(R.id.losing_lottery_layout);
        messageView1 = (TextView) findViewById(R.id.toast_message1);
        losingDetailLayout = findViewById(R.id.losing_lottery_detail_layout);
        messageView2 = (TextView) findViewById(R.id.toast_message2);
        findViewById(R.id.detailbtn).setOnClickListener(this);
        winningLayout = findViewById(R.id.winning_layout);
        winningImage = (ImageView) findViewById(R.id.winning_iv);
        messageView3 = (TextView) findViewById(R.id.toast_message3);
        findViewById(R.id.use_now_btn).setOnClickListener(this);
        // Only types "1" to "4" change anything here. Type "0", which DrawActivity sends when
        // failedPrizeJump is neither 0 nor 1, leaves every layout at its layout-file visibility,
        // as does any unknown type.
        if (TextUtils.equals("1", toastType)) { //无抽奖资格
            losingLayout.setVisibility(View.VISIBLE);
            messageView1.setVisibility(View.VISIBLE);
            messageView1.setText("您没有本次活动的抽奖资格;\n如有疑问，请联系您的班主任");
        } else if (TextUtils.equals("2", toastType)) { //中奖信息
            // Writes 2 as soon as a win is displayed, before any button is pressed.
            prefsEditor.putInt("showdrawlist",2);
            prefsEditor.apply();
            winningLayout.setVisibility(View.VISIBLE);
            // The prize is looked up again in the bean by the index DrawActivity passed.
            messageView3.setText(drawDetail.getPrizeList().get(prizeIndex).getTitle());
            ImageLoader2.with(activityContext).load(drawDetail.getPrizeList().get(prizeIndex).getImg()).into(winningImage);
        } else if (TextUtils.equals("3", toastType)) { //未中奖提示1
            losingLayout.setVisibility(View.VISIBLE);
            messageView1.setVisibility(View.VISIBLE);
            // Each full-width comma in the notice becomes a line break, so "A，B" shows as two
            // lines.
            messageView1.setText(drawDetail.getFailedPrizeNotice().replace("，","\n"));
        } else if (TextUtils.equals("4", toastType)) { //未中奖提示2
            losingLayout.setVisibility(View.VISIBLE);
            losingDetailLayout.setVisibility(View.VISIBLE);
            messageView2.setText(drawDetail.getFailedPrizeNotice().replace("，","\n"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_iv_losing_lottery_layout:
                onBackPressed();
                break;
            case R.id.detailbtn:
            case R.id.use_now_btn:
                // Both buttons write 1, which overwrites the 2 stored when a win was shown.
                prefsEditor.putInt("showdrawlist",1);
                prefsEditor.apply();
                onBackPressed();
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_toast);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth();
        // The display width together with FILL gravity makes the window cover the screen.
        p.gravity = Gravity.FILL;
        getWindow().setAttributes(p);
        prefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        // The editor is created here, before initViews, because the win branch writes to it
        // immediately.
        prefsEditor = prefs.edit();
        readIntent(getIntent());
        initViews();
        // Only a win can be dismissed by tapping outside the window.
        if (TextUtils.equals("2", toastType)) {
            this.setFinishOnTouchOutside(true);
        }
    }
}
