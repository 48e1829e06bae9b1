/*
 * Shows the chapter-study subjects of one exam and opens the lesson screen for a tapped subject.
 * onCreate resolves the exam id from the launching intent or the home courses, builds the list,
 * attaches the adapter's click listener and requests the chapter data. The chapter reply fills
 * chapters and posts message 1578800, and the handler then hands the list to the adapter. A tap
 * stores the tapped id in courseId and requests the exam's course list. That reply stores
 * selectCourses and posts 1824, and the handler starts ChapterLessonActivity for the course whose
 * id matches courseId. categoryId, courseId, chapters and selectCourses are shared by the network
 * callbacks and onHandlerMessage.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.ChapterStudyInfo;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ChapterStudyAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListSubjectsActivity extends BaseActivity {
    /**
     * 所选择的考试Id
     */
    private String categoryId;
    /**
     * 科目列表视图
     */
    private ChapterStudyAdapter2 selectExambinationGridViewAdapter;
    private RecyclerView chapter_subjects_rv;
    /**
     * 科目所属的考试
     */
    private HomeSelectCourse selectCourses;

    /**
     * Filled only by the loadChapters reply and given whole to the adapter; it is never cleared,
     * so each reply appends to what is already there.
     */
    private List<ChapterStudyInfo> chapters = new ArrayList<>();
    /**
     * Id of the subject last tapped; the 1824 branch compares course ids against it, and
     * setListeners assigns it before calling loadCourses so it is set when that reply arrives.
     */
    private String courseId;

    /**
     * 读取考试id
     */
    private void readCategoryId(Intent intent) {
        // 想要配置的考试id
        categoryId = intent.getStringExtra("categoryId");
        // Used when the extra is absent or empty; appending "" turns the numeric category id into
        // the string form the requests send, e.g. 12 becomes "12".
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        }
    }

    /**
     * 根据考试id获取网络科目列表数据
     */
    private void loadCourses() {
        HashMap<String, String> request_data = new HashMap<>();
        request_data.put("sessionid", App.loadAccount(this).getSessionid());
        // The request covers the whole exam chosen by categoryId; the tapped subject is picked out
        // of the reply later, in the 1824 branch.
        request_data.put("examId", categoryId);
        request_data.put("uid", App.loadAccount(this).getUid());
        request_data.put("type", "1");
        request_data.put("market", App.channelName);
        HttpRequestUtil.sendRequest(this, ChapterListSubjectsActivity.class.getSimpleName(), App.apiHost + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                request_data, response -> {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        //返回状态码
                        int errcode = jObj.optInt("errcode");
                        if (errcode == 0) {
                            selectCourses = new Gson().fromJson(jObj.toString(), HomeSelectCourse.class);
                            if (selectCourses != null) {
                                // Integer.valueOf expects categoryId to hold a decimal integer,
                                // e.g. "12" becomes 12.
                                selectCourses.setCategoryId(Integer.valueOf(categoryId));
                                int subs_num = selectCourses.getCourseList().size();
                                // The navigation is not done inside the callback but deferred to
                                // the UI handler through message 1824.
                                uiHandler.sendEmptyMessage(1824);
                            }
                        } else {
                            String errmsg = jObj.optString("errmsg");
                            AppLogger.logInfo("VolleyHttpUtil", errmsg);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }, error -> BaseActivity.showNetworkErrorToast(activityContext)
        );
    }

    /**
     * 加载章节课
     */
    private void loadChapters() {
        final HashMap<String, String> request_data = new HashMap<>();
        request_data.put("uid", App.loadAccount(activityContext).getUid());
        request_data.put("sessionid", App.loadAccount(activityContext).getSessionid());
        request_data.put("market", App.channelName);
        request_data.put("categoryId", categoryId);
        request_data.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.apiHost + "/index/getUnitByCategory",
                "章节课/根据考试获取科目章节课信息",
                request_data, response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        //返回状态码
                        int errcode = jo.optInt("errcode");
                        if (errcode == 0) {
                            JSONArray list = jo.optJSONArray("list");
                            // Each array element is parsed on its own, and any element that Gson
                            // maps to null is skipped.
                            for (int i = 0; i < list.length(); i++) {
                                ChapterStudyInfo chapterStudyInfo_data = new Gson().fromJson(list.get(i).toString(), ChapterStudyInfo.class);
                                if (chapterStudyInfo_data != null) {
                                    chapters.add(chapterStudyInfo_data);
                                }
                            }
                        }
                        // The check is on the accumulated list, so the adapter is updated only
                        // once at least one chapter has been parsed; an empty result leaves the
                        // list view unchanged.
                        if (chapters.size()>0){
                            uiHandler.sendEmptyMessage(1578800);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }, error -> BaseActivity.showNetworkErrorToast(activityContext)
        );
    }

    /**
     * 加载数据
     */
    private void loadData() {
        loadChapters();
    }

    private void setListeners() {
        // Each tap fetches the exam's course list again instead of reusing an earlier reply.
        selectExambinationGridViewAdapter.setListener((view, id) -> {
                    courseId = id;
                    loadCourses();
                }

        );
    }

    private void initViews() {
        chapter_subjects_rv = findViewById(R.id.subjects_list_rv);
        chapter_subjects_rv.setLayoutManager(new LinearLayoutManager(this));
        selectExambinationGridViewAdapter = new ChapterStudyAdapter2();
        chapter_subjects_rv.setAdapter(selectExambinationGridViewAdapter);
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list_subject);
        // 读取考试id
        readCategoryId(getIntent());
        // initViews has to run before setListeners, which attaches to the adapter created there,
        // and before loadData, whose reply feeds that adapter.
        initViews();
        setListeners();
        loadData();
    }


    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1578800:
                //加载章节课
                selectExambinationGridViewAdapter.setChapters(chapters);
                break;
            case 1824:
                // One lesson screen is started per course whose id equals courseId, and none if
                // nothing matches. The course travels as JSON so the next screen can rebuild the
                // bean with Gson.
                for (int i = 0; i < selectCourses.getCourseList().size(); i++) {
                    HomeSelectCourse.CourseListBean listBean = selectCourses.getCourseList().get(i);
                    if (courseId.equals(listBean.getId())) {
                        Intent intent = new Intent(ChapterListSubjectsActivity.this, ChapterLessonActivity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("courseListBean", new Gson().toJson(listBean));
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
