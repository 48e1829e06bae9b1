/*
 * Shows the question-bank home screen for the current exam category. It first fetches the
 * category's course list, picks a course (the saved last choice, or the first course), then
 * fetches that course's bank data and renders the stats, the module and paper grids, an optional
 * banner ad and a "last practice" shortcut. Each network callback stores its parsed result in a
 * field (courseData or bankData) and posts a message to messageHandler, which calls
 * handleCourseList or showBankData. Because handleCourseList ends in selectCourse, the course-list
 * request always comes before the bank-data request. Most entry points check App.isPaused and call
 * LoginGuard.promptLogin instead of acting while it is set.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.QuestionBankStudyHistoryActivity;
import com.prisavan.activities.RankingListActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.FragmentQuestionBankData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.tools.arcView.PercentView;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader2;

import dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import studyrecord.StudyRecordManager;

import app.adapter.QuestionBankAdapter;
import app.adapter.SubjectAdapter2;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankFragment extends BaseFragmentNew implements View.OnClickListener {

    private HomeSelectCourse courseData;
    private CustomDialog subjectDialog;
    private SubjectAdapter2 subjectAdapter;
    private PercentView accuracyArc;
    private MyGridView paperGrid;
    private MyGridView moduleGrid;
    private TextView totalNumberText;
    private TextView practiceTimeText;
    private TextView correctRateText;
    private TextView courseNameText;
    private ScrollView contentScroll;
    private TextView lastStudyText;
    private View lastStudyView;
    // 广告图片
    private ADMData adData = new ADMData();
    private RelativeLayout adLayout;
    private ImageView adImage;
    private ImageView adCloseImage;
    private QuestionBankAdapter paperAdapter;
    private QuestionBankAdapter moduleAdapter;
    /**
     * Set by a tap on the course name and cleared by handleCourseList. While it is true, the
     * arriving course list opens the chooser dialog instead of auto-selecting a course.
     */
    private boolean pendingCourseSelect = false;
    private RelativeLayout networkErrorLayout;
    private View rootView;

    private FragmentQuestionBankData bankData;

    /**
     * Id of the selected course, written only by selectCourse. It stays empty until the first
     * selection, so an onResume before then looks up the last study record with an empty id.
     */
    private String courseId = "";

    /**
     * Message codes that messageHandler dispatches on. They are sent only after the matching field
     * (bankData or courseData) has been assigned.
     */
    private static class Constant {
        static final int UPDATE_BANK_DATA = 1001;
        static final int UPDATE_COURSE_LIST = 1002;
    }

    /**
     * 消息处理
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message myMsg) {
            switch (myMsg.what) {
                case Constant.UPDATE_BANK_DATA:
                    showBankData();
                    break;
                case Constant.UPDATE_COURSE_LIST:
                    handleCourseList();
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question_bank, container, false);
        // initViews reads rootView, so the layout must be inflated and assigned first.
        initViews();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a practice screen picks up a newer last-study
        // record for the current courseId.
        refreshLastStudy();
    }

    /**
     * Binds the views and attaches both grid adapters, which are built from the same class with
     * different int arguments. It then starts the course-list request and, when ads are enabled,
     * the ad-list request. Nothing is rendered until those requests come back.
     */
    private void initViews(){
        adLayout = rootView.findViewById(R.id.question_ad_rl);
        adImage = rootView.findViewById(R.id.question_ad_iv);
        adCloseImage = rootView.findViewById(R.id.question_ad_close_iv);
        adImage.setOnClickListener(this);
        adCloseImage.setOnClickListener(this);
        contentScroll = rootView.findViewById(R.id.id_scroll);
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        moduleGrid = rootView.findViewById(R.id.id_my_grid);
        paperGrid = rootView.findViewById(R.id.id_my_grid_paper);
        moduleAdapter = new QuestionBankAdapter(getActivity(), 1);
        paperAdapter = new QuestionBankAdapter(getActivity(), 2);
        moduleGrid.setAdapter(moduleAdapter);
        paperGrid.setAdapter(paperAdapter);
        totalNumberText = rootView.findViewById(R.id.id_all_number);
        practiceTimeText = rootView.findViewById(R.id.id_practice_time);
        correctRateText = rootView.findViewById(R.id.id_correct);
        courseNameText = rootView.findViewById(R.id.id_name);
        accuracyArc = rootView.findViewById(R.id.id_arc);
        lastStudyText = rootView.findViewById(R.id.id_last_study);
        lastStudyView = rootView.findViewById(R.id.id_last_view);
        courseNameText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The flag is set before the request so handleCourseList opens the dialog when the
                // list arrives. The dialog therefore appears only after a successful response.
                if (!App.isPaused) {
                    pendingCourseSelect = true;
                    loadCoursesForExam(String.valueOf(App.getInstance().currentCategory.getCategoryId()));
                } else {
                    LoginGuard.promptLogin(context);
                }
            }
        });
        rootView.findViewById(R.id.id_collection).setOnClickListener(this);
        rootView.findViewById(R.id.id_wrong).setOnClickListener(this);
        rootView.findViewById(R.id.id_record).setOnClickListener(this);
        rootView.findViewById(R.id.id_image_list).setOnClickListener(this);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // 选择科目
        loadCoursesForExam(String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        if (App.adEnabled) {
            MainActivity.loadAdList("modalBanner", String.valueOf(App.getInstance().currentCategory.getCategoryId()),
                    App.getInstance().currentCourse.getId(), "1", "12", context);
        }
    }

    /**
     * Renders bankData on the handler thread. An empty module or paper list clears its grid.
     */
    private void showBankData() {
        if (bankData != null) {
            // Copies each middle ad into an ADMData.ListBean field by field, including its push
            // payload, so the banner can reuse the generic ad-jump path in onClick.
            if (bankData.getMiddleAdList() != null && bankData.getMiddleAdList().size() > 0){
                if (adData.getList() == null){
                    adData.setList(new ArrayList<>());
                }
                for (int i = 0; i < bankData.getMiddleAdList().size(); i++) {
                    ADMData.ListBean adBean = new ADMData.ListBean(); // 临时变量
                    FragmentQuestionBankData.MiddleAdListBean fada = bankData.getMiddleAdList().get(i);
                    adBean.setId(fada.getId());
                    adBean.setImgUrl(fada.getImgUrl());
                    adBean.setPosition(fada.getPosition());
                    adBean.setTitle(fada.getTitle());
                    adBean.setPush(fada.getPush().getSpecifiedPageTitle(), fada.getPush().getIsUrl(),
                            fada.getPush().getSpecifiedPageId(), fada.getPush().getAnyPage(),
                            fada.getPush().getType(), fada.getPush().getShortTitle(),
                            fada.getPush().getBody(), fada.getPush().getJumpUrl(),
                            fada.getPush().getTaskId(), "",
                            fada.getPush().getVideoId(), fada.getPush().getKnot(),
                            fada.getPush().getModuleId(), fada.getPush().getCourseId(),
                            fada.getPush().getCategoryId(), fada.getPush().getSmallProgramAppId(),
                            fada.getPush().getCommodityId(), fada.getPush().getCouponsActivityId());
                    adData.getList().add(adBean);
                }
                // The layout is made visible only when at least one ad exists, and it always shows
                // the first entry's image.
                if (adData.getList().size() > 0){
                    adLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.with(context).load(adData.getList().get(0).getImgUrl()).into(adImage);
                }
            }
            if (bankData.getModuleList() != null && bankData.getModuleList().size() > 0) {
                moduleAdapter.setModuleList(bankData.getModuleList());
            } else {
                moduleAdapter.setModuleList(new ArrayList<>());
            }
            if (bankData.getAuthArray() != null && bankData.getAuthArray().size() > 0) {
                paperAdapter.setAuthArrayList(bankData.getAuthArray());
            } else {
                paperAdapter.setAuthArrayList(new ArrayList<>());
            }
            // Accuracy must be an integer string, with or without a trailing %. For example, "85%"
            // is shown as is and its last character is cut off to give angle 85. "85" is shown as
            // "85%" and also gives angle 85. Any other form makes parseInt throw.
            if (bankData.getAccuracy() != null && !bankData.getAccuracy().isEmpty()) {
                int angle;
                if (bankData.getAccuracy().contains("%")) {
                    correctRateText.setText(bankData.getAccuracy());
                    angle = Integer.parseInt(bankData.getAccuracy().substring(0, bankData.getAccuracy().length() - 1));
                } else {
                    String accuracyText = bankData.getAccuracy() + "%";
                    correctRateText.setText(accuracyText);
                    angle = Integer.parseInt(bankData.getAccuracy());
                }
                accuracyArc.setAngel(angle);
            }

            // The time length is parsed as an int and formatted by
            // DateStringUtils.formatChineseDuration. The total day count is inserted into the text
            // unchanged.
            if (bankData.getShuatiTimeLength() != null && !bankData.getShuatiTimeLength().isEmpty()) {
                String practiceText = "累计练习" + bankData.getTotalDay() + "天   总时间" +
                        DateStringUtils.formatChineseDuration(Integer.parseInt(bankData.getShuatiTimeLength()));
                practiceTimeText.setText(practiceText);
            }

            if (bankData.getTotalNum() != null && !bankData.getTotalNum().isEmpty()) {
                String totalText = "做题总数" + bankData.getTotalNum() + "道";
                totalNumberText.setText(totalText);
            }


            // Both listeners are replaced on every render and read bankData when clicked, so a tap
            // always uses the latest response. Position i indexes the same list that was handed to
            // the adapter above.
            moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item's module string is parsed into the int that ModuleNavigator takes.
                    // The course id comes from the response, not from the courseId field.
                    ModuleNavigator navigator = new ModuleNavigator(
                            Integer.valueOf(bankData.getModuleList().get(i).getModule()),
                            bankData.getModuleList().get(i).getTitle(),
                            (BaseActivity) getActivity()
                    );
                    navigator.setCourseId(bankData.getCourseId());
                    navigator.startTargetActivity();
                }
            });
            paperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ModuleNavigator navigator = new ModuleNavigator(
                            Integer.valueOf(bankData.getAuthArray().get(i).getModule()),
                            bankData.getAuthArray().get(i).getTitle(),
                            (BaseActivity) getActivity()
                    );
                    navigator.setCourseId(bankData.getCourseId());
                    navigator.startTargetActivity();
                }
            });
        }
    }

    /**
     * Runs after each successful course-list load. With pendingCourseSelect set, it pre-marks the
     * course currently shown and opens the chooser dialog. Otherwise it restores the saved course
     * by id, falling back to the first course. An empty or null course list selects nothing, so no
     * bank-data request is sent.
     */
    private void handleCourseList() {
        if (this.courseData != null) {
            if (pendingCourseSelect) {
                pendingCourseSelect = false;
                // Marks only the first course whose title matches the label as selected ("1"), so
                // the dialog opens with it checked. Other entries keep whatever isSelect value
                // they had.
                if (this.courseData.getCourseList() != null && this.courseData.getCourseList().size() > 0) {
                    for (int i = 0; i < this.courseData.getCourseList().size(); i++) {
                        if (this.courseData.getCourseList().get(i).getTitle().equals(courseNameText.getText().toString().trim())) {
                            this.courseData.getCourseList().get(i).setIsSelect("1");
                            break;
                        }
                    }
                }
                showCourseDialog();
            } else {
                // 恢复上次选择的科目，没有记录时选第一个
                String[] recentSelection = StudyRecordManager.getInstance().getLastSelectedCourse(getActivity());
                if (recentSelection[0] == null || recentSelection[1] == null
                        || recentSelection[0].isEmpty() || recentSelection[1].isEmpty()) {
                    if (this.courseData.getCourseList() != null && this.courseData.getCourseList().size() > 0) {
                        selectCourse(this.courseData.getCourseList().get(0).getId(), this.courseData.getCourseList().get(0).getTitle());
                    }
                    return;
                }
                if (this.courseData.getCourseList() != null && this.courseData.getCourseList().size() > 0) {
                    boolean found = false;
                    for (int i = 0; i < this.courseData.getCourseList().size(); i++) {
                        if (this.courseData.getCourseList().get(i).getId().equals(recentSelection[0])) {
                            selectCourse(this.courseData.getCourseList().get(i).getId(), this.courseData.getCourseList().get(i).getTitle());
                            found = true;
                            break;
                        }
                    }
                    // The saved id is not in the current list (for example, after the category
                    // changed), so the first course is used instead.
                    if (!found) {
                        selectCourse(this.courseData.getCourseList().get(0).getId(), this.courseData.getCourseList().get(0).getTitle());
                    }
                }
            }
        }
    }

    /**
     * Reads the last study record for courseId as an array of at least seven strings. Entries 0 to
     * 2 must be non-empty, and entry 3 (the title) must not be one of the two excluded practice
     * types. If any check fails, the entry and its divider are hidden.
     */
    private void refreshLastStudy(){
        String[] lastStudy = StudyRecordManager.getInstance().getLastStudyRecord(getActivity(), courseId);
        if (!lastStudy[0].equals("") && !lastStudy[1].equals("") && !lastStudy[2].equals("")
                && !lastStudy[3].equals("每日一练") && !lastStudy[3].equals("智能组卷")) {
            lastStudyText.setVisibility(View.VISIBLE);
            lastStudyView.setVisibility(View.VISIBLE);
            // 有缓存，显示条目，无内容隐藏
            String studyText = "上次练习：【" + lastStudy[3] + "】" + lastStudy[6];
            lastStudyText.setText(studyText);
            // The lambda captures this call's array. Each refresh installs a new listener, so a
            // tap always reopens the most recently shown record.
            lastStudyText.setOnClickListener(v -> {
                PaperLoader loader = new PaperLoader((BaseActivity) getActivity(),
                        Integer.parseInt(lastStudy[2]),
                        lastStudy[3],
                        lastStudy[0],
                        lastStudy[4]);
                loader.setAnalysisMode(lastStudy[5]);
                loader.loadLastPaper(lastStudy[1]);
            });
        } else {
            lastStudyText.setVisibility(View.GONE);
            lastStudyView.setVisibility(View.GONE);
        }
    }
    /**
     * 切换科目弹窗
     */
    private void showCourseDialog() {
        View v = View.inflate(context, R.layout.dialog_choose_subject, null);
        subjectDialog = new CustomDialog(context, 0, 0, v, R.style.MyDialogStyle);
        subjectDialog.show();
        ListView listView = (MyListView) v.findViewById(R.id.subjectlist_rv);
        subjectAdapter = new SubjectAdapter2(getActivity());
        listView.setAdapter(subjectAdapter);
        subjectAdapter.setData(courseData.getCourseList());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Enforces a single selection: the tapped row gets "1" and every other row gets
                // "2". The data is then handed back to the adapter so the list redraws.
                for (int j = 0; j < courseData.getCourseList().size(); j++) {
                    if (i == j) {
                        courseData.getCourseList().get(j).setIsSelect("1");
                    } else {
                        courseData.getCourseList().get(j).setIsSelect("2");
                    }
                }
                subjectAdapter.setData(courseData.getCourseList());
            }
        });

        v.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subjectDialog != null) {
                    subjectDialog.dismiss();
                }
            }
        });
        // Applies the first course marked "1". If no row is marked, nothing happens and the dialog
        // stays open.
        v.findViewById(R.id.select_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i<courseData.getCourseList().size(); i++){
                    if (courseData.getCourseList().get(i).getIsSelect().equals("1")){
                        App.courseChanged = true;
                        // selectCourse updates this.courseId and sends the bank-data request. It
                        // must run before refreshLastStudy, which reads the new courseId.
                        selectCourse(courseData.getCourseList().get(i).getId(), courseData.getCourseList().get(i).getTitle());
                        App.getInstance().currentCourse = courseData.getCourseList().get(i);
                        refreshLastStudy();
                        // 保存上次选择
                        StudyRecordManager.getInstance().saveSelectedCourse(getActivity(), courseData.getCourseList().get(i).getId(),
                                courseData.getCourseList().get(i).getTitle());
                        if (subjectDialog != null) {
                            subjectDialog.dismiss();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Swaps the scroll content and the network-error layout. Only the error path shows a toast.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            contentScroll.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            contentScroll.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }

    /**
     * Updates courseId and the name label at once, before the request is sent, so the label
     * changes even if the request fails. A successful response replaces bankData and triggers
     * showBankData through messageHandler.
     */
    private void selectCourse(String courseId, String courseName) {
        this.courseId = courseId;
        courseNameText.setText(courseName);
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("sessionid", App.loadAccount((Context) getActivity()).getSessionid());
        paramsMap.put("uid", App.loadAccount((Context) getActivity()).getUid());
        paramsMap.put("market", App.market);
        paramsMap.put("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
        paramsMap.put("courseId", courseId);
        HttpRequestUtil.sendRequest(context, tag, App.baseUrl + "/index/getBKWQuestionBankData", "【首页】获取帮考题库数据_题库页",
                paramsMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Content is shown again for any response, including a non-zero errcode. A
                        // JSONException is only printed, so the last rendered data stays on
                        // screen.
                        setContentVisible(true);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                // The whole response body is mapped onto FragmentQuestionBankData.
                                // It is read only after the message reaches the handler.
                                bankData = new Gson().fromJson(s, FragmentQuestionBankData.class);
                                messageHandler.sendEmptyMessage(Constant.UPDATE_BANK_DATA);
                            } else {
                                showErrorDialog(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure hides the content and shows the refresh layout, whose
                        // button reloads the course list.
                        setContentVisible(false);
                    }
                });
    }

    /**
     * Public entry point for loading the course list of the given exam id. On success it stores
     * courseData and posts UPDATE_COURSE_LIST; what happens next depends on pendingCourseSelect. A
     * non-zero errcode is only logged and leaves the screen unchanged.
     */
    public void loadCoursesForExam(String categoryId) {
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("examId", categoryId);
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("type", "1");
        paramsMap.put("market", App.market);
        HttpRequestUtil.sendRequest(context, tag, App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        setContentVisible(true);
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                courseData = new Gson().fromJson(s, HomeSelectCourse.class);
                                messageHandler.sendEmptyMessage(Constant.UPDATE_COURSE_LIST);
                            } else {
                                AppLogger.logInfo("VolleyHttpUtil", jsonObject.optString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setContentVisible(false);
                    }
                });
    }

    /**
     * The collection, wrong-question, history and ranking buttons open their screens only while
     * App.isPaused is false, and otherwise prompt login. The history screen receives an empty
     * courseId, while the ranking screen receives the current one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_collection:
                if (!App.isPaused) {
                    Intent intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    intent.putExtra("isWrong", false);
                    startActivity(intent);
                } else {
                    LoginGuard.promptLogin(context);
                }
                break;
            case R.id.id_wrong:
                if (!App.isPaused) {
                    Intent intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    intent.putExtra("isWrong", true);
                    startActivity(intent);
                } else {
                    LoginGuard.promptLogin(context);
                }
                break;
            case R.id.id_record:
                if (!App.isPaused) {
                    Intent intent = new Intent(getActivity(), QuestionBankStudyHistoryActivity.class);
                    intent.putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
                    intent.putExtra("courseId", "");
                    startActivity(intent);
                } else {
                    LoginGuard.promptLogin(context);
                }
                break;
            case R.id.id_image_list:
                if (!App.isPaused) {
                    Intent intent = new Intent(getActivity(), RankingListActivity.class);
                    intent.putExtra("categoryId", String.valueOf(App.getInstance().currentCategory.getCategoryId()));
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else {
                    LoginGuard.promptLogin(context);
                }
                break;
            case R.id.question_ad_iv:
                // Jumps using the first ad's push object converted to a string. This is the same
                // entry whose image the banner shows.
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(adData.getList().get(0).getPush().toString()));
                break;
            case R.id.question_ad_close_iv:
                // Hides the banner only for this view. adData keeps its entries, and the banner is
                // shown again on the next showBankData with ads.
                adLayout.setVisibility(View.GONE);
                break;
            case R.id.no_network_refresh:
                // Restarts the whole chain: course list, then automatic course selection, then
                // bank data.
                loadCoursesForExam(String.valueOf(App.getInstance().currentCategory.getCategoryId()));
                break;
            default:
                break;
        }
    }
}
