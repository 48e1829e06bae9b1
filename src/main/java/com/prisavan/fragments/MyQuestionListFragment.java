/*
 * Shows the signed-in user's questions for one course and category as a paged, pull-to-refresh
 * list, and opens a question's details when the adapter reports a row tap. onRefresh, onLoadMore
 * and onResume set the shared isRefresh flag and pageIndex before loadQuestions posts the request;
 * the success callback replaces or extends the questions list, toggles load-more, and shows the
 * adapter's footer on the last page. A load-more that fails, by a non-zero errcode or through the
 * error callback, steps pageIndex back so the next pull retries the same page. onRefresh loads
 * only when both ids differ from "", while onResume loads without that check.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MyQuestionsAdapter2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问 子Fragment
 */
public class MyQuestionListFragment extends BaseFragmentNew implements XListView.XListViewListener, View.OnClickListener {

    private MyQuestionsAdapter2 adapter;
    private int state;
    private XListView listView;
    private ArrayList<MyQuestions.ListBean> questions;
    private int pageIndex = 1;
    private boolean isRefresh = true;
    /**
     * Default "" makes onRefresh skip loading until arguments supply ids; onCreateView may
     * overwrite them with null when a key is missing.
     */
    private String categoryId = "";
    private String courseId = "";
    /**
     * Request code for the details screen; onActivityResult here does not inspect it.
     */
    private static int requestCode = 0x1111;
    private boolean hasLoaded;
    /**
     * Total pages from the last good response; optInt gives 0 when the field is absent, and the
     * value decides the footer.
     */
    private int pageCount;

    /**
     * 初始化fragment(app的state状态)
     */
    public static MyQuestionListFragment newInstance(int state, String courseId, String categoryId) {
        MyQuestionListFragment it = new MyQuestionListFragment();
        Bundle bd = new Bundle();
        bd.putInt("state", state);
        bd.putString("courseId", courseId);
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
        if (Integer.parseInt(state) != -1) {
            params.put("state", state);
        }
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/study/getQuestionList",
                "【新官网学习中心】获取提问列表", params, response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            onLoadFinished(true);
                            // Read with optInt, so a numeric string such as "3" also converts;
                            // Gson reads the same field again into result.
                            pageCount = jsonObject.optInt("pagecount");
                            MyQuestions result = new Gson().fromJson(jsonObject.toString(), MyQuestions.class);
                            if (null != result) {
                                if (isRefresh) {
                                    questions.clear();
                                }
                                // Load-more stays on only while page is below pagecount; page 3 of
                                // 3 turns it off.
                                if (Integer.parseInt(page) >= 1 && Integer.parseInt(page) < Integer.parseInt(result.getPagecount())) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // The footer marks the end: with pageCount 3, page 3 shows it and
                                // pages 1 and 2 hide it; with pageCount 0 no page shows it, since
                                // pages start at 1.
                                if (Integer.parseInt(page) == pageCount) {
                                    //已经是最后页
                                    adapter.setShowFooter(true);
                                }else {
                                    adapter.setShowFooter(false);
                                }
                                // Appended after the clear above, so a refresh leaves only page
                                // 1's rows.
                                questions.addAll(result.getList());
                                adapter.setQuestions(questions);
                            }
                        } else {
                            // On a failed load-more pageIndex drops back, e.g. from 3 to 2, so the
                            // next onLoadMore asks for page 3 again; a failed refresh leaves it at
                            // 1.
                            if (!isRefresh) {
                                pageIndex--;
                            }
                            onLoadFinished(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Request errors roll back a load-more the same way, whichever page it asked
                    // for.
                    if (!isRefresh) {
                        pageIndex--;
                    }
                    onLoadFinished(false);
                    AppLogger.e("获取提问列表", error.getMessage());
                });
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // 页数+1
        loadQuestions(++pageIndex + "", state + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is done with the result; onResume, which follows, reloads page 1.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        if (tag == R.id.no_questions_layout) {
            // 刷新数据
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_my_qustion_list, null);
        if (getArguments() != null) {
            state = getArguments().getInt("state", -1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(root_view);
        return root_view;
    }

    @Override
    public void onRefresh() {
        // Both ids must differ from ""; a null id, left by a missing argument, counts as non-empty
        // and does load.
        if(!"".equals(courseId)
                && !"".equals(categoryId)) {
            isRefresh = true;
            pageIndex = 1;
            loadQuestions(pageIndex + "", state + "");
        } else if (listView != null) {
            listView.stopRefresh();
        }
    }

    @Override
    public void onResume() {
        // Unlike onRefresh, this reloads page 1 without checking the ids.
        super.onResume();
        isRefresh = true;
        pageIndex = 1;
        loadQuestions(pageIndex + "", state + "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible transition calls onRefresh.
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
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        rootView.findViewById(R.id.no_questions_layout).setOnClickListener(this);
        // The adapter reports row taps through this callback, which sends the bean as JSON under
        // "questions" with state to the details screen.
        adapter = new MyQuestionsAdapter2(getActivity(), new MyQuestionsAdapter2.QuestionClickListener() {
            @Override
            public void onItemClick(int position, MyQuestions.ListBean bean) {
                startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class)
                        .putExtra("questions", new Gson().toJson(bean))
                        .putExtra("state", state), requestCode);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.no_questions_layout));
        // Created once, so a recreated view keeps the gathered rows until the next successful
        // refresh.
        if (questions == null) {
            questions = new ArrayList<>();
        }
    }

    private void onLoadFinished(boolean isSucc) {
        // Stops both spinners; the refresh time is stamped only on success.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSucc) {
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
