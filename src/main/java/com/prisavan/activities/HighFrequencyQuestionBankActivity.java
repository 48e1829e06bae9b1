/*
 * Shows the high-frequency question bank for one course, with an optional ad banner above the
 * list. onCreate resolves the course id and the saved question type, then sends the unit-list
 * request with code 1. onJsonSuccess turns the reply into highQuestion, and bindQuestionList
 * builds the rows and a new adapter from it. When the reply carries ads, they are copied into
 * adBannerArrayList and handler message 32 shows and binds the banner. The state shared across
 * these steps is highQuestion, adBannerArrayList and bannerInitialized.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.HighFrequencyQuestionBankData;
import com.prisavan.bean.HighQuestion;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.QuestionBankAdapter3;

import org.json.JSONObject;

import com.prisavan.activities.ExamUtils;

public class HighFrequencyQuestionBankActivity extends BaseActivity{

    private ViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    private FrameLayout bannerLayout;
    /**
     * Rows for the adapter; replaced with a new list on every reply.
     */
    private List<HighFrequencyQuestionBankData> mList;
    private HighQuestion highQuestion;
    private QuestionBankAdapter3 questionBankAdapter;
    private ListView listView;
    public String courseId;
    /**
     * Filled by bindQuestionList and read by the message-32 handler; cleared before each refill so
     * old ads never stay.
     */
    private ArrayList<ViewPagerBanner> adBannerArrayList = new ArrayList<ViewPagerBanner>();
    /**
     * Stays 0 until the first banner message, so bindAutoScroll runs once however many replies
     * arrive.
     */
    private int bannerInitialized = 0;
    /**
     * Holds "2" or "3", matching spinner positions 0 and 1.
     */
    public String type = "2";

    /**
     * On this screen, true shows the banner area and false removes it from the layout.
     */
    private void setNetworkVisible(boolean visible) {
        if (visible) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_frequency_question_bank);
        ((TextView) findViewById(R.id.id_title)).setText("高频题库");

        bannerPager = findViewById(R.id.vp_banner);
        bannerIndicator = findViewById(R.id.vp_banner_indicator);
        bannerLayout = findViewById(R.id.banner_fl);
        // Must run before requestUnitList, because it fills courseId, which goes into the
        // request.
        initCourseAndSpinner();
        requestUnitList();
        // The ad request uses courseId, so it has to run after initCourseAndSpinner.
        if(App.isLogEnabled){
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", courseId, "1","7", this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // highQuestion stays null until the first reply is parsed, so the resume right after
        // onCreate sends no second request; later resumes reload the list.
        if(highQuestion != null){
            requestUnitList();
        }
    }

    private void requestUnitList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid",  App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        // The request always sends type 5; the spinner's type field is not part of it.
        params.put("type", "5");
        params.put("market", App.channelName);
        params.put("isPageing", "0");
        params.put("version", "1");
        // The reply comes back to onJsonSuccess under request code 1, and failures go to onError2.
        requestApiWithCode(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 1);
    }

    private void initCourseAndSpinner() {
        if(getIntent()!=null){
            courseId = getIntent().getStringExtra("courseId");
        }
        // A missing or empty extra falls back to the first course's id, or to "" when there is no
        // first course.
        if (courseId == null  ||  courseId.isEmpty()) {
            courseId = App.getInstance().firstCourse != null ? App.getInstance().firstCourse.getId() : "";
        }
        Spinner spinner = (Spinner) findViewById(R.id.id_spinner);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 keep the previous type; each choice is saved
                // through ExamUtils.
                if (position == 0) {
                    type = 2 + "";
                } else if (position == 1) {
                    type = 3 + "";
                }
                ExamUtils.getInstance().setQuestionType(HighFrequencyQuestionBankActivity.this, type
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        type = ExamUtils.getInstance().getQuestionType(this);
        // Any saved value other than "2" selects position 1.
        if(type.equals("2")){
            spinner. setSelection(0, true) ;
        }else {
            spinner. setSelection(1, true) ;
        }
    }

    private void refreshData() {
        bindQuestionList();
    }
    private void bindQuestionList() {
        mList = new ArrayList<>();
        // A row is added only for a non-empty list. Both lists filled gives rows with codes 1 and
        // 2; only the error list gives one row with code 2.
        if (!EmptyChecker.isEmpty2(highQuestion.getKnowPointList()) && (highQuestion.getKnowPointList().size() > 0)) {
            mList.add(new HighFrequencyQuestionBankData("高频考点", "（有效期：2019.12.12 12：11）", "购买", 1));
        }
        if (!EmptyChecker.isEmpty2(highQuestion.getErrList()) && (highQuestion.getErrList().size() > 0)) {
            mList.add(new HighFrequencyQuestionBankData("高频易错", "（有效期：2019.12.12 12：11）", "购买", 2));
        }
        listView = findViewById(R.id.id_list_question_bank_title);
        questionBankAdapter = new QuestionBankAdapter3(this, highQuestion, mList, courseId);
        listView.setAdapter(questionBankAdapter);
        if (highQuestion != null && highQuestion.getAdList() != null && highQuestion.getAdList().size() > 0) {
            adBannerArrayList.clear();
            adBannerArrayList.addAll(highQuestion.getAdList());
            // The banner is updated on the handler's message 32, not inline.
            uiHandler.sendEmptyMessage(32);
        } else {
            // With no ads, the indicator is only refreshed; the banner area's visibility is left
            // as it was.
            if (bannerIndicator != null) {
                bannerIndicator.notifyDataChanged();
            }
        }
    }
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 32:
                setNetworkVisible(true);
                if (bannerInitialized == 0) {
                    // Auto-scroll is attached to the pager only on the first banner message.
                    bannerIndicator.bindAutoScroll(getSupportFragmentManager(), bannerPager);
                    bannerInitialized++;
                }
                bannerIndicator.setBannerData(adBannerArrayList, R.layout.item_fragment_banner, "2");
                bannerIndicator.notifyDataChanged();
                // A single ad hides the indicator; two or more show it.
                if (adBannerArrayList.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;

        }
    }
    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        switch (requestCode){
            case 1:
                Gson gson = new Gson();
                // Gson maps the whole reply onto HighQuestion, replacing the previous data before
                // the list is rebuilt.
                highQuestion = gson.fromJson(json.toString(), HighQuestion.class);
                refreshData();
                break;
            default:
                super.onJsonSuccess(json, requestCode);
                break;
        }
    }
    @Override
    protected void onError2(int requestCode) {
        // On failure, the loading dialog is closed, the error is shown and the banner area is
        // hidden.
        dismissLoadingDialog();
        showNetworkError();
        setNetworkVisible(false);
    }
}
