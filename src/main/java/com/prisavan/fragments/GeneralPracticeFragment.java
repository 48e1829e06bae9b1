/*
 * Runs the pre-exam package purchase screen, made of an agreement choice, a list of three sample
 * subjects with single selection, and a countdown to the end of the local day. Confirming an order
 * opens ConfirmationOrdersActivity only when the agreement radio is checked; returning from
 * AgreementActivity with result code 1 checks it. startCountdown creates the timer only when none
 * exists, onStop and onDestroy cancel and clear it, and bindViews starts it again on resume.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.activities.AgreementActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.PreexamEscort;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.adapter.PreexamEscortAdapter;

/**
 * 考前押密界面
 */
public class GeneralPracticeFragment extends BaseFragmentNew implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null whenever no countdown runs; startCountdown checks this so repeated calls keep a single
     * timer.
     */
    private CountDownTimer countDownTimer;

    View rootView;

    // 同意协议
    private RadioButton agreementRadio;
    // 时
    private TextView hourText;
    // 分
    private TextView minuteText;
    // 秒
    private TextView secondText;
    // 押密协议
    private TextView agreementText;

    private Intent intent;
    // 确认订单
    private TextView confirmText;
    // 课程列表
    private ListView courseListView;
    // 考试类型集合
    private List<PreexamEscort> escorts;

    private PreexamEscortAdapter escortAdapter;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.general_practice_agreement:
                // 跳转到协议界面
                intent = new Intent(getActivity(), AgreementActivity.class);
                // Request code 0 is the one matched in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            // 确认订单按钮
            case R.id.general_practice_confirm:
                goToConfirmOrder();
                break;
        }
    }

    /**
     * 跳转到确认订单界面
     */
    public void goToConfirmOrder() {

        if (agreementRadio.isChecked()) {
            intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
            startActivity(intent);

        } else {
            ToastUtils.makeText(getActivity(), "请先阅读《考前押密协议》", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定控件
     */
    public void bindViews(View view) {

        agreementRadio = (RadioButton) view.findViewById(R.id.general_practice_rb);

        hourText = (TextView) view.findViewById(R.id.general_practice_hour);
        minuteText = (TextView) view.findViewById(R.id.general_practice_minute);
        secondText = (TextView) view.findViewById(R.id.general_practice_second);
        agreementText = (TextView) view.findViewById(R.id.general_practice_agreement);
        agreementText.setOnClickListener(this);
        confirmText = (TextView) view.findViewById(R.id.general_practice_confirm);
        confirmText.setOnClickListener(this);

        courseListView = (ListView) view.findViewById(R.id.buy_course_lv);
        if (escorts == null) {
            loadEscorts();
        }
        escortAdapter = new PreexamEscortAdapter(getActivity(), escorts, new PreexamEscortAdapter.PreexamEscortCallback() {

        });

        courseListView.setAdapter(escortAdapter);
        courseListView.setOnItemClickListener(this);
        // 进行时间的倒计时：
        startCountdown();
    }

    /**
     * 倒计时到当天结束
     */
    public void startCountdown() {
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis + TimeZone.getDefault().getRawOffset();
        long dayMillons = 24 * 60 * 60 * 1000;// 一天的毫秒数
        // Adding the zone's raw offset gives local wall time, and its remainder modulo one day is
        // the time already passed today. Subtracting that remainder from the current time gives
        // the instant of local midnight. The raw offset leaves daylight saving out.
        long dayLastMillons = currentTimeMillis - time % dayMillons;// 当前毫秒数减去今天已使用的毫秒数
        long costTime = currentTimeMillis - dayLastMillons;
        // Remaining time today; for example, at 22:30:00 local time the remainder is 81,000,000
        // ms, so endTime is 86,400,000 − 81,000,000 = 5,400,000 ms, which is one and a half hours.
        long endTime = dayMillons - costTime;
        if (countDownTimer == null) {
            // Ticks once a second; minutes and seconds are padded to two digits but hours are not,
            // so 1 h 5 min 3 s shows as 1, 05, 03.
            countDownTimer = new CountDownTimer(endTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Map<String, Long> timeMap = TimeUtils.splitDuration(millisUntilFinished);
                    hourText.setText(timeMap.get("hour").toString());
                    if (timeMap.get("minute") < 10)
                        minuteText.setText("0" + timeMap.get("minute").toString());
                    else
                        minuteText.setText(timeMap.get("minute").toString());
                    if (timeMap.get("second") < 10)
                        secondText.setText("0" + timeMap.get("second").toString());
                    else
                        secondText.setText(timeMap.get("second").toString());
                    AppLogger.logDebug("time", timeMap.get("hour") + ":" + timeMap.get("minute") + ":" + timeMap.get("second"));
                }

                @Override
                public void onFinish() {
                    ToastUtils.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 初始化科目列表：
     */
    public void loadEscorts() {
        // Three sample entries with the same name and a price of 100; only the first starts
        // checked, matching the single-selection rule in onItemClick.
        escorts = new ArrayList<PreexamEscort>();
        for (int i = 0; i < 3; i++) {
            PreexamEscort preexamEscort = new PreexamEscort();
            preexamEscort.setSubjectName("《考试名称》全i科");
            preexamEscort.setPrice((double) 100);
            if (i == 0) {
                preexamEscort.setCheck(true);
            } else {
                preexamEscort.setCheck(false);
            }
            escorts.add(preexamEscort);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the agreement screen, launched with request code 0, returning result code 1 checks
        // the radio.
        if (requestCode == 0 && resultCode == 1) {
            agreementRadio.setChecked(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.com_general_practice_fragment_layout, null, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same guard as onStop; after either one, countDownTimer is null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int currentPosition, long id) {
        // 获取点击项内部的checkbox：
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.preexam_check);
        // Keeps at most one item selected: the clicked item toggles, and every other item is
        // unchecked in the model, along with its row checkbox when that row is on screen.
        for (int i = 0; i < escorts.size(); i++) {
            AdapterView<?> parent = adapterView;
            int j = i;
            if (j == currentPosition) {
                if (checkBox.isChecked()) {
                    // 传入位置为true
                    checkBox.setChecked(false);
                    escorts.get(j).setCheck(false);
                } else {
                    // 当前点击项：
                    checkBox.setChecked(true);
                    escorts.get(j).setCheck(true);
                }
            } else {
                // 将剩余的所有状态设置为 false
                View view1 = parent.getChildAt(j - parent.getFirstVisiblePosition());
                if (view1 != null) {
                    CheckBox checkBox1 = (CheckBox) view1.findViewById(R.id.preexam_check);
                    checkBox1.setChecked(false);
                }
                escorts.get(j).setCheck(false);
            }
        }
    }

    @Override
    public void onResume() {
        // 刷新界面：
        super.onResume();
        // Views are bound again and the adapter rebuilt on every resume; the list keeps its
        // current data.
        bindViews(rootView);

        // bindViews above has already started the timer, so this call finds countDownTimer set and
        // creates no second one.
        startCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the timer lets the next resume build a new one with the
        // remaining time recomputed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
