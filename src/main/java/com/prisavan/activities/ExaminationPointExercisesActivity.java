/*
 * Lists the chapters of a course in an expandable list and opens practice for a whole chapter or
 * for one exam point. Each onResume and pull-to-refresh requests the chapter list (flag 1); that
 * reply filters chapters by moduleType, then requests chapter stats (flag 3) and, once a point has
 * been clicked, reloads that chapter's points. Expanding a group requests its points (flag 2): a
 * non-empty reply expands it and requests point stats (flag 4), an empty one opens chapter
 * practice. Every reply enters onJsonSuccess keyed by the flag passed to requestApiWithCode.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.xlist.XExpandableLIstView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.ChapterExpandableAdapter2;
import com.prisavan.activities.ExamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷题考点练习
 */
public class ExaminationPointExercisesActivity extends BaseActivity implements XExpandableLIstView.IXExpandableListViewListener, ExpandableListView.OnGroupExpandListener, ChapterExpandableAdapter2.OnChildClickListener {

    /**
     * Only one group is open at a time, because onGroupExpand collapses all the others.
     */
    private XExpandableLIstView expandableList;
    private TextView titleView, headerTitleView;
    private RelativeLayout bottomButtonLayout;
    /**
     * Set from chapterList each time practice is opened for a chapter or for one of its points.
     */
    private ChapterUnti selectedChapter;
    private ChapterExpandableAdapter2 adapter;
    private String typeTitle, courseId;
    /**
     * Parsed from the "type" extra, 0 when it is missing or empty; 17 and 31 change filtering,
     * saved question type and the bottom bar.
     */
    private int moduleType;
    private Spinner typeSpinner;
    private String[] titleInfo;
    private ArrayList<ChapterUnti> chapterList = new ArrayList<ChapterUnti>();
    /**
     * Cleared and refilled on each flag 2 reply; onChildClick reads the clicked point's id from it
     * by child position.
     */
    private ArrayList<KnowPoint> knowPointList = new ArrayList<KnowPoint>();
    /**
     * The group whose points were last requested; flag 2 replies are applied to this index.
     */
    private int expandedGroupIndex = 0;
    /**
     * "2" for spinner position 0 and "3" for position 1; readIntent restores it from the saved
     * value.
     */
    private String selectedType = "2";
    private String fromClass = "";//来源页面，请求时作为from参数传递
    /**
     * Stays -1 until a point is clicked; after that, each chapter-list reload re-requests that
     * chapter's points if the index still fits.
     */
    private int selectedChapterIndex = -1;//选中的章的position
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent needs the layout for the spinner, and must run before initViews, which uses
        // typeTitle and moduleType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_examination_point_exercises_layout);
        readIntent(getIntent());
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tetle_tv);
        titleView.setText(typeTitle);

        expandableList = (XExpandableLIstView) findViewById(R.id.eList);
        // The no_data view shows whenever the adapter has no groups; only pull-to-refresh is on,
        // and it calls onRefresh.
        expandableList.setEmptyView(findViewById(R.id.no_data));
        expandableList.setPullLoadEnable(false);
        expandableList.setPullRefreshEnable(true);
        expandableList.setXListViewListener(this);
        expandableList.setOnGroupExpandListener(this);
        expandableList.setDividerHeight(0);

        // The adapter is given chapterList, the same list onJsonSuccess clears and refills, and
        // reports point taps through onChildClick.
        adapter = new ChapterExpandableAdapter2(activityContext, chapterList, moduleType);
        expandableList.setAdapter(adapter);
        adapter.setChildClickListener(this);

        bottomButtonLayout = (RelativeLayout) findViewById(R.id.id_rl_btn);
        headerTitleView = (TextView) findViewById(R.id.id_title);
    }

    private void initTypeSpinner() {
        typeSpinner = (Spinner) findViewById(R.id.id_spinner);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                this, R.array.spinner_titles,
                R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 leave selectedType unchanged.
                if (position == 0) {
                    selectedType = "2";
                } else if (position == 1) {
                    selectedType = "3";
                }

                //切换筛选框，保存选择的题型
                if (moduleType == 31){
                    // Module 31 stores its question type apart from all other modules, which share
                    // one saved value.
                    ExamUtils.getInstance().saveSpecialQuestionType(ExaminationPointExercisesActivity.this, selectedType);
                } else {
                    ExamUtils.getInstance().saveQuestionType(ExaminationPointExercisesActivity.this, selectedType);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Hidden when any of the first three saved entries is empty. On tap, entry 2 is parsed as the
     * module number, so a non-numeric value throws NumberFormatException; entry 1 is the unit
     * passed to loadLastPaper, entry 3 is the shown title, and entries 0 and 4 go to PaperLoader.
     */
    private void initBottomButton() {
        titleInfo = ExamUtils.getInstance()
                .getLastPractice(this, courseId);
        if (titleInfo[0].equals("") || titleInfo[1].equals("") || titleInfo[2].equals("")) {
            bottomButtonLayout.setVisibility(View.GONE);
        } else {

            bottomButtonLayout.setVisibility(View.VISIBLE);
            headerTitleView.setText(titleInfo[3]);
            bottomButtonLayout.setOnClickListener(v -> {

                PaperLoader paperLoader = new PaperLoader(ExaminationPointExercisesActivity.this,
                        Integer.parseInt(titleInfo[2]), typeTitle, titleInfo[0], titleInfo[4]);
                // The from parameter is set only when fromClass is non-empty, as in every request
                // below.
                if (fromClass!=null&&!fromClass.isEmpty()){
                    paperLoader.setFrom(fromClass);
                }
                paperLoader.setAnalysisMode(selectedType);
                paperLoader.loadLastPaper(titleInfo[1]);

            });
        }
    }

    @Override
    public void setupStatusBar() {
        // Only delegates to the base class.
        super.setupStatusBar();
    }

    /**
     * 获取课程下的章列表
     */
    public void requestUnitList() {

        // uid and sessionid are read from the saved account on each call; the reply arrives in
        // onJsonSuccess with flag 1.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "1");
        params.put("isPageing", "0");
        params.put("module", moduleType + "");
        if (fromClass!=null&&!fromClass.isEmpty()) {
            params.put("from", fromClass);
        }
        params.put("version", "1");
        requestApiWithCode(App.apiHost + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表", params, 1);

    }

    /**
     * 折叠指定分组
     */
    public void collapseChapter(int id) {
        // Collapses the group at the given list position.
        this.expandableList.collapseGroup(id);

    }

    /**
     * 展开分组
     */
    public void onChapterClick(int id) {
        // The index is recorded before the request so the flag 2 reply is applied to this group.
        expandedGroupIndex = id;
        requestKnowPoints(chapterList.get(id).getUnitid());
    }

    /**
     *  去服务器获取知识点列表
     */
    private void requestKnowPoints(String unitId) {

        // Requests every exam point of one unit without paging; the reply comes back with flag 2.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("isPageing", "0");
        if (fromClass!=null&&!fromClass.isEmpty()) {
            params.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithCode(App.apiHost + "/study/getKnowPointList",
                "【考试与课程】获取章下考点列表", params, 2);

    }

    /**
     * kpids is the comma-joined id list built in the flag 2 handler; the reply comes back with
     * flag 4.
     */
    private void requestUserKnowPointAnalysis(String KnowPoints) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("kpids", KnowPoints);
        if (fromClass!=null&&!fromClass.isEmpty()) {
            params.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithCode(App.apiHost + "/study/getUserKnowpointShuatiAnalysis",
                "【考试与课程】获取用户考点答题情况", params, 4);
    }

    /**
     * 请求:用户各章的答题情况
     */
    private void requestUserUnitAnalysis(String unitIds) {
        // unitids is the comma-joined list built in the flag 1 handler; the reply comes back with
        // flag 3.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid",App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("unitids", unitIds);
        params.put("module", String.valueOf(moduleType));
        if (fromClass!=null&&!fromClass.isEmpty()) {
            params.put("from", fromClass);
        }
        showLoading(false);
        requestApiWithCode(App.apiHost + "/study/getUserUnitShuatiAnalysis",
                "【考试与课程】获取用户章答题情况",
                params, 3);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int msgFlag) {
        super.onJsonSuccess(json, msgFlag);
        switch (msgFlag) {
            case 1:
                try {
                    // The refresh indicator stops and records the time before parsing, so a parse
                    // error still ends the refresh.
                    finishRefresh(true);

                    JSONArray chapterArray = json.optJSONArray("unitlist");
                    ChapterUnti chapter = new ChapterUnti();
                    if (chapterList != null) {
                        // chapterList is the list the adapter holds, so it is emptied here before
                        // being refilled.
                        chapterList.clear();
                    }
                    String unitIds = "";
                    if (chapterArray != null){
                        for (int i = 0; i < chapterArray.length(); i++) {
                            chapter = new Gson().fromJson(chapterArray.get(i)
                                    .toString(), ChapterUnti.class);
                            // Module 17 keeps every chapter except unit "17936"; module 31 keeps
                            // all; any other module keeps none, leaving unitIds empty. Example:
                            // module 17 with units A, 17936, B keeps A and B and builds unitIds
                            // "A,B".
                            if (!"17936".equals(chapter.getUnitid()) && moduleType == 17) {
                                chapterList.add(chapter);
                                collapseChapter(i);
                            }
                            else if (moduleType == 31) {
                                chapterList.add(chapter);
                                collapseChapter(i);
                            } else {
                                continue;
                            }
                            if (unitIds.isEmpty()) {
                                unitIds = chapter.getUnitid();
                            } else {
                                unitIds += "," + chapter.getUnitid();
                            }
                        }
                    }

                    // Chapter stats are requested even when no chapter was kept and unitIds is
                    // empty.
                    requestUserUnitAnalysis(unitIds);
                    adapter.setChapters(chapterList);
                    // The bounds check matters because a reload can return fewer chapters than
                    // before.
                    if (selectedChapterIndex != -1 && selectedChapterIndex < chapterList.size()){
                        expandedGroupIndex = selectedChapterIndex;
                        requestKnowPoints(chapterList.get(selectedChapterIndex).getUnitid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONArray knowPointArray = json.optJSONArray("knowPointList");
                    String knowPointIds = "";
                    KnowPoint knowPoint = new KnowPoint();
                    if (knowPointList != null) {
                        knowPointList.clear();
                    }
                    // optJSONArray returns null when "knowPointList" is missing; that case is
                    // treated as a chapter without exam points.
                    if (knowPointArray != null && knowPointArray.length() > 0) {
                        chapterList.get(expandedGroupIndex).setHas(false);
                        for (int i = 0; i < knowPointArray.length(); i++) {
                            knowPoint = new Gson().fromJson(knowPointArray.get(i)
                                    .toString(), KnowPoint.class);
                            knowPointList.add(knowPoint);
                            if (knowPointIds.isEmpty()) {
                                knowPointIds = knowPoint.getKnowPointId();
                            } else {
                                knowPointIds += "," + knowPoint.getKnowPointId();
                            }
                        }
                        // Point ids are joined the same way as unit ids, e.g. points k1 and k2
                        // give "k1,k2".
                        requestUserKnowPointAnalysis(knowPointIds);
                        chapterList.get(expandedGroupIndex).setKnowPoints(
                                knowPointList);
                        // expandGroup triggers onGroupExpand, which collapses every other group.
                        expandableList.expandGroup(expandedGroupIndex, true);
                        adapter.notifyDataSetChanged();
                    } else {
                        //设置该单元没有考点
                        chapterList.get(expandedGroupIndex).setHas(false);
                        // A chapter with no exam points skips expansion and opens its practice at
                        // once.
                        showUnitDetail(expandedGroupIndex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Flag 3 maps the whole reply to chapter-level stats; flag 4 below maps it to
                // point-level stats.
                ShuatiAnalysisData analysisData = new Gson().fromJson(
                        json.toString(), ShuatiAnalysisData.class);
                adapter.setAnalysisData(analysisData);
                break;
            case 4:
                ShuatiAnalysisData childAnalysisData = new Gson().fromJson(
                        json.toString(), ShuatiAnalysisData.class);
                adapter.setChildAnalysisData(childAnalysisData);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onError2(int msgFlag) {
        super.onError2(msgFlag);
        // Both failure paths close the dialog and stop the refresh indicator without updating the
        // refresh time.
        dismissLoadingDialog();
        finishRefresh(false);
    }

    @Override
    protected void onRequestFailed(int code) {
        super.onRequestFailed(code);
        dismissLoadingDialog();
        finishRefresh(false);
    }

    /**
     * Ends both pull gestures; the shown refresh time changes only after a successful load.
     */
    private void finishRefresh(boolean isSucceed) {
        expandableList.stopRefresh();//停止刷新
        expandableList.stopLoadMore();//停止加载
        if (isSucceed) {
            expandableList.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onRefresh() {
        requestUnitList();
        if (moduleType == 17) {
            initBottomButton();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        // Also runs on first display, so the first chapter list load starts here rather than in
        // onCreate, and returning from practice refreshes the stats.
        super.onResume();
        requestUnitList();
        if (moduleType == 17) {
            initBottomButton();
        }
    }

    /**
     * 展开后显示刷题的界面
     */
    public void showUnitDetail(int groupPosition) {
        // No point id is given, so the PaperLoader covers the whole chapter; module 17 then saves
        // it as the last practice with an empty point id.
        selectedChapter = chapterList.get(groupPosition);
        PaperLoader paperLoader = new PaperLoader(ExaminationPointExercisesActivity.this,
                moduleType, typeTitle, courseId);
        paperLoader.setAnalysisMode(selectedType);
        if (fromClass != null && !fromClass.isEmpty()) {
            paperLoader.setFrom(fromClass);
        }
        paperLoader.loadLastPaper(selectedChapter.getUnitid());

        if (moduleType == 17) {
            ExamUtils.getInstance().saveLastPractice(ExaminationPointExercisesActivity.this,
                    courseId, selectedChapter.getUnitid(), String.valueOf(moduleType),
                    chapterList.get(groupPosition).getTitle(), "");
        }
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // childPosition indexes knowPointList, the points of the last group that answered flag 2.
        selectedChapterIndex = groupPosition;//记录选中考点所在章的位置
        selectedChapter = chapterList.get(groupPosition);
        PaperLoader paperLoader = new PaperLoader(ExaminationPointExercisesActivity.this,
                moduleType, typeTitle, courseId, knowPointList.get(childPosition).getKnowPointId());
        paperLoader.setAnalysisMode(selectedType);
        if (fromClass != null && !fromClass.isEmpty()) {
            paperLoader.setFrom(fromClass);
        }
        paperLoader.loadLastPaper(selectedChapter.getUnitid());

        if (moduleType == 17) {
            // For module 17 the title comes from the chapter's stored points and the id from
            // knowPointList, so the bottom bar can resume this point.
            ExamUtils.getInstance().saveLastPractice(ExaminationPointExercisesActivity.this,
                    courseId, selectedChapter.getUnitid(), String.valueOf(moduleType),
                    chapterList.get(groupPosition).getKnowPoints().get(childPosition).getTitle(), knowPointList.get(childPosition).getKnowPointId());
        }
    }

    private void readIntent(Intent intent) {
        // A non-numeric "type" extra makes Integer.parseInt throw; a missing or empty one gives
        // module 0.
        fromClass = intent.getStringExtra("fromClass");
        typeTitle = intent.getStringExtra("typeTitle");
        courseId = intent.getStringExtra("courseId");
        if (intent.getStringExtra("type") != null
                &&!intent.getStringExtra("type").isEmpty()) {
            moduleType = Integer.parseInt(intent.getStringExtra("type"));
        }else {
            moduleType = 0;
        }
        // The spinner is set up here so the restored type can select it: a saved "2" selects
        // position 0, any other value position 1.
        initTypeSpinner();
        if (moduleType == 31) {
            selectedType = ExamUtils.getInstance().getSpecialQuestionType(this);
            if (selectedType.equals("2")) {
                typeSpinner.setSelection(0, true);
            } else {
                typeSpinner.setSelection(1, true);
            }
        } else {
            selectedType = ExamUtils.getInstance().getQuestionType(this);
            if (selectedType.equals("2")) {
                typeSpinner.setSelection(0, true);
            } else {
                typeSpinner.setSelection(1, true);
            }
            // For modules other than 31, loadAdList is called only when App.isLogEnabled is true.
            if (App.isLogEnabled) {
                MainActivity.loadAdList("modalBanner",
                        App.getInstance().homeCourses.getCategoryId() + "",
                        courseId, "1", "2", this);
            }

        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < chapterList.size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }
}
