/*
 * Builds a screen where the user sets up a generated practice paper and then starts it. The
 * settings are knowledge-point scope (all points, or units picked in a bottom dialog), draw type,
 * difficulty, question count and time limit. Tap handlers write the choices into plain fields and
 * repaint the option views. createNewTest reads those fields when the create button is pressed. At
 * start-up the intent extras are read and the course's unit list is requested with flag 21;
 * onJsonSuccess stores the result in chapterUnits, which the unit dialog shows and
 * confirmUnitSelection turns into selectedUnitIds. A successful create response parses the paper
 * and opens QuestionAct with the same settings.
 */
package com.prisavan.activities.module2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapter.ChapterStudyAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Option rows use this activity as their click listener and are routed by view id in onClick,
 * while the count and time pickers use the lambda listener fields declared further down.
 */
public class IntelligencecombinationTestAct extends BaseActivity implements View.OnClickListener {

    /**
     * These TextViews act as single-choice groups: the chosen one gets the act_test_sectled
     * background with theme_bar_title text colour, and every other member of its group gets
     * act_test with theme_bar_other_title_text.
     */
    private TextView testHistoryTv;
    private TextView allKnowPointTv;
    private TextView partKnowPointTv;
    private TextView randomTv;
    private TextView notDoneTv;
    private TextView wrongQuestionsTv;
    private TextView randomTypeTv;
    private TextView difficultyTv;
    private TextView middleTv;
    private TextView easyTv;
    private EditText testNameEt;

    //题目数量选择区域
    private TextView bubble10Num;
    /**
     * Each question count (10, 20, 30, 60) is shown by three views, a bubble, a round and a text.
     * All three are given the same listener, so a tap on any of them selects the same value.
     */
    private TextView bubble20Num;
    private TextView bubble30Num;
    private TextView bubble60Num;
    private TextView round10Num;
    private TextView round20Num;
    private TextView round30Num;
    private TextView round60Num;
    private TextView text10Num;
    private TextView text20Num;
    private TextView text30Num;
    private TextView text60Num;

    //时间选择区域
    private TextView bubble30Time;
    /**
     * The time picker follows the same three-view scheme for 30, 45, 60, 90 and 120 minutes, and
     * each of its listeners writes that number into timeLimit.
     */
    private TextView bubble45Time;
    private TextView bubble60Time;
    private TextView bubble90Time;
    private TextView bubble120Time;
    private TextView round30Time;
    private TextView round45Time;
    private TextView round60Time;
    private TextView round90Time;
    private TextView round120Time;
    private TextView text30Time;
    private TextView text45Time;
    private TextView text60Time;
    private TextView text90Time;
    private TextView text120Time;

    //默认标记当前已选中的状态块的组件
    private TextView selectedRoundView;
    /**
     * These references mark the pair currently shown as selected in each picker. A listener hides
     * the old bubble and resets the old round before pointing these at the new pair, so they must
     * be non-null before the first tap; bindBubbleViews sets them.
     */
    private TextView selectedBubbleView;
    private TextView selectedRoundTimeView;
    private TextView selectedBubbleTimeView;

    //题目类型，默认是方式一抽题
    private int questionType = 1;
    //默认是随机抽题
    private int difficultyLevel = 0;
    //默认时间为60分钟
    private int timeLimit = 60;
    //默认30题
    private int questionCount = 30;
    //记录创建智能组卷的试卷名称
    private String paperTitle;
    //选取的考点的列表
    private List<String> selectedUnitIds;
    //选取的考点id列表
    private String unitIds;
    //智能组卷默认的组卷名称，自带日期
    private String defaultTitle;
    //服务端返回的组卷id
    private String paperId;

    /**
     * typeTitle and modelType are only passed on, to the history screen and to QuestionAct.
     * courseId controls whether the unit list is requested at all, and categoryId goes into the
     * create request.
     */
    private String typeTitle;
    private int modelType;
    private String courseId;
    private String categoryId;


    /**
     * The default title is the current date as eight digits (yyyyMMdd, device time zone), then a
     * space and the suffix. createNewTest uses it whenever the name field is empty. Views are
     * bound before the extras are read, and reading the extras ends by starting the unit-list
     * request.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intelligencecombinationtest);

        //日期格式
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");

        // SimpleDateFormat uses the device's default time zone here, so the date in the title
        // follows the local day.
        defaultTitle = formatDate.format(new Date());

        defaultTitle = defaultTitle + " 智能组卷";

        //加载初始化数据
        bindBasicViews();
        //加载页面传入的参数
        readIntentExtras();

    }


    /**
     * Maps the tapped view id to difficultyLevel: random_t gives 0, difficulty 1, middle 2, easy
     * 3. The tapped view is highlighted and the other three are reset. An id matching no case
     * changes neither the field nor the views.
     */
    private void selectLevel(int id) {
        switch (id) {
            case R.id.random_t:
                difficultyLevel = 0;
                randomTypeTv.setBackgroundResource(R.drawable.act_test_sectled);
                randomTypeTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.difficulty:
                difficultyLevel = 1;
                randomTypeTv.setBackgroundResource(R.drawable.act_test);
                randomTypeTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                difficultyTv.setBackgroundResource(R.drawable.act_test_sectled);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            // The middle view's id constant comes from the com.baijiayun.blive.R class. The same
            // constant is used in findViewById, here and in onClick, and all three must agree or
            // this case is never reached.
            case com.baijiayun.blive.R.id.middle:
                difficultyLevel = 2;
                randomTypeTv.setBackgroundResource(R.drawable.act_test);
                randomTypeTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                middleTv.setBackgroundResource(R.drawable.act_test_sectled);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.easy:
                difficultyLevel = 3;
                randomTypeTv.setBackgroundResource(R.drawable.act_test);
                randomTypeTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                easyTv.setBackgroundResource(R.drawable.act_test_sectled);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }

    }

    /**
     * Maps random, notdone and wrongquestions to questionType 1, 2 and 3, highlighting the tapped
     * row and resetting the other two. Any other id leaves questionType as it was.
     */
    private void selectType(int id) {
        switch (id) {
            case R.id.random:
                questionType = 1;
                randomTv.setBackgroundResource(R.drawable.act_test_sectled);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                notDoneTv.setBackgroundResource(R.drawable.act_test);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.notdone:
                questionType = 2;
                randomTv.setBackgroundResource(R.drawable.act_test);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                notDoneTv.setBackgroundResource(R.drawable.act_test_sectled);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.wrongquestions:
                questionType = 3;
                randomTv.setBackgroundResource(R.drawable.act_test);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                notDoneTv.setBackgroundResource(R.drawable.act_test);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test_sectled);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }

    }

    /**
     * Only repaints the two scope views, except in the all case. There selectedUnitIds is set to
     * null, so createNewTest skips the join loop and sends "0" as unitid. In the part case the
     * list keeps whatever confirmUnitSelection built.
     */
    private void selectKnowPointMode(boolean isAll) {
        if (isAll) {
            selectedUnitIds = null;
            allKnowPointTv.setBackgroundResource(R.drawable.act_test_sectled);
            allKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

            partKnowPointTv.setBackgroundResource(R.drawable.act_test);
            partKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

        } else {
            partKnowPointTv.setBackgroundResource(R.drawable.act_test_sectled);
            partKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

            allKnowPointTv.setBackgroundResource(R.drawable.act_test);
            allKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));

        }

    }

    /**
     * 获取页面传过来的参数
     */
    private void readIntentExtras() {
        // A null courseId is kept as is; requestUnitList then returns early, so no units ever load
        // for the dialog.
        courseId = getIntent().getStringExtra("courseId");
        // The type extra is parsed with Integer.parseInt, so a non-numeric string throws
        // NumberFormatException. A missing or empty extra sets questionType to 0, replacing the
        // field default of 1, and 0 is what gets sent until the user taps one of the type rows.
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").isEmpty()) {
            questionType = Integer.parseInt(getIntent().getStringExtra("type"));
        } else {
            questionType = 0;
        }
        typeTitle = getIntent().getStringExtra("typeTitle");
        categoryId = getIntent().getStringExtra("categoryId");
        // With no category in the intent, the home course's category is used. Concatenating with
        // "" turns whatever getCategoryId returns into its string form.
        if (categoryId == null || categoryId.isEmpty()) {
            categoryId = "" + App.getInstance().homeCourses.getCategoryId();
        }
        // This runs last because the request reads courseId, which is assigned above.
        requestUnitList();
    }

    /**
     * testNameEt gets no listener; its text is read only when createNewTest runs. The count and
     * time pickers are bound by bindBubbleViews at the end.
     */
    private void bindBasicViews() {
        testHistoryTv = (TextView) findViewById(R.id.test_history_tv);
        testHistoryTv.setOnClickListener(this);

        allKnowPointTv = (TextView) findViewById(R.id.all_know_point);
        allKnowPointTv.setOnClickListener(this);

        partKnowPointTv = (TextView) findViewById(R.id.part_know_point);
        partKnowPointTv.setOnClickListener(this);

        randomTv = (TextView) findViewById(R.id.random);
        randomTv.setOnClickListener(this);

        notDoneTv = (TextView) findViewById(R.id.notdone);
        notDoneTv.setOnClickListener(this);

        wrongQuestionsTv = (TextView) findViewById(R.id.wrongquestions);
        wrongQuestionsTv.setOnClickListener(this);

        randomTypeTv = (TextView) findViewById(R.id.random_t);
        randomTypeTv.setOnClickListener(this);

        difficultyTv = (TextView) findViewById(R.id.difficulty);
        difficultyTv.setOnClickListener(this);

        middleTv = (TextView) findViewById(com.baijiayun.blive.R.id.middle);
        middleTv.setOnClickListener(this);

        easyTv = (TextView) findViewById(R.id.easy);
        easyTv.setOnClickListener(this);

        // The field is declared further down the class, next to the dialog state.
        createNewTestBtn = (TextView) findViewById(R.id.create_new_test_btn);
        createNewTestBtn.setOnClickListener(this);

        testNameEt = (EditText) findViewById(R.id.test_name_et);

        bindBubbleViews();

    }

    //题目数量 点击事件
    private View.OnClickListener questionNum30Listener = v -> {
        // The value is written before the early return, so tapping the option that is already
        // selected just rewrites the same count and skips the repaint. Otherwise, for example
        // going from 30 to 10 after the default: questionCount becomes 10, bubble10 is shown,
        // round10 gets the selected drawable, bubble30 is hidden, round30 gets the unselected
        // drawable, and the two references now point at the 10 views.
        questionCount = 30;
        if (selectedRoundView.getId() == round30Num.getId()) {
            return;
        }
        bubble30Num.setVisibility(View.VISIBLE);
        round30Num.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleView.setVisibility(View.INVISIBLE);
        selectedRoundView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleView = bubble30Num;
        selectedRoundView = round30Num;

    };

    /**
     * Same sequence as the 30 listener, with 10 questions and the 10 views.
     */
    private View.OnClickListener questionNum10Listener = v -> {
        questionCount = 10;
        if (selectedRoundView.getId() == round10Num.getId()) {
            return;
        }
        bubble10Num.setVisibility(View.VISIBLE);
        round10Num.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleView.setVisibility(View.INVISIBLE);
        selectedRoundView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleView = bubble10Num;
        selectedRoundView = round10Num;
    };
    /**
     * Same sequence as the 30 listener, with 20 questions.
     */
    private View.OnClickListener questionNum20Listener = v -> {
        questionCount = 20;
        if (selectedRoundView.getId() == round20Num.getId()) {
            return;
        }
        bubble20Num.setVisibility(View.VISIBLE);
        round20Num.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleView.setVisibility(View.INVISIBLE);
        selectedRoundView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleView = bubble20Num;
        selectedRoundView = round20Num;

    };

    /**
     * Same sequence as the 30 listener, with 60 questions.
     */
    private View.OnClickListener questionNum60Listener = v -> {
        questionCount = 60;
        if (selectedRoundView.getId() == round60Num.getId()) {
            return;
        }
        bubble60Num.setVisibility(View.VISIBLE);
        round60Num.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleView.setVisibility(View.INVISIBLE);
        selectedRoundView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleView = bubble60Num;
        selectedRoundView = round60Num;
    };

    //做题时间点击事件
    private View.OnClickListener time30Listener = v -> {
        // The time listeners repeat the count pattern on timeLimit and the two time references.
        // For example, from the default 60 a tap on 30 sets timeLimit to 30, shows bubble30Time,
        // selects round30Time, hides bubble60Time and resets round60Time.
        timeLimit = 30;
        if (selectedRoundTimeView.getId() == round30Time.getId()) {
            return;
        }
        bubble30Time.setVisibility(View.VISIBLE);
        round30Time.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleTimeView.setVisibility(View.INVISIBLE);
        selectedRoundTimeView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleTimeView = bubble30Time;
        selectedRoundTimeView = round30Time;
    };
    /**
     * Same sequence with 45 minutes.
     */
    private View.OnClickListener time45Listener = v -> {
        timeLimit = 45;
        if (selectedRoundTimeView.getId() == round45Time.getId()) {
            return;
        }
        bubble45Time.setVisibility(View.VISIBLE);
        round45Time.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleTimeView.setVisibility(View.INVISIBLE);
        selectedRoundTimeView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleTimeView = bubble45Time;
        selectedRoundTimeView = round45Time;
    };
    /**
     * Same sequence with 60 minutes; while the default 60 is still selected, a tap here returns
     * early after writing 60.
     */
    private View.OnClickListener time60Listener = v -> {
        timeLimit = 60;
        if (selectedRoundTimeView.getId() == round60Time.getId()) {
            return;
        }
        bubble60Time.setVisibility(View.VISIBLE);
        round60Time.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleTimeView.setVisibility(View.INVISIBLE);
        selectedRoundTimeView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleTimeView = bubble60Time;
        selectedRoundTimeView = round60Time;
    };
    /**
     * Same sequence with 90 minutes.
     */
    private View.OnClickListener time90Listener = v -> {
        timeLimit = 90;
        if (selectedRoundTimeView.getId() == round90Time.getId()) {
            return;
        }
        bubble90Time.setVisibility(View.VISIBLE);
        round90Time.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleTimeView.setVisibility(View.INVISIBLE);
        selectedRoundTimeView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleTimeView = bubble90Time;
        selectedRoundTimeView = round90Time;
    };
    /**
     * Same sequence with 120 minutes.
     */
    private View.OnClickListener time120Listener = v -> {
        timeLimit = 120;
        if (selectedRoundTimeView.getId() == round120Time.getId()) {
            return;
        }
        bubble120Time.setVisibility(View.VISIBLE);
        round120Time.setBackground(getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedBubbleTimeView.setVisibility(View.INVISIBLE);
        selectedRoundTimeView.setBackground(getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedBubbleTimeView = bubble120Time;
        selectedRoundTimeView = round120Time;
    };


    //加载题目数量、时间选择组件的View，并设置点击事件
    private void bindBubbleViews() {
        // For every value the bubble, round and text views all share one listener, so the tapped
        // view's kind does not matter; only the value does.
        bubble10Num = (TextView) findViewById(R.id.bubble_10_num);
        bubble20Num = (TextView) findViewById(R.id.bubble_20_num);
        bubble30Num = (TextView) findViewById(R.id.bubble_30_num);
        bubble60Num = (TextView) findViewById(R.id.bubble_60_num);

        bubble10Num.setOnClickListener(questionNum10Listener);
        bubble20Num.setOnClickListener(questionNum20Listener);
        bubble30Num.setOnClickListener(questionNum30Listener);
        bubble60Num.setOnClickListener(questionNum60Listener);

        bubble30Time = (TextView) findViewById(R.id.bubble_30_time);
        bubble45Time = (TextView) findViewById(R.id.bubble_45_time);
        bubble60Time = (TextView) findViewById(R.id.bubble_60_time);
        bubble90Time = (TextView) findViewById(R.id.bubble_90_time);
        bubble120Time = (TextView) findViewById(R.id.bubble_120_time);
        bubble30Time.setOnClickListener(time30Listener);
        bubble45Time.setOnClickListener(time45Listener);
        bubble60Time.setOnClickListener(time60Listener);
        bubble90Time.setOnClickListener(time90Listener);
        bubble120Time.setOnClickListener(time120Listener);

        round10Num = (TextView) findViewById(R.id.round_10_num);
        round20Num = (TextView) findViewById(R.id.round_20_num);
        round30Num = (TextView) findViewById(R.id.round_30_num);
        round60Num = (TextView) findViewById(R.id.round_60_num);
        round10Num.setOnClickListener(questionNum10Listener);
        round20Num.setOnClickListener(questionNum20Listener);
        round30Num.setOnClickListener(questionNum30Listener);
        round60Num.setOnClickListener(questionNum60Listener);

        round30Time = (TextView) findViewById(R.id.round_30_time);
        round45Time = (TextView) findViewById(R.id.round_45_time);
        round60Time = (TextView) findViewById(R.id.round_60_time);
        round90Time = (TextView) findViewById(R.id.round_90_time);
        round120Time = (TextView) findViewById(R.id.round_120_time);
        round30Time.setOnClickListener(time30Listener);
        round45Time.setOnClickListener(time45Listener);
        round60Time.setOnClickListener(time60Listener);
        round90Time.setOnClickListener(time90Listener);
        round120Time.setOnClickListener(time120Listener);

        text10Num = (TextView) findViewById(R.id.text_10_num);
        text20Num = (TextView) findViewById(R.id.text_20_num);
        text30Num = (TextView) findViewById(R.id.text_30_num);
        text60Num = (TextView) findViewById(R.id.text_60_num);
        text10Num.setOnClickListener(questionNum10Listener);
        text20Num.setOnClickListener(questionNum20Listener);
        text30Num.setOnClickListener(questionNum30Listener);
        text60Num.setOnClickListener(questionNum60Listener);

        text30Time = (TextView) findViewById(R.id.text_30_time);
        text45Time = (TextView) findViewById(R.id.text_45_time);
        text60Time = (TextView) findViewById(R.id.text_60_time);
        text90Time = (TextView) findViewById(R.id.text_90_time);
        text120Time = (TextView) findViewById(R.id.text_120_time);
        text30Time.setOnClickListener(time30Listener);
        text45Time.setOnClickListener(time45Listener);
        text60Time.setOnClickListener(time60Listener);
        text90Time.setOnClickListener(time90Listener);
        text120Time.setOnClickListener(time120Listener);


        //默认选中30和60，默认给以下值
        selectedRoundView = round30Num;
        // These starting references have to match both the field defaults (30 questions, 60
        // minutes) and the pair the layout shows as selected. The first tap on another value hides
        // and resets exactly these views.
        selectedBubbleView = bubble30Num;
        selectedRoundTimeView = round60Time;
        selectedBubbleTimeView = bubble60Time;

    }

    /**
     * 创建智能组卷
     */
    private void createNewTest() {
        // Only a name of length zero falls back to defaultTitle, so a name made only of spaces is
        // sent as typed.
        String name = testNameEt.getText().toString();
        paperTitle = name.isEmpty() ? defaultTitle : name;
        // "0" is the unitid sent when no units are selected, that is when selectedUnitIds is null
        // or empty.
        StringBuilder sb = new StringBuilder("0");
        //网络请求参数
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("courseId", courseId);
        map.put("categoryId", categoryId);
        map.put("market", App.channelName);
        map.put("title", paperTitle);
        map.put("questionNum", (questionCount + ""));
        if (selectedUnitIds != null && selectedUnitIds.size() > 0) {
            // The selected ids are joined with commas and no trailing comma: ids 12, 15 and 20
            // give "12,15,20", and a single id 12 gives "12".
            sb = new StringBuilder();
            for (int i = 0; i < selectedUnitIds.size(); i++) {
                if ((selectedUnitIds.size() - 1) == i) {
                    sb.append(selectedUnitIds.get(i));
                } else {
                    sb.append(selectedUnitIds.get(i)).append(",");
                }
            }
        }
        map.put("unitid", sb.toString());

        // The joined string is kept in a field so the response handler can pass the same value to
        // QuestionAct.
        unitIds = sb.toString();

        // Type, level and time go out as decimal strings; type may be 0 if the intent had no type
        // extra.
        map.put("type", questionType + "");
        map.put("level", difficultyLevel + "");
        map.put("time", timeLimit + "");

        // The response listener handles the server's errcode values, and the error listener
        // handles transport failures.
        final String url = App.apiHost + "/study/loadIntelnewpaper";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【考点练习】创建智能组卷", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString.toString());
                    // optInt returns 0 when errcode is absent, so a response without that key
                    // takes the success branch.
                    int errcode = response.optInt("errcode");
                    String errmsg = response.optString("errmsg");
                    if (errcode == 0) {
                        ToastUtils.makeText(activityContext, "创建新智能组卷成功！", Toast.LENGTH_SHORT).show();
                        // If TestPaperNew.parse throws, tpn stays null, Gson serialises it as
                        // "null", and paperId keeps its previous value because the id lines are
                        // skipped. A response without "id" gives an empty paperId.
                        TestPaperNew tpn = null;
                        try {
                            tpn = TestPaperNew.parse(response);
                            if (response.has("id")) {
                                paperId = response.optString("id");
                            } else {
                                paperId = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(IntelligencecombinationTestAct.this, QuestionAct.class);
                        // The paper is both stored on the App singleton and serialised into the
                        // intent before QuestionAct starts.
                        App.getInstance().testPaper = tpn;
                        // The zq-prefixed extras repeat this screen's title, count, type, level,
                        // time and server id. learnType carries modelType as a string, and kpId is
                        // passed empty.
                        intent.putExtra("isAnalysisMode", "0");
                        intent.putExtra("testpaper", new Gson().toJson(tpn));
                        intent.putExtra("learnType", modelType + "");
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("unitid", unitIds);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("kpId", "");
                        intent.putExtra("zqtimer", timeLimit + "");
                        intent.putExtra("zqtitle", paperTitle);
                        intent.putExtra("zqquestionNum", questionCount + "");
                        intent.putExtra("zqtype", questionType + "");
                        intent.putExtra("zqlevel", difficultyLevel + "");
                        intent.putExtra("zqId", paperId);
                        startActivity(intent);

                    } else if (errcode == 10004) {
                        // 10004 shows an upgrade prompt. Confirming opens SelectServicesActivity
                        // for this course with upcoursetag 1 and fromid 2, and declining only
                        // dismisses the loading dialog.
                        Resources resources = activityContext.getResources();
                        showDialogWithOptions("升级题库", errmsg, "升级题库", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View v) {
                                startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                            }
                        }, "放弃", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View v) {
                                dismissLoadingDialog();
                            }
                        }, true);
                    } else if (errcode == 10003) {
                        /* 10003: 未签署协议 */
                        Resources resources = getResources();
                        // 10003 gets the same agreement prompt as onRequestFailed: sign opens
                        // SignAnAgreementActivity for this course with from set to false, and back
                        // dismisses the loading dialog.
                        showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View v) {
                                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                            }
                        }, "返 回", new ButtonDialog.ButtonClickCallback() {
                            @Override
                            public void onClick(int position, View v) {
                                dismissLoadingDialog();
                            }
                        }, true);
                    } else if (errcode == 20004) {
                        // 20004 opens the blocking login dialog instead of a message.
                        showLoginDialog();
                    } else {
                        // Any other non-zero errcode shows the server's errmsg, which optString
                        // gives as an empty string if it is missing.
                        showMessageDialog(errmsg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed to the log; nothing is shown
                    // to the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or transport failure the loading dialog is dismissed and the
                // network_error string is shown.
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            }
        });
    }

    private TextView createNewTestBtn;

    /**
     * A new dialog is built on every showUnitDialog call, and this field holds the most recent one
     * for its buttons.
     */
    private Dialog historyDialog;
    /**
     * 考点列表项视图
     */
    private ChapterStudyAdapter testHistoryAdapter;
    /**
     * Filled only by the flag-21 response. The dialog lists it, and confirmUnitSelection collects
     * the unit ids of entries whose isHas() is true.
     */
    private List<ChapterUnti> chapterUnits = new ArrayList<>();


    /**
     * The cancel button resets the scope to all points, and the sure button builds the selection
     * from the list. Touching outside closes the dialog without calling confirmUnitSelection, so
     * the previous scope stays.
     */
    private void showUnitDialog() {
        final View view = View.inflate(activityContext, R.layout.dialog_intelligencecom_bination, null);
        historyDialog = new Dialog(activityContext, R.style.dialog_style);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (historyDialog != null) {
                    confirmUnitSelection(true);
                    historyDialog.dismiss();
                }

            }
        });

        view.findViewById(R.id.sure_btn).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (historyDialog != null) {
                    confirmUnitSelection(false);
                    historyDialog.dismiss();
                }
            }
        });
        ListView list = view.findViewById(R.id.test_history_lists);
        // The adapter is created once and reused for every later dialog.
        if (testHistoryAdapter == null) {
            testHistoryAdapter = new ChapterStudyAdapter(activityContext);
        }
        list.setAdapter(testHistoryAdapter);
        // Chapters are passed only when the list is non-empty, so before the unit list arrives the
        // adapter keeps whatever it held.
        if (chapterUnits.size() > 0) {
            testHistoryAdapter.setChapters(chapterUnits);
        }

        historyDialog.setContentView(view);
        historyDialog.setCanceledOnTouchOutside(true);
        historyDialog.show();
        Window window = historyDialog.getWindow();
        if (historyDialog != null) {
            if (window != null) {
                // The window is first set to full width and wrap-content height. The pre-draw
                // listener then caps the height at 70% of the screen: on a 2000 px screen the cap
                // is 1400, so a measured 900 stays 900 and a measured 1800 becomes 1400. The
                // listener stays registered, so the cap is re-applied before each draw.
                window.setGravity(Gravity.BOTTOM);
                ViewTreeObserver vto2 = view.getViewTreeObserver();
                vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int height = view.getMeasuredHeight();
                        int width = view.getMeasuredWidth();
                        WindowManager wm = (WindowManager) activityContext
                                .getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics dm = new DisplayMetrics();
                        if (wm != null) {
                            wm.getDefaultDisplay().getMetrics(dm);
                        }

                        if (height < (int) (dm.heightPixels * 0.7)) {
                            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, height);

                        } else {
                            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.7));
                        }
                        return true;
                    }
                });
                historyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
                historyDialog.getWindow()
                        .setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    @Override
    protected void onJsonSuccess(JSONObject response, int flag) {
        super.onJsonSuccess(response, flag);
        // Flag 21 is the code requestUnitList passes with the unit-list request, so only that
        // response refills chapterUnits; other flags fall through to the base class alone.
        if (flag == 21) {
            // The list is cleared before unitlist is checked, so a flag-21 response without
            // unitlist leaves the dialog empty. Each array element's JSON text is mapped by Gson
            // into a ChapterUnti.
            JSONArray unitlist = response.optJSONArray("unitlist");
            if (chapterUnits != null) {
                chapterUnits.clear();
            }
            if (unitlist != null) {
                for (int i = 0; i < unitlist.length(); i++) {
                    ChapterUnti parse = new Gson().fromJson(unitlist.opt(i).toString(), ChapterUnti.class);
                    chapterUnits.add(parse);
                }
            }

        }
    }


    @Override
    protected void onRequestFailed(int code) {
        super.onRequestFailed(code);
        // Only 10003 gets extra handling here, with the same agreement prompt as in createNewTest;
        // other codes get only the base class behaviour.
        if (code == 10003) {
            /* 10003: 未签署协议 */
            showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int position, View v) {
                    activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                }
            }, "返 回", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int position, View v) {
                    dismissLoadingDialog();
                }
            }, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_history_tv:
                // modelType goes to the history screen as an int extra, whereas QuestionAct
                // receives it as a string.
                startActivity(new Intent(IntelligencecombinationTestAct.this, CombinationTestHistory.class).putExtra("courseId", courseId).putExtra("typeTitle", typeTitle).putExtra("modelType", modelType));

                break;
            case R.id.all_know_point:
                selectKnowPointMode(true);
                break;
            case R.id.part_know_point:
                // The part-points row does not change the scope itself; it opens the unit dialog,
                // and the scope changes only through that dialog's buttons.
                showUnitDialog();
                break;
            case R.id.random:
                selectType(R.id.random);
                break;
            case R.id.notdone:
                selectType(R.id.notdone);
                break;
            case R.id.wrongquestions:
                selectType(R.id.wrongquestions);
                break;
            case R.id.random_t:
                selectLevel(R.id.random_t);
                break;
            case R.id.difficulty:
                selectLevel(R.id.difficulty);
                break;
            case com.baijiayun.blive.R.id.middle:
                selectLevel(com.baijiayun.blive.R.id.middle);
                break;
            case R.id.easy:
                selectLevel(R.id.easy);
                break;
            case R.id.create_new_test_btn:
                createNewTest();
                break;
            default:
                break;
        }

    }

    public void requestUnitList() {
        // TextUtils.isEmpty is true for null as well as for an empty string, so no request goes
        // out without a course.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // This endpoint takes the key courseid in lower case, unlike courseId in the create
        // request.
        map.put("courseid", courseId);
        map.put("market", App.channelName);
        map.put("type", "1");
        map.put("isPageing", "0");
        map.put("version", "1");

        final String url = App.apiHost + "/study/getUnitlist";
        // Flag 21 is the value onJsonSuccess checks for to store the unit list.
        requestApiWithCode(url, "【考试与课程】获取课程下章考点列表", map, 21);
    }

    /**
     * Shows a full-screen login prompt that back and outside touches cannot close. Login opens
     * ChooseLoginModeActivity and then dismisses the dialog. Close finishes this activity as well
     * as dismissing the dialog.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Android requires requestWindowFeature before content is added, and here it runs before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(0x00000000);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        lp = window.getAttributes();
        // The window is sized to the full display in pixels, and the decor is made transparent
        // with no padding so the inflated layout fills it.
        lp.height = d.getHeight(); // 高度设置为屏幕
        lp.width = d.getWidth(); // 宽度设置为屏幕
        window.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * true resets the scope to all points. false does nothing when chapterUnits is empty.
     * Otherwise it rebuilds selectedUnitIds from the entries whose isHas() is true and highlights
     * part mode, falling back to all when none is marked. For example, three units marked true,
     * false, true give the first and third ids.
     */
    private void confirmUnitSelection(boolean isAll) {
        if (isAll) {
            selectKnowPointMode(true);

        } else {
            if (chapterUnits != null && chapterUnits.size() > 0) {
                if (selectedUnitIds == null) {
                    selectedUnitIds = new ArrayList<>();
                } else {
                    selectedUnitIds.clear();
                }
                for (int i = 0; i < chapterUnits.size(); i++) {
                    if (chapterUnits.get(i).isHas()) {
                        selectedUnitIds.add(chapterUnits.get(i).getUnitid());
                    }
                }
                if (selectedUnitIds.size() > 0) {
                    selectKnowPointMode(false);
                } else {
                    selectKnowPointMode(true);
                }

            }
        }
    }
}
