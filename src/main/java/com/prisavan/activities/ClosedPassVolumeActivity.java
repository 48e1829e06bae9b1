/*
 * Shows a list of locked practice papers and sends the user to the order confirmation screen to
 * buy them. Tapping any row opens a purchase prompt; its buy action, like the separate buy button,
 * starts ConfirmationOrdersActivity, and its cancel action only closes the prompt.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HighFrequencyAdapter;
import dialog.CustomDialog;

public class ClosedPassVolumeActivity extends BaseActivity implements View.OnClickListener {

    private ListView volumeListView;
    private List<HighFrequencyListContentData> volumeList;
    private TextView buyButton;

    private void initViews() {
        buyButton = (TextView) findViewById(R.id.id_buy);
        buyButton.setOnClickListener(this);
        // The list is filled before the adapter is created, because the adapter receives it right
        // below.
        fillVolumeList();
        volumeListView = (ListView) findViewById(R.id.id_list_question_bank);
        HighFrequencyAdapter volumeAdapter = new HighFrequencyAdapter(3, volumeList, this);
        volumeListView.setAdapter(volumeAdapter);
        volumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBuyDialog();
            }
        });
    }

    private void fillVolumeList() {
        volumeList = new ArrayList<>();
        // Adds five entries with the same title and stats text, so every row looks alike and leads
        // to the same prompt.
        for (int i = 0; i < 5; i++) {
            volumeList.add(new HighFrequencyListContentData("秘密通关卷轴", 0, "难度 4.7          1728人已做", false));
        }
    }

    private void showBuyDialog() {
        View dialogView = View.inflate(activityContext, R.layout.dialog_need_buy, null);
        TextView tips = (TextView) dialogView.findViewById(R.id.id_message);
        tips.setText("该试卷需要购买才能够做题，请先购买！");
        CustomDialog dialog = new CustomDialog(activityContext, 0, 0, dialogView, R.style.MyDialogStyle);
        dialog.show();
        TextView cancel = (TextView) dialog.findViewById(R.id.id_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView commit = (TextView) dialogView.findViewById(R.id.id_commit);
        commit.setText("购买");
        // Buy starts the order screen but does not dismiss this dialog.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ClosedPassVolumeActivity.this,
                        ConfirmationOrdersActivity.class));
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When trySetStatusBarMode reports failure, the method falls back to setting a fixed ARGB
        // status-bar colour.
        if (!LoginUtils.trySetStatusBarMode(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is handled here; any other id is ignored.
        switch (v.getId()) {
            case R.id.id_buy:
                startActivity(new Intent(ClosedPassVolumeActivity.this,
                        ConfirmationOrdersActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_pass_volume);
        initViews();
    }
}
