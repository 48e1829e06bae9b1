/*
 * Shows a course's practice modules with the learner's seven-day practice count and accuracy, and
 * opens the module a learner taps. onCreate resolves the course, then sends two requests. Their
 * replies come back through onSuccess2, keyed by request code: 0 fills the two stat texts, and 1
 * builds the module list. Each row keeps an icon, title, description and module id. The click
 * listener picks a branch by the row's icon. Most branches start another activity, through
 * openModule or directly. The pre-exam branch first sends a permission request (code 2056), and
 * the activity only opens once that reply has a state.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestBaseData;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.MyListView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class TestBaseManagementActivity extends BaseActivity {

    private MyListView listView;
    private TextView shuatiCountText,accuracyText;
    private ArrayList<HashMap<String, Object>> items;
    private SimpleAdapter adapter;
    /**
     * Set by initCourse: either a new bean carrying only the id from the "courseId" extra, or the
     * app's firstCourse. When it is null, both requests return early, so the module list is never
     * built and no click handler runs without a course.
     */
    public HomeSelectCourse.CourseListBean course;
    /**
     * Parsed reply of request code 1; setupModuleList reads its module list.
     */
    private TestBaseData testBaseData;
    private int totalShuatiNum;
    /**
     * learnType of the last tapped pre-exam row. It is stored before the permission request and
     * read when the 2056 reply arrives, so a second tap before that reply overwrites it.
     */
    private String totalAccuracy,moduleType;
    /**
     * Parallel to moduleIcons by index: a server module whose id equals moduleIds[j] gets
     * moduleIcons[j]. For example, "6" (index 3) and "293" (index 4) both get icon_person_custody,
     * so both reach the same click branch.
     */
    private final String[] moduleIds = {"31", "30", "5", "6", "293", "17", "11", "46", "7", "12", "13"};
    private final String[] moduleNames = {"智能刷题", "猜你会错", "模拟测试", "考前押题", "考前押题", "考点精解", "历年真题", "月度考试"};
    private final String[] moduleDescriptions = {"大数据分析用户数据，智能分配题库", "大数据预测可能会错的题，发现最有可能的失分考点", "仿照考试出题规则模拟测试，用于考前摸底", "考前精准预测，紧贴命题主线，考前最后冲刺", "考前精准预测，紧贴命题主线，考前最后冲刺", "重要考点详细解释与例题练习，用于系统", "历年考试真题再现，真实考察的仿真训练", "检查近一个月的学习成果，巩固学习"};
    private final int[] moduleIcons = {
            R.mipmap.icon_person_brush,
            R.mipmap.icon_person_wrong,
            R.mipmap.icon_person_test,
            R.mipmap.icon_person_custody,
            R.mipmap.icon_person_custody,
            R.mipmap.icon_person_speak,
            R.mipmap.icon_person_sat,
            R.mipmap.icon_person_monthly_exam,
            R.mipmap.icon_person_mistakes,
            R.mipmap.icon_person_collect,
            R.mipmap.icon_person_note
    };
    private final static int[] iconResIds = {
            R.mipmap.icon_person_brush,
            R.mipmap.icon_person_wrong,
            R.mipmap.icon_person_sat,
            R.mipmap.icon_person_record,
            R.mipmap.icon_person_mistakes,
            R.mipmap.icon_person_collect,
            R.mipmap.icon_person_note
    };

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_base_management);

        // initCourse must run first: both requests return early when course is null, and initViews
        // reads course for the title.
        initCourse();
        initViews();
        loadStudyRecord();
        requestPracticeModules();

    }

    /**
     * 初始化课程
     */
    private void initCourse() {
        Intent intent = getIntent();
        if (intent != null) {
            // A non-empty courseId extra wins, and only the id is set on the new bean. A missing
            // or empty extra falls back to firstCourse, which may itself be null.
            if (intent.getStringExtra("courseId") != null && !intent.getStringExtra("courseId").equals("")) {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            } else {
                course = App.getInstance().firstCourse;
            }

        }
    }

    /**
     * 获取刷题基础信息
     */
    private void requestPracticeModules(){
        if (course == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("courseId", String.valueOf(course.getId()));
        // Request code 1 routes the reply to case 1 of onSuccess2, which builds the module list.
        requestApiWithCode(App.apiHost + "/study/getBrushProblemModule",
                "【考试与课程】获取班型_刷题模块", params, 1);
    }

    /**
     * 初始化学习记录
     */
    private void loadStudyRecord() {
        if (course == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("courseid", course.getId() + "");
        params.put("categoryid", App.getInstance().homeCourses.getCategoryId() + "");
        // Asks for the last 7 days of records with type "2". The reply arrives as request code 0
        // and fills the count and accuracy texts.
        params.put("day", "7");
        params.put("from", "androidapp");
        params.put("type", "2");
        requestApiWithCode(App.apiHost + "/study/getStudyRecord",
                "【新官网学习中心】获取学习记录", params, 0);
    }

    private void initViews() {
        shuatiCountText = findViewById(R.id.shuaticount_text);
        accuracyText = findViewById(R.id.accuracy_text);
        listView = findViewById(R.id.listview);
        TextView doExerciseTv = findViewById(R.id.doexercise_tv);
        if (course!=null && "".equals(course.getTitle())){
            doExerciseTv.setText(course.getTitle());
        }else {
            doExerciseTv.setText( getIntent().getStringExtra("courseName"));
        }

    }

    /**
     * 设置刷题模块的展示
     */
    private void setupModuleList() {
        // items is rebuilt from scratch on each call, so a repeated reply replaces the rows
        // instead of appending to them.
        items = new ArrayList<>();
        // The outer loop keeps the server's order, and the inner scan finds the icon index for
        // each module id. Ids absent from moduleIds get no row. Because the moduleIds entries are
        // distinct, each server module yields at most one row.
        for (int i = 0;i<testBaseData.getModuleLists().size();i++){
            for (int j = 0; j < moduleIds.length; j++) {
                if (testBaseData.getModuleLists().get(i).getId().equals(moduleIds[j])){
                    // The module titled "智能刷题" is inserted at position 0; the others are appended
                    // in server order. Example: server order [A "5", "智能刷题" "31", B "11"] gives
                    // rows [智能刷题, A, B, 刷题记录].
                    if (testBaseData.getModuleLists().get(i).getModule().equals("智能刷题")){
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("itemImage", moduleIcons[j]);
                        item.put("itemText", testBaseData.getModuleLists().get(i).getModule());
                        item.put("learnType", testBaseData.getModuleLists().get(i).getId());
                        item.put("presentation", testBaseData.getModuleLists().get(i).getDescriptions());
                        items.add(0,item);
                    }else {
                        addModuleItem(moduleIcons[j], testBaseData.getModuleLists().get(i).getModule(), testBaseData.getModuleLists().get(i).getId(), testBaseData.getModuleLists().get(i).getDescriptions());

                    }
                }
            }
        }


        // The record row is always appended last with the local id "10000". A tap on it is routed
        // by its record icon to StudyHistoryActivity, not by this id.
        addModuleItem(R.mipmap.icon_person_record, "刷题记录", "10000", "可在这里查看你的每次刷题的记录");


        // SimpleAdapter binds the int under itemImage as an image resource, and itemText and
        // presentation as text. learnType stays in each map only for the click handler.
        adapter = new SimpleAdapter(
                activityContext,
                items,
                R.layout.item_test_base_management,
                new String[]{"itemImage", "itemText","presentation"},
                new int[]{R.id.itemImage, R.id.itemText,R.id.itemPresentation}
        );
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The listener looks rows up in items by position, so items must stay in the same order as
        // the adapter's rows.
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * 判断用户考前押题做题权限
     */
    private void checkPreExamPermission(String typeId) {
        // The reply comes back as request code 2056, which decides whether SelectUnitActivity
        // opens.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", course.getId());
        params.put("moduleId", typeId);
        params.put("market", App.channelName);
        params.put("from", "www");
        requestApiWithCode(App.apiHost + "/index/yaTiIsOpen",
                "【考试与课程】判断用户考前压题权限", params, 2056);
    }

    @Override
    protected void onSuccess2(String json, int requestCode) throws Exception {
        super.onSuccess2(json, requestCode);
        switch (requestCode) {
            case 0:
                JSONObject jsonObject = new JSONObject(json);
                // A "%" in the value is removed, e.g. "85%" becomes "85". A missing key gives ""
                // here, and optInt gives 0 below.
                totalAccuracy = jsonObject.optString("totalAccuracy").replace("%", "");
                totalShuatiNum = jsonObject.optInt("totalShuatiNum");
                // View updates are wrapped in runOnUiThread so they run on the main thread,
                // whichever thread delivers onSuccess2.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shuatiCountText.setText(totalShuatiNum + "");
                        accuracyText.setText(totalAccuracy);
                    }
                });
                break;
            case 1:
                Gson gson = new Gson();
                testBaseData = gson.fromJson(json,TestBaseData.class);
                // Rows are built only when Gson returned an object with a module list; otherwise
                // the list is left as it was.
                if (testBaseData != null && testBaseData.getModuleLists() != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupModuleList();
                        }
                    });
                }
                break;
            case 2056:
                JSONObject jsonObject1 = new JSONObject(json);
                // examtime and changekaoqitimes default to "" when absent, and are passed on as
                // extras either way.
                String endTimeId = "";
                if (jsonObject1.has("examtime")) {
                    endTimeId = jsonObject1.optString("examtime");
                }
                String changeTimes = "";
                if (jsonObject1.has("changekaoqitimes")) {
                    changeTimes = jsonObject1.optString("changekaoqitimes");
                }
                String state;
                if (jsonObject1.has("state")) {
                    state = jsonObject1.optString("state");
                } else {
                    // With no state key, the pre-exam module is treated as not open: a toast is
                    // shown and break leaves the switch before any activity starts.
                    ToastUtils.makeText(this, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = new Intent(this, SelectUnitActivity.class);
                intent.putExtra("EndTimeId", endTimeId);
                intent.putExtra("state", state);
                intent.putExtra("type", moduleType);
                intent.putExtra("changekaoqitimes", changeTimes);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //点击监听
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            HashMap<String, Object> selectedItem = items.get(index);

            // Dispatch keys on the row's icon resource id rather than its module id, so modules
            // that share an icon share a branch. learnType still carries the row's own id.
            String indexString = selectedItem.get("itemImage").toString();
            String learnType = selectedItem.get("learnType").toString();
            int index2 = Integer.valueOf(indexString);
            String titleName = selectedItem.get("itemText").toString();


            Arrays.sort(iconResIds);
            switch (index2) {
                case R.mipmap.icon_person_brush:
                    //刷题
                    openModule(titleName, "31");

                    break;
                case R.mipmap.icon_person_sat:
                    //历年真题
                    openModule(titleName, "11");

                    break;
                case R.mipmap.icon_person_custody:
                    //考前押题
                    moduleType = learnType;
                    // moduleType is stored before the request so the 2056 reply can pass it on as
                    // "type".
                    checkPreExamPermission(learnType);
                    break;
                case R.mipmap.icon_person_monthly_exam:
                    //月度考试
                    openModule(titleName, "46");

                    break;
                case R.mipmap.icon_person_speak:
                    //考点精解
                    openModule(titleName, "17");

                    break;
                case R.mipmap.icon_person_test:
                    //模拟测试
                    openModule(titleName, "5");

                    break;
                case R.mipmap.icon_person_wrong:
                    //猜你会错
                    if (course != null) {
                        // Builds a loader for module 30 titled "针对性练习" for the current course,
                        // then loads the last paper with the argument "-5". The branch does
                        // nothing when course is null.
                        PaperLoader paperLoader = new PaperLoader(
                                TestBaseManagementActivity.this,
                                Integer.parseInt("30"),
                                "针对性练习",
                                course.getId()
                        );
                        paperLoader.setFrom("www");
                        paperLoader.loadLastPaper(Integer.parseInt("-5") + "");
                    }
                    break;

                case R.mipmap.icon_person_record:  //刷题记录
                    Activity activity = TestBaseManagementActivity.this;
                    // Opens the practice history with the "log" extra set to "刷题学习".
                    activity.startActivity(new Intent(activity, StudyHistoryActivity.class).putExtra("log", "刷题学习"));
                    break;

                case R.mipmap.icon_person_mistakes:  //错题
                    Intent wrongIntent = new Intent(TestBaseManagementActivity.this,
                            WrongTopicsAndCollectionActivity.class);
                    // The wrong-answer and favourites rows open the same activity; only isWrong
                    // (true here, false below) tells them apart.
                    wrongIntent.putExtra("isWrong", true);
                    wrongIntent.putExtra("fromClass", "www");
                    startActivity(wrongIntent);
                    break;

                case R.mipmap.icon_person_collect: //我的收藏
                    Intent collectIntent = new Intent(TestBaseManagementActivity.this,
                            WrongTopicsAndCollectionActivity.class);
                    collectIntent.putExtra("isWrong", false);
                    collectIntent.putExtra("fromClass", "www");
                    startActivity(collectIntent);
                    break;

                case R.mipmap.icon_person_note: //我的笔记
                    openModule(titleName, "13"); //笔记模块的ID是13
                    break;
                default:
                    // Falls back to the row's own learnType as the module id.
                    openModule(titleName, learnType); //其他模块的ID
                    break;
            }
        }
    }

    /**
     * Ids "5" and "46" open SelectUnitActivity with their type and the course id, and "13" opens
     * MyNotesActivity with no extras. Every other id goes through ModuleNavigator with fromClass
     * "www" and the course id. All branches except "13" expect course to be non-null. The
     * ModuleNavigator branches also need a numeric id, since Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private void openModule(String titleName, String moduleId) {
        //跳转
        if (moduleId.equals("11")) { //历年真题
            ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleId), titleName, TestBaseManagementActivity.this);
            moduleNavigator.setFromClass("www");
            moduleNavigator.setCourseId(course.getId());
            moduleNavigator.startTargetActivity();

        } else if (moduleId.equals("17")) {//考点精解
            ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleId), titleName, TestBaseManagementActivity.this);
            moduleNavigator.setFromClass("www");
            moduleNavigator.setCourseId(course.getId());
            moduleNavigator.startTargetActivity();

        } else if (moduleId.equals("31")) {
            ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleId), titleName, TestBaseManagementActivity.this);
            moduleNavigator.setFromClass("www");
            moduleNavigator.setCourseId(course.getId());
            moduleNavigator.startTargetActivity();

        } else if (moduleId.equals("5")) {//模拟测试
            Intent intent = new Intent(TestBaseManagementActivity.this, SelectUnitActivity.class);
            intent.putExtra("type", "5");
            intent.putExtra("courseId", course.getId());
            startActivity(intent);

        } else if (moduleId.equals("46")) {
            Intent intent = new Intent(TestBaseManagementActivity.this, SelectUnitActivity.class);
            intent.putExtra("type", "46");
            intent.putExtra("courseId", course.getId());
            startActivity(intent);

        } else if (moduleId.equals("13")) {
            Intent intent = new Intent(TestBaseManagementActivity.this, MyNotesActivity.class);
            startActivity(intent);

        } else {
            ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleId), titleName, TestBaseManagementActivity.this);
            moduleNavigator.setFromClass("www");
            moduleNavigator.setCourseId(course.getId());
            moduleNavigator.startTargetActivity();
        }
    }

    /**
     * Appends one row carrying the four keys that the adapter and the click listener read.
     */
    private void addModuleItem(int icon, String titleName, String moduleId, String description) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("itemImage", icon);
        item.put("itemText", titleName);
        item.put("learnType", moduleId);
        item.put("presentation", description);
        items.add(item);
    }
}
