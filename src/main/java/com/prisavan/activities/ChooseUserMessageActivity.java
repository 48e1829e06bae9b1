/*
 * Collects a user profile (age band, working state, education level and province) through three
 * groups of single-choice check boxes and a bottom-anchored province picker, then posts it to the
 * server and opens a screen chosen from the launching intent. onCreate reads the intent before
 * binding views, and every selection sets a flag and recomputes whether the submit button is live.
 * Submission runs only when all four flags are set and a target is known. Each reply callback
 * opens that target, passing on any home course JSON it received.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.Pickers;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.PickerScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseUserMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView cityView;
    private String selectedCity;
    /**
     * Filled once by loadProvinces with one entry per element of the province asset, in file
     * order. The picker dialog shows these entries.
     */
    private List<Pickers> pickerList;
    private CheckBox checkAgeOne, checkAgeTwo, checkAgeThree, checkAgeFour;
    /**
     * Each group array lets its select method treat the boxes as one single-choice set; the index
     * order matches the binding in bindViews.
     */
    private CheckBox[] ageBoxes = new CheckBox[4];
    /**
     * Holds the label text of the checked age box. ageCode maps this text to a request code, so it
     * must equal one of its four labels exactly.
     */
    private String selectedAge;

    private CheckBox checkWorkOne, checkWorkTwo, checkWorkThree;
    private CheckBox[] workBoxes = new CheckBox[3];
    /**
     * Label text of the checked work box, sent to the server unchanged rather than mapped to a
     * code.
     */
    private String selectedWork;

    private CheckBox checkEducationOne, checkEducationTwo, checkEducationThree, checkEducationFour;
    private CheckBox[] educationBoxes = new CheckBox[4];
    private String selectedEducation;

    //去并继续学习按钮  判断是否可以点击
    private boolean canSubmit, ageChosen, workChosen, educationChosen, cityChosen;
    private TextView studyButton;
    /**
     * Only the runtime class of this instance is used, as the target of the intent opened after
     * submission. It stays null unless the launching intent names a known act.
     */
    private Activity targetActivity;
    // 首页选中的科目
    private HomeSelectCourse selectedCourse;

    /**
     * Must run after setContentView. It creates pickerList before loadProvinces fills it, and
     * routes every box and the city label to this activity's onClick.
     */
    private void bindViews() {
        cityView = (TextView) findViewById(R.id.id_choose_city);
        cityView.setOnClickListener(this);

        checkAgeOne = (CheckBox) findViewById(R.id.id_check_one);
        checkAgeTwo = (CheckBox) findViewById(R.id.id_check_two);
        checkAgeThree = (CheckBox) findViewById(R.id.id_check_three);
        checkAgeFour = (CheckBox) findViewById(R.id.id_check_four);
        checkAgeOne.setOnClickListener(this);
        checkAgeTwo.setOnClickListener(this);
        checkAgeThree.setOnClickListener(this);
        checkAgeFour.setOnClickListener(this);
        ageBoxes[0] = checkAgeOne;
        ageBoxes[1] = checkAgeTwo;
        ageBoxes[2] = checkAgeThree;
        ageBoxes[3] = checkAgeFour;

        checkWorkOne = (CheckBox) findViewById(R.id.id_check_five);
        checkWorkTwo = (CheckBox) findViewById(R.id.id_check_six);
        checkWorkThree = (CheckBox) findViewById(R.id.id_check_seven);
        checkWorkOne.setOnClickListener(this);
        checkWorkTwo.setOnClickListener(this);
        checkWorkThree.setOnClickListener(this);
        workBoxes[0] = checkWorkOne;
        workBoxes[1] = checkWorkTwo;
        workBoxes[2] = checkWorkThree;

        checkEducationOne = findViewById(R.id.id_check_eight);
        checkEducationTwo = findViewById(R.id.id_check_night);
        checkEducationThree = findViewById(R.id.id_check_ten);
        checkEducationFour = findViewById(R.id.id_check_ten_one);
        checkEducationOne.setOnClickListener(this);
        checkEducationTwo.setOnClickListener(this);
        checkEducationThree.setOnClickListener(this);
        checkEducationFour.setOnClickListener(this);
        educationBoxes[0] = checkEducationOne;
        educationBoxes[1] = checkEducationTwo;
        educationBoxes[2] = checkEducationThree;
        educationBoxes[3] = checkEducationFour;

        studyButton = (TextView) findViewById(R.id.id_to_study);
        pickerList = new ArrayList<>();
        loadProvinces();
        studyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A tap does nothing until all four choices are made and a target activity has
                // been resolved from the intent.
                if (canSubmit && null != targetActivity) {
                    submitUserInfo();
                }
            }
        });
    }

    /**
     * Called after every choice. None of the code here clears a chosen flag, so once all four are
     * set the button stays enabled; its background is the only visual sign of the state.
     */
    private void updateSubmitState() {
        if (this.ageChosen && this.workChosen && this.educationChosen && this.cityChosen) {
            canSubmit = true;
            studyButton.setBackgroundResource(R.drawable.shape_choose_user_message);
        } else {
            canSubmit = false;
            studyButton.setBackgroundResource(R.drawable.shape_choose_user_message_false);
        }
    }

    private void showCityPicker() {
        // A new dialog is built on each call, so reopening resets the wheel to the first entry
        // instead of the previous choice.
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_choose_user_message, null);
        PickerScrollView pickerScrollView = (PickerScrollView) view.findViewById(R.id.id_picker_scrllview);
        pickerScrollView.setOnSelectListener(new PickerScrollView.SelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                selectedCity = pickers.getShowConetnt();
            }
        });
        pickerScrollView.setData(pickerList);
        // Entry 0 is preselected so that a commit without scrolling still stores a city. This
        // relies on pickerList holding at least one entry.
        selectedCity = pickerList.get(0).getShowConetnt();
        pickerScrollView.setSelected(0);

        view.findViewById(R.id.id_tv_back).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.id_commit).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Only commit marks the city as chosen and copies selectedCity into the visible
                // label. Back or an outside tap leaves the old label, even if scrolling already
                // changed selectedCity.
                cityChosen = true;
                cityView.setText(selectedCity);
                dialog.dismiss();
                updateSubmitState();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Window attributes are adjusted after show; if getWindow returns null the method returns
        // early and the dialog keeps its default placement.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (null == dialogWindow) {
            return;
        }
        //设置窗口背景透明
        dialogWindow.setBackgroundDrawable(null);
        // Anchors the dialog to the bottom edge and stretches it to the full display width.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        //设置背景色
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
    }

    /**
     * A click first toggles the box itself. This loop then re-checks the clicked box and unchecks
     * the others, so the group acts like radio buttons and a chosen box cannot be cleared by
     * tapping it again.
     */
    private void selectAge(CheckBox selectedCheck) {
        for (CheckBox checkBox : ageBoxes) {
            if (checkBox == selectedCheck) {
                this.ageChosen = true;
                checkBox.setChecked(true);
                this.selectedAge = checkBox.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }
        updateSubmitState();
    }

    /**
     * Same single-choice logic as selectAge, applied to the three work boxes.
     */
    private void selectWork(CheckBox selectedCheck) {
        for (CheckBox checkBox : workBoxes) {
            if (checkBox == selectedCheck) {
                this.workChosen = true;
                checkBox.setChecked(true);
                this.selectedWork = checkBox.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }
        updateSubmitState();
    }

    /**
     * Same single-choice logic as selectAge, applied to the four education boxes.
     */
    private void selectEducation(CheckBox selectedCheck) {
        for (CheckBox checkBox : educationBoxes) {
            if (checkBox == selectedCheck) {
                this.educationChosen = true;
                checkBox.setChecked(true);
                this.selectedEducation = checkBox.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        // Routes each box to its group's select method by view id; the city label opens the picker
        // instead.
        switch (v.getId()) {
            case R.id.id_check_one:
                selectAge(checkAgeOne);
                break;
            case R.id.id_check_two:
                selectAge(checkAgeTwo);
                break;
            case R.id.id_check_three:
                selectAge(checkAgeThree);
                break;
            case R.id.id_check_four:
                selectAge(checkAgeFour);
                break;
            case R.id.id_choose_city:
                showCityPicker();
                break;
            case R.id.id_check_five:
                selectWork(checkWorkOne);
                break;
            case R.id.id_check_six:
                selectWork(checkWorkTwo);
                break;
            case R.id.id_check_seven:
                selectWork(checkWorkThree);
                break;
            case R.id.id_check_eight:
                selectEducation(checkEducationOne);
                break;
            case R.id.id_check_night:
                selectEducation(checkEducationTwo);
                break;
            case R.id.id_check_ten:
                selectEducation(checkEducationThree);
                break;
            case R.id.id_check_ten_one:
                selectEducation(checkEducationFour);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the whole province asset as UTF-8 and joins its lines without separators. It then adds
     * one picker per array element, holding the element's name and its index as a string; for
     * example, the third element gets "2". Any failure is printed, and the list keeps whatever
     * entries were added before it.
     */
    private void loadProvinces() {
        try {
            //解析json
            InputStreamReader isr = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
            JSONArray provinceArray = new JSONArray(sb.toString());
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject provinecObject = provinceArray.getJSONObject(i);
                pickerList.add(new Pickers(provinecObject.getString("name"), String.valueOf(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    年龄
ListBox
    18岁以下(1).18-24岁（2）.25-40岁（3）.40岁以上（4）
    学历
ListBox
    高中及以下（14），大专（15），本科（16），硕士及以上（17）*/

    private String ageCode() {
        // Maps the age label to the code listed in the comment above; an unmatched label gives an
        // empty string. It is only reached after an age is chosen, so selectedAge is set by then.
        switch (this.selectedAge) {
            case "18岁以下":
                return "1";
            case "18-24岁":
                return "2";
            case "25-40岁":
                return "3";
            case "40岁以上":
                return "4";
            default:
                return "";
        }
    }

    private String educationCode() {
        // Same kind of mapping for education, giving a code from 14 to 17, or an empty string for
        // an unmatched label.
        switch (this.selectedEducation) {
            case "高中及以下":
                return "14";
            case "大专":
                return "15";
            case "本科":
                return "16";
            case "硕士及以上":
                return "17";
            default:
                return "";
        }
    }

    /**
     * Builds the form from the stored account, the city label text, the two mapped codes, the raw
     * work label and the channel name. It then shows the loader and sends the request. onSuccess2
     * recognises the reply by the fixed request code passed here.
     */
    private void submitUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("uid", App.loadAccount(this).getUid());
        params.put("province", cityView.getText().toString());
        params.put("age", ageCode());
        params.put("education", educationCode());
        params.put("workingstate", selectedWork);
        params.put("market", App.channelName);
        showLoading(true);
        requestApiFull(App.apiHost + "/userInfo/updateUserSaleInfo", "添加用户画像", params, 2430281, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user_message);
        // readIntent runs before bindViews, so the target is known before any tap can submit.
        readIntent();
        bindViews();
    }

    @Override
    protected void onSuccess2(String s, int isWhatData) throws Exception {
        super.onSuccess2(s, isWhatData);
        // On a matching success, stores false under the userSaleInfo key in the cipher-backed
        // preferences, then opens the target. This activity is not finished here.
        if (isWhatData == 2430281) {
            CipherSharedPreferences.CipherEditor userSaleInfoEdit = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE).edit();
            userSaleInfoEdit.putBoolean("userSaleInfo", false);
            userSaleInfoEdit.apply();
            Intent intent = new Intent(ChooseUserMessageActivity.this, targetActivity.getClass());
            if (null != selectedCourse) {
                intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onError2(int isWhatData) {
        super.onError2(isWhatData);
        // A failed request still opens the target with the same course extra, but it does not
        // write the preference flag.
        Intent intent = new Intent(ChooseUserMessageActivity.this, targetActivity.getClass());
        if (null != selectedCourse) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
        }
        startActivity(intent);
    }

    @Override
    protected void sendMessage(int req, int result, String returnData) {
        super.sendMessage(req, result, returnData);
        // Also opens the target, with the same course extra, each time the base class calls
        // sendMessage.
        Intent intent = new Intent(ChooseUserMessageActivity.this, targetActivity.getClass());
        if (null != selectedCourse) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so this activity does none
        // of the default key handling.
        return false;
    }

    /**
     * 根据标识记录目标Activity
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String act = intent.getStringExtra("act");

            // 首页选中的科目
            if (intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty()) {
                selectedCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            }

            if (act != null) {
                // Only "main" and "select" set a target. Any other act, or none, leaves
                // targetActivity null, and the submit tap then does nothing.
                switch (act) {
                    case "main":
                        targetActivity = new MainActivity();
                        break;
                    case "select":
                        targetActivity = new SelectExaminActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
