/*
 * Lets the user pick pre-exam subjects, accept an agreement and confirm an order, beside a
 * countdown to local midnight. initViews binds the views, builds three placeholder escorts once,
 * sets their adapter and starts the countdown; it is called from both onCreateView and onResume.
 * The timer is cancelled and cleared in onStop and onDestroy, so the next resume starts a fresh
 * one. Tapping a row toggles its check box and escort flag, and once every escort is checked the
 * host activity's container switches to GeneralPracticeFragment and the tab lines and colours
 * swap. Confirming opens ConfirmationOrdersActivity only while practiceRadio is checked, which the
 * agreement screen's result code 1 also sets.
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.activities.AgreementActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.PreexamEscort;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.adapter.PreexamEscortAdapter;

public class SingleFamilyFragment extends BaseFragmentNew implements View.OnClickListener, ListView.OnItemClickListener {

    private RadioButton practiceRadio;
    private TextView hourView, minuteView, secondView, agreementView, confirmView;
    /**
     * At most one timer exists at a time; null means none is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Reused for both the agreement screen and the confirmation screen.
     */
    private Intent intent;
    private ListView courseList;
    private PreexamEscortAdapter escortAdapter;
    /**
     * Created once by initEscorts and kept across view rebinds; row taps change its check flags.
     */
    private List<PreexamEscort> escorts;
    private View line1, line2;
    private TextView generalPracticeTv, singleFamilyTv;
    /**
     * The activity's support fragment manager, assigned in onCreateView after initViews; only
     * showGeneralPractice, run from row taps, reads it.
     */
    private FragmentManager fragmentManager = null;

    //添加通用习题Fragment
    GeneralPracticeFragment generalPracticeFragment;

    /**
     * 全部选中时切换到通用习题界面
     */
    public void showGeneralPractice() {
        // Stays true only if every escort is checked; an empty list also counts as all checked.
        boolean tag = true;
        for (int i = 0; i < escorts.size(); i++) {
            if (!escorts.get(i).isCheck()) {
                tag = false;
            }
        }
        if (tag == true) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            generalPracticeFragment = new GeneralPracticeFragment();
            line1.setVisibility(View.GONE);
            generalPracticeTv.setTextColor(getResources().getColor(
                    R.color.gf8a92f));
            singleFamilyTv
                    .setTextColor(getResources().getColor(R.color.g333333));
            line2.setVisibility(View.VISIBLE);
            // Replaces whatever the activity shows in buy_preexa_escort_fl with a new instance
            // each time.
            transaction.replace(R.id.buy_preexa_escort_fl, generalPracticeFragment);
            transaction.commit();
        }

    }

    public void goToConfirm() {
        // onActivityResult checks practiceRadio after the agreement screen returns 1; while it is
        // unchecked, a toast asks the user to read the agreement.
        if (practiceRadio.isChecked()) {
            intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
            startActivity(intent);
        } else {
            ToastUtils.makeText(getActivity(), "请先阅读《考前押密协议》",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void startCountDown() {
        long currentTime = System.currentTimeMillis();
        // Milliseconds until the next local midnight. With X = (now + raw offset) mod one day, the
        // expression reduces to one day minus X. At a raw offset of +8 h and a local time of
        // 22:00, X is 22 h and the timer runs 2 h, which is 7,200,000 ms.
        long nextDayTime = 24 * 60 * 60 * 1000
                - (currentTime - (currentTime - (currentTime + TimeZone.getDefault()
                .getRawOffset())
                % (24 * 60 * 60 * 1000)));
        // initViews and onResume both call this, so the guard keeps the second call from starting
        // a second timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(nextDayTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Map<String, Long> map = TimeUtils
                            .splitDuration(millisUntilFinished);
                    // Hours are shown unpadded, while minutes and seconds are padded to two
                    // digits, so 1 h 5 min 7 s shows as 1, 05 and 07.
                    hourView.setText(map.get("hour").toString());
                    if (map.get("minute") < 10) {
                        minuteView.setText("0" + map.get("minute").toString());
                    } else {
                        minuteView.setText(map.get("minute").toString());
                    }
                    if (map.get("second") < 10) {
                        secondView.setText("0" + map.get("second").toString());
                    } else {
                        secondView.setText(map.get("second").toString());
                    }
                }

                @Override
                public void onFinish() {
                    ToastUtils.makeText(getActivity(), "格式错误", Toast.LENGTH_SHORT)
                            .show();
                }
            };
            countDownTimer.start();
        }

    }

    public void initEscorts() {
        escorts = new ArrayList<>();
        // Three placeholders share the same name and price; only the first starts checked, so
        // showGeneralPractice waits until the other two are ticked.
        for (int i = 0; i < 3; i++) {
            PreexamEscort escort = new PreexamEscort();
            escort.setSubjectName("科目名称科目名称科目名称科目名称科目名称科目名称科目名称科目名称");
            escort.setPrice(100.00);
            if (i == 0) {
                escort.setCheck(true);
            } else {
                escort.setCheck(false);
            }
            escorts.add(escort);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the agreement screen started in onClick, and result code 1 marks it
        // accepted.
        if (requestCode == 0) {
            if (resultCode == 1) {
                practiceRadio.setChecked(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_family_agreement:
                intent = new Intent(getActivity(), AgreementActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.single_family_confirm:
                goToConfirm();
                break;

            default:
                break;
        }
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.com_single_family_fragment_layout, null, false);

        initViews(rootView);

        fragmentManager = getActivity().getSupportFragmentManager();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.preexam_check);
        // The row's current check box state decides the new value, and the escort flag is set to
        // match.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            escorts.get(position).setCheck(false);
        } else {
            checkBox.setChecked(true);
            escorts.get(position).setCheck(true);
        }
        showGeneralPractice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebinds the views and sets a new adapter over the existing escorts, so
        // what was checked is kept.
        initViews(rootView);
        startCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the timer here lets the next onResume start a fresh countdown
        // from the current time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void initViews(View view) {
        practiceRadio = (RadioButton) view.findViewById(R.id.single_practice_rb);
        hourView = (TextView) view.findViewById(R.id.single_family_hour);
        minuteView = (TextView) view.findViewById(R.id.single_family_minute);
        secondView = (TextView) view.findViewById(R.id.single_family_second);
        agreementView = (TextView) view
                .findViewById(R.id.single_family_agreement);
        agreementView.setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.single_family_confirm);
        // title下面的线
        line1 = getActivity().findViewById(R.id.lineforbuypre1);
        line2 = getActivity().findViewById(R.id.lineforbuypre2);
        // “通用”及“单科”转换的textView
        generalPracticeTv = (TextView) getActivity().findViewById(
                R.id.general_practice_tv);
        singleFamilyTv = (TextView) getActivity().findViewById(
                R.id.single_family_tv);
        confirmView.setOnClickListener(this);
        courseList = (ListView) view.findViewById(R.id.buy_course_lv);
        // Keeps the existing escorts and their checks when the views are rebound.
        if (escorts == null) {
            initEscorts();
        }
        escortAdapter = new PreexamEscortAdapter(getActivity(), escorts,
                new PreexamEscortAdapter.PreexamEscortCallback() {
                });
        courseList.setAdapter(escortAdapter);
        courseList.setOnItemClickListener(this);
        startCountDown();
    }

}
