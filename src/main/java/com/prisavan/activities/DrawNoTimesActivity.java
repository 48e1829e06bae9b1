package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_health.R;

/**
 * Dialog-style notice that the user has used up the draws of a lucky-draw activity; DrawActivity
 * opens it instead of calling the server when no draws are left.
 */
public class DrawNoTimesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_no_times);
        findViewById(R.id.close_iv_draw_no_times).setOnClickListener(v -> finish());
        // Both the close icon and the OK button just close the notice; no result is set.
        findViewById(R.id.draw_no_times_ok_btn).setOnClickListener(v -> finish());
    }
}
