/*
 * Question-bank page for one course, showing the learner's answer count, accuracy and study days,
 * a horizontal snapping strip of study modules and a list of special-practice units. onCreateView
 * takes categoryId and courseId from the arguments, falls back to App's homeCourses and
 * firstCourse, then calls refreshCourse, which requests modules (code 0x201) and units (code 21).
 * handleJsonResponse parses each reply into fields and posts a handler message with the same code,
 * and onMessage pushes that data into the views. Switching exam opens ChooseStudySubjectActivity
 * for request 0x101, and the course it returns reruns refreshCourse.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChooseStudySubjectActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.SelectServices;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.Logger;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.CourseItemDecoration;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.IntelligentQuesbankAdapter;
import app.adapter.MyCourseAdapter3;
import app.adapter.SpecialPracticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import studyrecord.StudyRecordManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankCourseFragment extends BaseFragmentNew implements MyCourseAdapter3.OnItemClickListener {

    private CourseItemDecoration itemDecoration;
    /**
     * Preferences store named "user_" plus the account uid, created in onCreateView;
     * onActivityResult reads "default_course" from it as a fallback.
     */
    private CipherSharedPreferences prefs;
    private RecyclerView moduleRecycler;
    private RelativeLayout switchExamLayout;
    private IntelligentQuesbankAdapter moduleAdapter;
    /**
     * Filled from the code-21 reply in the same order as it is given to practiceAdapter, so
     * onPracticeClicked can index it by list position.
     */
    private ArrayList<QuesBankSpecialPractice> specialPractices = new ArrayList<>();
    private List<MyCourseNewModel> modules = new ArrayList<>();
    private MyListView practiceListView;
    private SpecialPracticeAdapter practiceAdapter;
    private HomeSelectCourse homeCourse;
    private HomeSelectCourse.CourseListBean currentCourse;
    private TextView subjectNameView;
    private TextView cumulativeAnswerView;
    private TextView correctRateView;
    private TextView accumulatedDaysView;
    private String categoryId;
    private String courseId;
    private String courseTitle;
    private View rootView;
    /**
     * Raw strings from the 0x201 reply, held until onMessage puts them on the three text views.
     */
    private String cumulativeCount, accuracy, studyDays;
    /**
     * Stays null when no arguments were given, which initViews treats as false.
     */
    private Boolean isVipCenter;

    @Override
    protected void onRequestStart(int requestCode) {
        super.onRequestStart(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the exam chooser (0x101) is handled; a cancelled chooser
        // changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0x101:
                    if (data.getStringExtra("courseListBean") != null && !data.getStringExtra("courseListBean").isEmpty()) {
                        currentCourse = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                    }

                    // The default_course preference is used only when the result carried no course
                    // and no course was chosen before; otherwise the previous currentCourse is
                    // kept.
                    if (currentCourse == null) {
                        currentCourse = new Gson().fromJson(prefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    }

                    // The short title is preferred. For example, shortTitle "" with title
                    // "Pharmacy" gives "Pharmacy".
                    courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();

                    courseId = currentCourse.getId();

                    refreshCourse();

                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must exist before any exam-switch result arrives, because onActivityResult reads
        // from it.
        prefs = new CipherSharedPreferences(context, "user_" + App.loadAccount(context).getUid(), Context.MODE_PRIVATE);

        rootView = inflater.inflate(R.layout.activity_questionbank_course, null);

        Bundle extras = getArguments();
        if (extras != null) {
            isVipCenter = extras.getBoolean("vipCenterPage", false);
            categoryId = extras.getString("categoryId");
            courseId = extras.getString("courseId");
        }

        // homeCourse and currentCourse stay null when App has no cached values. The fallbacks
        // below and refreshCourse then need them, so App.homeCourses must be set whenever
        // categoryId is not passed in.
        if (App.getInstance().homeCourses != null)
            homeCourse = App.getInstance().homeCourses;

        if (App.getInstance().firstCourse != null)
            currentCourse = App.getInstance().firstCourse;

        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "" + homeCourse.getCategoryId();
        }

        if (TextUtils.isEmpty(courseId)) {
            courseId = currentCourse.getId();
        }

        // initViews must run first, because it creates practiceAdapter, used by
        // bindPracticeListener, and subjectNameView, used by refreshCourse.
        initViews();

        bindPracticeListener();

        refreshCourse();

        return rootView;
    }

    @Override
    public void onItemClick(View v, int pos, MyCourseNewModel course) {
        // A push whose isUrl is anything but "-1" is handed to JumpUtil as a string. Otherwise the
        // module field is parsed as an int for ModuleNavigator, so a non-numeric module throws
        // NumberFormatException.
        if (course.getPush() != null && !"-1".equals(course.getPush().getIsUrl())) {
            if (course.getPush() != null) {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(course.getPush().toString()));
            }
        } else {
            ModuleNavigator navigator = new ModuleNavigator(Integer.parseInt(course.getModule()), course.getTitle(), (BaseActivity) getActivity());
            navigator.setCourseId(course.getCourseId());
            navigator.startTargetActivity();
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int requestCode) {
        // A failure in the base handling is only printed, and the code-specific handling below
        // still runs.
        try {
            super.handleJsonResponse(response, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (requestCode) {
            // Only when errcode is 0 and "list" is non-empty: the first entry becomes a
            // SelectServices.ListBean, is copied into a CommodityData for the current courseId,
            // and both are passed as JSON to ConfirmationOrdersActivity with fromid 1. A missing
            // or empty list does nothing.
            case 0x13:

                if (response.optInt("errcode") == 0) {
                    String coursename = response.optString("courseName");
                    if (response.has("list")) {
                        JSONArray list = response.optJSONArray("list");
                        if (list == null || list.length() <= 0) {
                            return;
                        } else {

                            Intent intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
                            SelectServices.ListBean selectedServices = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                            CommodityData data = new CommodityData();
                            data.setCourseid(courseId);
                            data.setPrice(selectedServices.getPrice());
                            data.setCoursename("".equals(coursename) ? "" : coursename);
                            data.setId(selectedServices.getMemberSystemid());
                            data.setCostprice(selectedServices.getCostPrice());
                            data.setValidity(selectedServices.getEndtime());
                            data.setTitle(selectedServices.getTitle());
                            data.setCover(selectedServices.getCoverUrl());

                            intent.putExtra("fromid", 1);
                            intent.putExtra("commodityData", new Gson().toJson(data));
                            intent.putExtra("services", new Gson().toJson(selectedServices));
                            startActivity(intent);
                        }
                    }
                }
                break;

            case 0x201:
                // optString returns "" for absent keys, so missing statistics show as blank text.
                cumulativeCount = response.optString("shuatiCount");
                accuracy = response.optString("accury");
                studyDays = response.optString("studyDay");

                JSONArray list = response.optJSONArray("moduleList");

                // Clearing first makes a repeated reply replace the modules instead of appending
                // to them.
                if (modules != null) modules.clear();

                // Each entry is parsed on its own, so one bad entry is skipped and the rest are
                // still added.
                for (int j = 0; list != null && j < list.length(); j++) {
                    try {
                        MyCourseNewModel module = new Gson().fromJson(list.get(j).toString(), MyCourseNewModel.class);
                        if (module != null) {
                            modules.add(module);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no modules, no message is posted and the views keep their earlier content;
                // only the error dialog appears.
                if (modules.size() > 0) {
                    handler.sendEmptyMessage(0x201);
                } else {
                    showErrorDialog("暂无模块~");
                }

                break;
            // Units are parsed in order and the one with unit id "17936" is left out. The ids of
            // the kept units are joined with commas: kept units "11" and "12" give "11,12", which
            // is sent to requestUserAnalysis.
            case 21: //专项练习
                try {
                    JSONArray array = response.optJSONArray("unitlist");
                    QuesBankSpecialPractice p = new QuesBankSpecialPractice();
                    if (specialPractices != null) specialPractices.clear();
                    if (array != null) {
                        String unitIds = "";
                        for (int jj = 0; jj < array.length(); jj++) {
                            p = new Gson().fromJson(array.get(jj).toString(), QuesBankSpecialPractice.class);
                            if (!"17936".equals(p.getUnitid())) {
                                specialPractices.add(p);
                                unitIds = unitIds.isEmpty() ? p.getUnitid() : unitIds + "," + p.getUnitid();
                            }
                        }
                        if (!TextUtils.isEmpty(unitIds))
                            requestUserAnalysis(unitIds);
                        // The message is posted whenever "unitlist" is present, even when it is
                        // empty, so onMessage can hide the section. A reply without "unitlist"
                        // posts nothing.
                        handler.sendEmptyMessage(21);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fetches the course list for an exam and replaces homeCourse, stamping it with categoryId. It
     * then selects the course whose id equals courseId and updates courseId and courseTitle. It
     * runs asynchronously with its own callbacks, and refreshCourse does not wait for it before
     * setting the title and requesting modules.
     */
    private void requestCourseList(String categoryId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("sessionid", App.loadAccount(context).getSessionid());
        parameters.put("examId", categoryId);
        parameters.put("uid", App.loadAccount(context).getUid());
        parameters.put("market", App.market);

        String api = "/exam/findCourceByExamId";
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + api, "【首页】第二步_输出考试下课程列表",
                parameters, res -> {
                    dismissLoading();
                    try {
                        JSONObject sObj = new JSONObject(res);
                        int errCode = sObj.optInt("errcode");
                        if (errCode == 0) {
                            homeCourse = new Gson().fromJson(sObj.toString(), HomeSelectCourse.class);
                            // categoryId must be numeric here, or parseInt throws; courseId must
                            // be non-null for the match below.
                            homeCourse.setCategoryId(Integer.parseInt(categoryId));
                            if (homeCourse != null && homeCourse.getCourseList() != null && homeCourse.getCourseList().size() > 0) {
                                for (int i = 0; i < homeCourse.getCourseList().size(); i++) {
                                    if (courseId.equals(homeCourse.getCourseList().get(i).getId())) {
                                        currentCourse = homeCourse.getCourseList().get(i);

                                        courseId = currentCourse.getId();

                                        courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();
                                    }
                                }
                            }
                        } else {
                            String errMsg = sObj.optString("errmsg");
                            Logger.logInfo("VolleyHttpUtil", errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                , error -> BaseActivity.showNetworkErrorToast(context));
    }

    /**
     * The reply comes back through handleJsonResponse under request code 0x201.
     */
    private void requestModules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.market);
        map.put("courseId", courseId);
        map.put("categoryId", categoryId);
        map.put("type", "1");
        String api = "/index/getModuleList";
        requestApi(App.apiHost + api, "【首页】获取模块", map, 0x201);
    }

    /**
     * When categoryId differs from the cached homeCourse's category, the course list is fetched
     * for the new exam; otherwise the course is looked up in the cached list. For example, a
     * cached category 5 with categoryId "5" matches locally, while "7" calls
     * requestCourseList("7"). homeCourse must be non-null.
     */
    private void refreshCourse() {
        if (!TextUtils.isEmpty(categoryId)) {
            if (!categoryId.equals("" + homeCourse.getCategoryId())) {
                requestCourseList(categoryId);
            } else {
                // The loop does not break, so if several entries share courseId the last one is
                // selected.
                for (int i = 0; i < homeCourse.getCourseList().size(); i++) {
                    if (!TextUtils.isEmpty(courseId) && courseId.equals(homeCourse.getCourseList().get(i).getId())) {
                        currentCourse = homeCourse.getCourseList().get(i);

                        courseId = currentCourse.getId();

                        courseTitle = TextUtils.isEmpty(currentCourse.getShortTitle()) ? currentCourse.getTitle() : currentCourse.getShortTitle();
                    }
                }
            }
        }

        // Both branches end by setting the title and requesting modules and units for the current
        // courseId.
        subjectNameView.setText(courseTitle);
        requestModules();
        requestUnitList();
    }

    private void bindPracticeListener() {
        practiceAdapter.setOnItemClickListener(new SpecialPracticeAdapter.SpecialPracticeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onPracticeClicked(position);
            }
        });
    }

    private void initViews() {
        rootView.findViewById(R.id.gobcak_iv).setVisibility(View.GONE);
        subjectNameView = rootView.findViewById(R.id.sub_shortname);
        cumulativeAnswerView = rootView.findViewById(R.id.cumulative_answer_tv);
        correctRateView = rootView.findViewById(R.id.correct_rate_tv);
        accumulatedDaysView = rootView.findViewById(R.id.accumulated_days_tv);
        moduleRecycler = rootView.findViewById(R.id.quesbank_module_rv);
        practiceListView = (MyListView) rootView.findViewById(R.id.special_practice_rv);
        switchExamLayout = (RelativeLayout) rootView.findViewById(R.id.switch_exam_rl);

        // Modules scroll horizontally, and the PagerSnapHelper attached below settles the strip on
        // one item after each fling.
        moduleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        moduleAdapter = new IntelligentQuesbankAdapter();
        moduleAdapter.setListener(this);

        itemDecoration = new CourseItemDecoration(getActivity(), moduleAdapter);

        // The decoration is added only when the recycler has none, or its first slot is null, so
        // repeated initViews calls on the same recycler do not stack spacing.
        if (moduleRecycler.getItemDecorationCount() > 0) {
            if (moduleRecycler.getItemDecorationAt(0) == null) {
                moduleRecycler.addItemDecoration(itemDecoration);
            }
        } else {
            moduleRecycler.addItemDecoration(itemDecoration);
        }

        new PagerSnapHelper().attachToRecyclerView(moduleRecycler);

        practiceAdapter = new SpecialPracticeAdapter();
        practiceListView.setAdapter(practiceAdapter);

        // In the VIP center the exam cannot be switched; isVipCenter is a Boolean and counts as
        // false when no arguments set it.
        if (Boolean.TRUE.equals(isVipCenter)) {
            switchExamLayout.setOnClickListener(null);
            rootView.findViewById(R.id.switch_exam).setVisibility(View.GONE);
        } else {
            switchExamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current exam and course are passed to the chooser; its result returns
                    // through onActivityResult under 0x101.
                    Intent intent1 = new Intent(getActivity(), ChooseStudySubjectActivity.class);
                    intent1.putExtra("examId", categoryId);
                    intent1.putExtra("courseListBean", new Gson().toJson(currentCourse));
                    intent1.putExtra("whereComeFrom", "QuestionBankCourseActivity");
                    startActivityForResult(intent1, 0x101);
                }
            });
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        switch (msg.what) {
            case 0x201:
                cumulativeAnswerView.setText(cumulativeCount);
                correctRateView.setText(accuracy);
                accumulatedDaysView.setText(studyDays);

                // The adapter is given the modules, tagged with this fragment's simple class name,
                // and attached again on every 0x201 message.
                moduleAdapter.setCourses(modules, QuestionBankCourseFragment.class.getSimpleName());
                moduleRecycler.setAdapter(moduleAdapter);
                moduleAdapter.notifyDataSetChanged();
                break;

            case 21:
                // The special-practice section is shown only when at least one unit was kept, and
                // is hidden otherwise.
                if (specialPractices != null && specialPractices.size() > 0) {
                    rootView.findViewById(R.id.special_practice_ll).setVisibility(View.VISIBLE);
                    practiceAdapter.setPractices(specialPractices);
                    practiceAdapter.notifyDataSetChanged();
                } else {
                    rootView.findViewById(R.id.special_practice_ll).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * position indexes specialPractices, which matches the adapter's row order. The paper loads
     * under module 31 for the current courseId, using the analysis mode StudyRecordManager
     * reports.
     */
    public void onPracticeClicked(int position) {
        QuesBankSpecialPractice specialPractice = specialPractices.get(position);
        PaperLoader paper = new PaperLoader((BaseActivity) getActivity(), 31, "专项练习", courseId);
        paper.setAnalysisMode(StudyRecordManager.getInstance().getAnalysisMode(getActivity()));
        paper.loadLastPaper(specialPractice.getUnitid());
    }

    /**
     * Asks for the unit list of module 31 in the current course; the reply is handled under
     * request code 21.
     */
    public void requestUnitList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("type", "1");
        map.put("isPageing", "0");
        map.put("version", "1");
        map.put("module", String.valueOf(31));
        requestApi(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", map, 21);
    }

    /**
     * Requests per-unit answer statistics for the comma-joined unit ids, showing the loading
     * indicator first; it is sent under request code 0x1001.
     */
    private void requestUserAnalysis(String unitids) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("unitids", unitids);
        map.put("module", String.valueOf(31));
        showLoading(false);
        requestApi(App.apiHost + "/study/getUserUnitShuatiAnalysis", "【考试与课程】获取用户章答题情况", map, 0x1001);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
    }
}
