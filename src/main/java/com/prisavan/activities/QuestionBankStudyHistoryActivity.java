/*
 * Shows a user's answer history for one course as two paged lists, finished (state "2") and
 * unfinished (state "1"), switched by two tab labels. requestStudyHistory posts the current tab's
 * state and page number. A successful reply is parsed into studyHistoryData and signalled to the
 * UI handler, which runs updateList to merge that page into the current tab's list. Each tab keeps
 * its own page index and record list. onCreate must build the views and read the extras before the
 * first request, because the request reads course and the merge writes into lists created in
 * initViews.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.QuestionBankStudyHistoryData;
import com.prisavan.question.ReportActNew;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.StudyHistoryAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【答题记录】
 */
public class QuestionBankStudyHistoryActivity extends BaseActivity implements XListView.XListViewListener {

    private TextView finishedLabel;
    private TextView continueLabel;
    private View overIndicator;
    private View noOverIndicator;
    private LinearLayout emptyLayout;
    private XListView listView;
    private StudyHistoryAdapter adapter;
    public HomeSelectCourse.CourseListBean course;

    /**
     * state is the one switch read by the request, the merge, item clicks, refresh and load-more.
     * It holds only "1" or "2", and every check compares against "2", so any other value is
     * handled as the unfinished tab.
     */
    private String state = "2";  // 答题记录 1=未完成 2=已完成
    private String categoryId;
    /**
     * Holds only the latest parsed reply. updateList reads it after the handler message, and it
     * stays null until the first successful request, in which case updateList returns without
     * touching the list.
     */
    private QuestionBankStudyHistoryData studyHistoryData;
    /**
     * Page numbers start at 1 and are kept per tab, so load-more on one tab never advances the
     * other. Only page 1 can switch the screen to the empty layout.
     */
    private int continuePageIndex = 1;
    private int finishedPageIndex = 1;
    private List<QuestionBankStudyHistoryData.RecordListBean> continueRecords, finishedRecords;
    /**
     * onRefresh sets this so the current tab's records are cleared when the refreshed first page
     * arrives rather than at once, which keeps the old rows on screen while the request runs. The
     * branch in updateList that does the clearing resets it.
     */
    private boolean flag = false;//区别上下拉刷新

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_study_history);
        initViews();
        readIntentExtras();
        requestStudyHistory();
    }


    /**
     * 设置标签显示样式
     *
     * @param flag true 已完成状态显示 false 继续练习状态显示
     */
    private void selectTab(boolean flag) {
        if (flag) {//已完成时
            state = "2";
            finishedLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            continueLabel.setTextColor(getResources().getColor(R.color.g676767));
            noOverIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            overIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
        } else {
            state = "1";
            continueLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            finishedLabel.setTextColor(getResources().getColor(R.color.g676767));
            overIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            noOverIndicator.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
        }
        // Selecting a tab, even the one already shown, drops that tab's records and restarts it at
        // page 1 before fetching, so its list is rebuilt from the first page.
        if (state.equals("2")) {
            finishedRecords.clear();
            finishedPageIndex = 1;
        } else {
            continueRecords.clear();
            continuePageIndex = 1;
        }

        requestStudyHistory();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // 答题记录加载完成
        if (msg.what == 6710886) {
            // 6710886 is the value the success listener in requestStudyHistory sends right after
            // it assigns studyHistoryData.
            updateList();
        }
    }

    /**
     * 刷新列表数据
     */
    private void updateList() {
        if (studyHistoryData == null)
            return;
        if (state.equals("2")) {
            // On page 1, a null or empty record list means the tab has no history, so the empty
            // layout replaces the list. The tab's existing records are left untouched in that
            // case.
            if (finishedPageIndex == 1) {
                if (studyHistoryData.getRecordList() != null && studyHistoryData.getRecordList().size() != 0) {
                    setEmptyVisible(false);
                    // 根据下拉上拉，刷新数据
                    if (flag) {
                        flag = false;
                        // Clearing here, after the new page has arrived, is what makes a
                        // pull-to-refresh replace the first page rather than append a second copy
                        // of it.
                        finishedRecords.clear();
                    }
                    finishedRecords.addAll(studyHistoryData.getRecordList());
                    adapter.setData(finishedRecords, state);
                } else {
                    setEmptyVisible(true);
                }
            } else {
                // Later pages keep the list visible even when they bring no rows, so paging past
                // the end of the data never shows the empty layout.
                setEmptyVisible(false);
                // 根据下拉上拉，刷新数据
                if (flag) {
                    flag = false;
                    finishedRecords.clear();
                }
                if (studyHistoryData.getRecordList() != null)
                    finishedRecords.addAll(studyHistoryData.getRecordList());
                adapter.setData(finishedRecords, state);
            }
        } else {
            // This mirrors the finished branch for the unfinished tab, using continuePageIndex and
            // continueRecords.
            if (continuePageIndex == 1) {
                if (studyHistoryData.getRecordList() != null && studyHistoryData.getRecordList().size() != 0) {
                    setEmptyVisible(false);
                    // 根据下拉上拉，刷新数据
                    if (flag) {
                        flag = false;
                        continueRecords.clear();
                    }
                    continueRecords.addAll(studyHistoryData.getRecordList());
                    adapter.setData(continueRecords, state);
                } else {
                    setEmptyVisible(true);
                }
            } else {
                setEmptyVisible(false);
                // 根据下拉上拉，刷新数据
                if (flag) {
                    flag = false;
                    continueRecords.clear();
                }
                if (studyHistoryData.getRecordList() != null)
                    continueRecords.addAll(studyHistoryData.getRecordList());
                adapter.setData(continueRecords, state);
            }
        }

        // Load-more stays on only while the last reply had exactly the page size of 10 rows. With
        // 23 records, pages 1 and 2 bring 10 each and keep it on, and page 3 brings 3 and turns it
        // off. With exactly 20 records, it turns off only after page 3 comes back empty.
        listView.setPullLoadEnable(studyHistoryData.getRecordList() != null
                && studyHistoryData.getRecordList().size() == 10);
    }

    /**
     * 获取课程ID
     */
    private void readIntentExtras() {
        Intent it = getIntent();
        if (it != null) {
            // A non-empty courseId extra builds a course object holding only that id; otherwise
            // the app-wide first course is used. The request and the item clicks read only its id.
            if (it.getStringExtra("courseId") != null && !it.getStringExtra("courseId").equals("")){
                course = new HomeSelectCourse.CourseListBean();
                course.setId(it.getStringExtra("courseId"));
            }else {
                course = App.getInstance().firstCourse;
            }
            // categoryId is null when the extra is absent, and it is passed to the request as it
            // is.
            categoryId = it.getStringExtra("categoryId");
        }
    }

    /**
     * 请求数据
     */
    private void requestStudyHistory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("courseid", String.valueOf(course.getId()));
        params.put("state", state);
        // The page number sent follows the selected tab, which is what keeps each tab's paging
        // independent.
        params.put("pageindex", state.equals("2") ? finishedPageIndex + "" : continuePageIndex + "");
        // The page size of 10 is the same number updateList compares against to decide whether
        // another page may exist.
        params.put("pagesize", "10");
        params.put("from", "androidapp");
        params.put("categoryId", categoryId);
        params.put("market",App.channelName);
        showLoading(true);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/study/getstudyOnMoudle", "【考点练习】获取答题记录_按模块",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(s);
                            int errcode = json.optInt("errcode");
                            String errmsg = json.optString("errmsg");
                            if (errcode == 0) {//获取做题列表成功
                                //转换解析试题内容
                                Gson gs = new Gson();
                                // The whole reply object is parsed, so the record list is read
                                // from the same object that carries errcode. The UI update is then
                                // handed to uiHandler through message 6710886 instead of being
                                // done in this callback.
                                studyHistoryData = gs.fromJson(json.toString(), QuestionBankStudyHistoryData.class);
                                uiHandler.sendEmptyMessage(6710886);
                            } else {
                                // A non-zero errcode leaves studyHistoryData and both record lists
                                // unchanged and only shows the server's message.
                                showMessageDialog(errmsg);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only closes the loading dialog and
                            // prints the stack trace; nothing changes on screen.
                            dismissLoadingDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        showProgress(error.toString());
                    }
                });
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        finishedLabel = (TextView) findViewById(R.id.id_ywc);
        continueLabel = (TextView) findViewById(R.id.lbl_continue);
        overIndicator = findViewById(R.id.id_view_over);
        noOverIndicator = findViewById(R.id.id_view_no_over);
        emptyLayout = (LinearLayout) findViewById(R.id.history_none_img);

        listView = (XListView) findViewById(R.id.list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The record lists are created here, so initViews must run before selectTab, updateList or
        // the first response can use them.
        continueRecords = new ArrayList<>();
        finishedRecords = new ArrayList<>();

        adapter = new StudyHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The click position is shifted down by one to index the adapter, so the first adapter
            // item corresponds to click position 1.
            QuestionBankStudyHistoryData.RecordListBean bean = adapter.getItem(position - 1);
            if (bean != null) {
                // The finished tab ("2") opens the report screen for the record's paper; the
                // unfinished tab goes through PaperLoader.
                if ("2".equals(state)) {
                    startActivity(new Intent(activityContext, ReportActNew.class)
                            .putExtra("learnType", bean.getType())
                            .putExtra("typetitle", bean.getModuleName())
                            .putExtra("unitid", bean.getUnitId())
                            .putExtra("reportPaperId", bean.getPaperid())
                            .putExtra("isAnalysisMode", "0")
                            .putExtra("kpId", "")
                            .putExtra("courseId", course.getId()));
                } else {
                    // Integer.parseInt throws NumberFormatException if the record's type is not a
                    // decimal integer.
                    PaperLoader paperLoader = new PaperLoader(
                            this,
                            Integer.parseInt(bean.getType()),
                            bean.getModuleName(),
                            course.getId());
                    paperLoader.setUnitId(bean.getUnitId());
                    // Confirming calls loadRecordPaper with the record's paper id. Cancelling
                    // calls loadNewPaper on the same loader, which was built with the record's
                    // type, module name, course id and unit id.
                    showDialogWithOptions(null, "是否导入最近一次的学习记录？",
                            getString(R.string.app_confirm),
                            (dialogInterface, i) -> paperLoader.loadRecordPaper(bean.getPaperid()),
                            getString(R.string.app_cancel),
                            (dialogInterface, i)
                                    -> paperLoader.loadNewPaper(),
                            true);
                }
            }
        });

        // Both labels go through selectTab, which resets the chosen tab and fetches it again.
        finishedLabel.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectTab(true);
            }
        });
        continueLabel.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectTab(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        if (state.equals("2")) {
            finishedPageIndex = 1;
        } else {
            continuePageIndex = 1;
        }
        // Only the page index is reset here. updateList clears the rows when the first page
        // returns, guided by flag.
        flag = true;
        requestStudyHistory();
    }

    @Override
    public void onLoadMore() {
        if (state.equals("2")) {
            // The page advances before the request is sent, and updateList appends the reply to
            // the current tab's records.
            finishedPageIndex++;
        } else {
            continuePageIndex++;
        }
        requestStudyHistory();
    }

    /**
     * 设置列表的空项
     */
    private void setEmptyVisible(boolean isEmpty) {
        // The empty layout and the list are shown one at a time, never together.
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
