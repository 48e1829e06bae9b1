/*
 * Shows a paged, pull-to-refresh list of the signed-in user's questions for one course and
 * category, optionally narrowed by a state value. onRefresh and onLoadMore set the shared
 * isRefresh flag and pageIndex, then loadQuestions posts the session, uid, ids, a fixed page size
 * of 10 and the page number to the question-list endpoint. On success the response replaces or
 * extends the questions list, which is handed whole to the adapter; every outcome ends in
 * onLoadFinished, which stops the list's spinners. initViews must run before any load, because it
 * creates listView, adapter and the questions list that the callbacks use.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MyQuestionsAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问 子Fragment
 */
public class MyQuestionFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    private MyQuestionsAdapter adapter;
    /**
     * Question state filter read from arguments; it is -1 when the key is absent, and
     * loadQuestions then sends no state parameter.
     */
    private int state;
    private XListView listView;
    /**
     * Rows gathered across all loaded pages; created once in initViews and cleared only when a
     * refresh response succeeds.
     */
    private ArrayList<MyQuestions.ListBean> questions;
    /**
     * Last page number requested: reset to 1 by onRefresh, raised by one before each load-more,
     * and stepped back when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * True while the latest request is a refresh (replace rows), false for load-more (append
     * rows); callbacks read it when the response arrives, not when the request was sent.
     */
    private boolean isRefresh = true;
    private String categoryId;
    private String courseId;

    /**
     * Request code for the details screen; onActivityResult answers only this code.
     */
    private static int questionRequestCode = 0x1111;
    /**
     * Holds the platform OK result code and is compared against the result code as it stands.
     */
    private static int resultOk = Activity.RESULT_OK;
    /**
     * Set on the first visible transition so setUserVisibleHint triggers only one refresh.
     */
    private boolean hasLoaded;

    /**
     * 初始化fragment(app的state状态)
     */
    public static MyQuestionFragment newInstance(int state, String courseId, String categoryId) {
        MyQuestionFragment it = new MyQuestionFragment();
        Bundle bd = new Bundle();
        bd.putInt("state", state);
        bd.putString("courseId", courseId);
        // Stored under "CategoryId" with a capital C; onCreateView reads the same key.
        bd.putString("CategoryId", categoryId);
        it.setArguments(bd);
        return it;
    }

    /**
     * 获取我的提问列表
     */
    private void loadQuestions(String page, String state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());//用户uid
        params.put("categoryid", categoryId);//类别id
        params.put("courseid", courseId);   //课程 id
        params.put("pagesize", "10");//每页数据条数，写死
        params.put("pageindex", page);//页码
        // state arrives as the decimal text of an int, so parsing it succeeds; -1 means every
        // state and leaves the filter out.
        if (Integer.parseInt(state) != -1) {
            params.put("state", state);
        }
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/study/getQuestionList",
                "【新官网学习中心】获取提问列表", params, response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 for a missing errcode, so a response without that field
                        // is treated as success.
                        if (jsonObject.optInt("errcode") == 0) {
                            onLoadFinished(true);
                            MyQuestions result = new Gson().fromJson(jsonObject.toString(), MyQuestions.class);
                            if (null != result) {
                                // Rows are cleared only here, after a good response, so a failed
                                // refresh keeps the old rows on screen.
                                if (isRefresh) {
                                    questions.clear();
                                }
                                // Load-more stays on only while the page is below the server's
                                // page count: with pagecount "3", page 2 enables it and page 3
                                // disables it.
                                if (Integer.parseInt(page) >= 1 && Integer.parseInt(page) < Integer.parseInt(result.getPagecount())) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // On a failed load-more, the error callback steps pageIndex back
                                // so the next attempt asks for the same page.
                                questions.addAll(result.getList());
                                // The adapter is given the same accumulated list after every page,
                                // not just the new rows.
                                adapter.setQuestions(questions);
                            }
                        } else {
                            // A non-zero errcode stops the spinners without stamping a refresh
                            // time and leaves the rows unchanged.
                            onLoadFinished(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    onLoadFinished(false);
                    // The page must still match pageIndex: if load-mores for pages 3 and 4 are
                    // both pending and page 3 fails, pageIndex stays at 4.
                    if (!isRefresh && Integer.parseInt(page) == pageIndex) {
                        pageIndex--;
                    }
                    AppLogger.e("获取提问列表", error.getMessage());
                });
    }

    @Override
    public void onLoadMore() {
        // Cleared first so the response appends; the pre-increment then asks for the next page,
        // e.g. pageIndex 1 becomes 2.
        isRefresh = false;
        // 页数+1
        loadQuestions(++pageIndex + "", state + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onResume, which follows, reloads the list from page 1.
        if (resultOk == resultCode) {
            // A cancelled details screen, or a result for another request code, shows no toast.
            if (requestCode == questionRequestCode) {
                ToastUtils.makeText(context, "成功提交问题，\n请等待处理......", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty-view layout is registered here; tapping it retries from page 1.
        int tag = v.getId();
        if (tag == R.id.no_questions_layout) {
            // 刷新数据
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_my_qustion, null);
        if (getArguments() != null) {
            // Without arguments the fields keep their defaults: state stays 0 and both ids stay
            // null.
            state = getArguments().getInt("state", -1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(root_view);
        return root_view;
    }

    @Override
    public void onRefresh() {
        // The flag and page are reset before the request, so the response clears old rows and the
        // next load-more asks for page 2.
        isRefresh = true;
        pageIndex = 1;
        loadQuestions(pageIndex + "", state + "");
    }

    @Override
    public void onResume() {
        // Reloads from the first page in refresh mode, so rows already shown are replaced.
        super.onResume();
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment is reported visible starts a load; later loads come
        // from onResume, pulls and taps.
        if (!hasLoaded && isVisibleToUser) {
            hasLoaded = true;
            onRefresh();
        }
    }

    /**
     * 初始化各个View控件
     */
    private void initViews(View rootView) {
        listView = (XListView) rootView.findViewById(R.id.list_my_question);
        // Load-more starts enabled; the first response turns it off when page 1 is already the
        // last.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        rootView.findViewById(R.id.no_questions_layout).setOnClickListener(this);
        adapter = new MyQuestionsAdapter(getActivity());
        listView.setAdapter(adapter);
        // The same no_questions_layout is both the empty view and the tap-to-retry target.
        listView.setEmptyView(rootView.findViewById(R.id.no_questions_layout));
        // The list is kept if it already exists, so a recreated view reuses the gathered rows
        // until the next successful refresh clears them.
        if (questions == null) {
            questions = new ArrayList<>();
        }
        // 点击跳转到问题详情
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row goes to the details screen as JSON under "questions" together with
            // state; the result returns through onActivityResult with questionRequestCode.
            MyQuestions.ListBean item = (MyQuestions.ListBean) parent.getItemAtPosition(position);
            startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class)
                    .putExtra("questions", new Gson().toJson(item))
                    .putExtra("state", state), questionRequestCode);
        });
    }

    private void onLoadFinished(boolean isSucc) {
       // Both spinners are stopped whichever one was running; the refresh-time label changes only
       // on success.
       listView.stopRefresh();
       listView.stopLoadMore();
        if (isSucc) {
           listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
