/*
 * Exam picker that loads the same categorised exam list, preselects the exam matching the current
 * home category, and on a click opens MainActivity with that exam's id, examClass and the clicked
 * tag. Intent extras turn on a back arrow, shown as soon as the request starts, and a tips dialog,
 * shown only after the list has been built from a successful response.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ExaminAdapter;
import app.adapter.LargeClassAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminTwoActivity extends BaseActivity implements ExaminAdapter.ExaminClickListener {
    private ListViewForScrollView examListView;
    private MyScrollView scrollView;
    private ImageView goBackView;
    private List<ExamByCategory> examCategories = new ArrayList<>();
    /**
     * Set only in showExamList from App's home category; onItemClick reads it whatever row was
     * tapped.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private int examClass;
    private LargeClassAdapter2 adapter = null;
    /**
     * From the "isShowGoBack" extra; when false the back arrow keeps its layout visibility.
     */
    private boolean isShowGoBack = false;
    /**
     * From the "isShowTips" extra; checked at the end of showExamList.
     */
    private boolean isShowTips = false;
    private String[] tipItems = new String[]{"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};

    /**
     * 转换像素单位px为DP
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp, e.g. 300 px at density 2 gives 150.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Starts MainActivity without finishing this screen, so it stays on the back stack.
     */
    private void openMainActivity(String categoryId, int selectedItem) {
        // 显示对应的考试/分类/班级
        Intent intent = new Intent(activityContext, MainActivity.class);
        intent.putExtra("examinid", categoryId);
        intent.putExtra("isClass", examClass);
        intent.putExtra("isShowUnit", selectedItem);
        activityContext.startActivity(intent);
    }

    /**
     * The request runs asynchronously, so the back arrow is set up while the exam list is still
     * loading.
     */
    private void requestExamsAndShowBack() {
        requestExams();
        goBackView = (ImageView) findViewById(R.id.gobcak_iv);
        if (isShowGoBack) {
            goBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the tips layout into a CustomDialog; tapping the select_em view closes it.
     */
    private void showTipsDialog() {
        View view = View.inflate(activityContext, R.layout.dialog_select_examin, null);
        dialog.CustomDialog dialog = new dialog.CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();
        dialog.findViewById(R.id.select_em).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Falls back to a semi-transparent black status bar when the light style cannot be set.
        if (!LoginUtils.setLightStatusBar(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 按分类获取考试列表
     */
    public void requestExams() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject jResult = new JSONObject(response);
                    int errcode = jResult.optInt("errcode");
                    if (errcode == 0) {
                        JSONArray industryList = jResult.optJSONArray("industryList");
                        ExamByCategory category = new ExamByCategory();
                        for (int i = 0; i < industryList.length(); i++) {
                            JSONObject jExamByCategory = industryList.optJSONObject(i);
                            category = (new Gson()).fromJson(jExamByCategory.toString(), ExamByCategory.class);
                            examCategories.add(category);
                        }
                        showExamList(examCategories);
                    } else {
                        toastResource(R.string.network_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_two_layout);
        examClass = getIntent().getIntExtra("isClass", 0);
        isShowGoBack = getIntent().getBooleanExtra("isShowGoBack", false);
        isShowTips = getIntent().getBooleanExtra("isShowTips", false);
        requestExamsAndShowBack();
    }

    @Override
    public void onItemClick(View view, int selectTag) {
        // Always sends selectedExam's id, not the tapped row's; selectTag goes to MainActivity as
        // "isShowUnit".
        openMainActivity(selectedExam.getId(), selectTag);
    }

    @Override
    public void onItemLongClick(View v) {//长按
    }

    /**
     * Views are looked up here, after setContentView in onCreate; an empty list leaves the adapter
     * unset.
     */
    private void showExamList(List<ExamByCategory> examCategories) {
        this.scrollView = findViewById(R.id.myscroll_sv);
        this.examListView = findViewById(R.id.examin_lv);
        if (null != examCategories && examCategories.size() > 0) {
            for (int i = 0; i < examCategories.size(); i++) {
                for (int j = 0; j < examCategories.get(i).getExamList().size(); j++) {
                    // There is no break, so when several exams match across categories the last
                    // one wins; with no home courses nothing is preselected.
                    if (null != App.getInstance().homeCourses && examCategories.get(i).getExamList().get(j).getId().equals(String.valueOf(App.getInstance().homeCourses.getCategoryId()))) {
                        selectedExam = examCategories.get(i).getExamList().get(j);
                    }
                }
            }
            this.adapter = new LargeClassAdapter2(this, examCategories);
            this.examListView.setAdapter(adapter);
        }
        scrollView.setOnScrollChangeListener(scrollY -> {
            int pixelsY = SelectExaminTwoActivity.this.dpToPx(SelectExaminTwoActivity.this, scrollY);
            int dpY = SelectExaminTwoActivity.this.pxToDp(SelectExaminTwoActivity.this, pixelsY);
        });
        // The tips dialog opens only here, after a response with errcode 0.
        if (isShowTips) {
            showTipsDialog();
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.5, cast to 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
