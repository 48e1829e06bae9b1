/*
 * Shows a single deposit offer from the SingleDepositBean passed in the intent, in a full-width
 * window centred on screen. It closes itself after about 16 seconds through countdownTask, which
 * reposts itself once a second on uiHandler. The pay button opens the order screen for the bean's
 * order state and then finishes; onDestroy clears uiHandler so the countdown stops.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.SingleDepositBean;
import com.prisavan_health.R;

public class SingleDepositActivity extends BaseActivity implements View.OnClickListener {

    private TextView moneyText, numberText;
    private ImageView payButton, closeButton;
    private SingleDepositBean depositBean;
    private int secondsElapsed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singledeposit);

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The window width is stretched to the display width and centred, so the layout shows as a
        // full-width panel.
        p.width = display.getWidth();
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);

        readDepositBean(getIntent());
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Counts one step per second and finishes when the counter has reached 15. From the first post
     * at 1 s, the counter reaches 15 at 15 s and the run at 16 s closes the activity.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if(secondsElapsed == 15) {
                SingleDepositActivity.this.finish();
            } else {
                secondsElapsed += 1;
                uiHandler.postDelayed(this,1000);
            }

        }
    };

    private void readDepositBean(Intent intent) {
        // initViews dereferences this bean right away, so the intent has to carry the
        // "SingleDepositBean" extra.
        depositBean = (SingleDepositBean)intent.getSerializableExtra("SingleDepositBean");
    }

    private void initViews() {
        moneyText = findViewById(R.id.dj_money_tv);
        numberText = findViewById(R.id.dj_number_tv);
        payButton = findViewById(R.id.dj_pay_img);
        closeButton = findViewById(R.id.dj_close_img);
        payButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        numberText.setText(depositBean.getNumber() + "");
        // Builds the offer text by type; any other type leaves moneyText unchanged. Type "0" with
        // deposit "50.00" and cut "200.00" gives "定金50 立减200". Type "1" with rate "0.8" gives 0.8
        // x 10 = "8.0", and removing ".0" turns it into "8折".
        switch (depositBean.getType()) {
            case "0":
                moneyText.setText("定金" + depositBean.getDepositAmount().replace(".00","") + " 立减" + depositBean.getCutPrice().replace(".00",""));
                break;
            case "1":
                String discount = Double.parseDouble(depositBean.getRate()) * 10 + "";
                moneyText.setText("定金" + depositBean.getDepositAmount().replace(".00","") + " 享" + (discount + "折").replace(".0","") + "优惠" );
                break;
        }

        // Starts the auto-close countdown once the views are filled.
        uiHandler.postDelayed(countdownTask,1000);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.dj_close_img:
                finish();
                break;
            case R.id.dj_pay_img:
                openByOrderState();
                finish();
                break;
        }
    }

    private void openByOrderState() {
        // Order state "-1" opens the deposit activity page by id. States "0" and "1" both open the
        // payment page, and "2" opens the payment result. Other states open nothing, but onClick
        // still finishes.
        switch (depositBean.getZyOrderState()) {
            case "-1":
                startActivity(new Intent(this,DepositActActActivity.class).putExtra("activityId",depositBean.getId()));
                break;
            case "0":
                startActivity(new Intent(this, DepositOrderPayActivity.class).putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
            case "1":
                startActivity(new Intent(this,DepositOrderPayActivity.class).putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
            case "2":
                startActivity(new Intent(this, DepositOrderPayResultActivity.class).putExtra("orderGuid", depositBean.getOrderGuid()).putExtra("commodityId", depositBean.getCommodityId()));
                break;
        }
    }
}
