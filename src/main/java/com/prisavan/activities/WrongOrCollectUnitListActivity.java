/*
 * Lists the course units that hold wrong-answer or favourited questions, and opens a practice
 * paper for a chosen unit. On every resume it rereads the intent to pick the list mode, endpoint
 * and learnType, restores the analysis-mode spinner, and requests the unit list with request code
 * 1. Tapping a row, or its analysis button, stores that unit's id and requests a new paper with
 * code 2. onJsonSuccess routes each response by that code and hands a parsed paper to QuestionAct.
 * Status codes 10003 and 10004 lead to the sign or upgrade dialogs.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.bean.WrongOrCollectListData;
import com.prisavan.question.QuestionAct;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.prisavan.activities.ExamUtilsHolder;

/**
 * 错题练习与收藏练习列表
 */
public class WrongOrCollectUnitListActivity extends BaseActivity {
    private TextView titleTv;
    private ListView listView;

    private String typeTitle; //要传的title
    private String unitId; //单元ID
    private String learnType; //要传的learntype
    private String courseId; //课程ID
    private WrongOrCollectListData unitListData;
    private UnitAdapter unitAdapter;
    private String listType; //列表类型 错题-1  收藏-2
    private String listUrl; //要请求的接口
    private String fromClass;
    /**
     * Set true by a row's analysis button and false by a plain row tap; read when the paper
     * arrives, to force analysis mode "1".
     */
    private boolean showAnalysis;

    /**
     * Holds "2" for spinner position 0 and "3" for position 1; setupSpinner replaces it with the
     * value saved for the current list type.
     */
    private String analysisMode = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong__collect_unit_list);
        findview();
    }

    /**
     * 在这里初始化数据或者刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Because this runs in onResume rather than onCreate, the list and spinner are rebuilt
        // each time the user comes back, for example after signing an agreement.
        loadFromIntent();
    }

    private void loadFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing title extra becomes an empty string.
            titleTv.setText(intent.getStringExtra("acTitle") == null ? "" : intent.getStringExtra("acTitle"));
            courseId = intent.getStringExtra("courseId") == null ? "" : intent.getStringExtra("courseId");
            // The line above already maps a missing extra to "", so the fallback to the app's
            // first course is taken when courseId is empty.
            if (courseId == null || courseId.isEmpty()) {
                courseId = App.getInstance().firstCourse.getId();
            }
            fromClass = intent.getStringExtra("fromClass");
            // "1" selects the wrong-question list with learnType 7; any other state selects
            // favourites with learnType 12.
            if(intent.getStringExtra("state").equals("1")){//错题
                learnType = String.valueOf(7);
                typeTitle = "错题回顾";
                listUrl = "/myStudyCenter/findWrongUnitList";
                listType = "1";
            }else {
                learnType = String.valueOf(12);//learnType=12
                typeTitle = "收藏练习";
                listUrl = "/myStudyCenter/findCollectUnitList";
                listType = "2";
            }
        }
        // Both calls below read listType, which the branch above sets.
        setupSpinner();
        requestUnitList();
    }

    /**
     * Builds the new-paper request from the unitId of the last tap and the current learnType; the
     * reply arrives in onJsonSuccess as what 2.
     */
    private void requestNewPaper() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", learnType);
        if (fromClass != null && !fromClass.isEmpty()) {
            params.put("from", fromClass);
        }
        requestApiWithCode(App.apiHost + "/study/loadnewpaper", "【考点练习】获取新试卷", params, 2);
    }

    private void setupSpinner() {
        Spinner spinner = findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_titles, R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions other than 0 and 1 leave analysisMode unchanged; the value is still
                // saved.
                if (i == 0) {
                    analysisMode = "2";
                } else if (i == 1) {
                    analysisMode = "3";
                }
                // Saving under the list's own key means changing the mode on the wrong list does
                // not affect the favourites list.
                if(listType.equals("1")){//错题
                    ExamUtilsHolder.getInstance().saveWrongAnalysisMode(WrongOrCollectUnitListActivity.this,analysisMode);
                }else {
                    ExamUtilsHolder.getInstance().saveCollectAnalysisMode(WrongOrCollectUnitListActivity.this,analysisMode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // wrong and collect questions keep their analysis mode separately
        if(listType.equals("1")){//错题
            analysisMode = ExamUtilsHolder.getInstance().getWrongAnalysisMode(this);
        }else {
            analysisMode = ExamUtilsHolder.getInstance().getCollectAnalysisMode(this);
        }
        // Any saved value other than "2" selects position 1, so a saved "3" shows the second
        // entry.
        if (analysisMode.equals("2"))
            spinner.setSelection(0, true);
        else
            spinner.setSelection(1, true);
    }

    /**
     * Binds the title and list, and makes the back arrow finish the activity.
     */
    private void findview() {
        titleTv = findViewById(R.id.tetle_tv);
        listView = findViewById(R.id.id_list);
        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * "Go sign" opens SignAnAgreementActivity for this course with from=false and leaves this
     * screen open; cancelling finishes this activity.
     */
    private void showSignDialog() {
        showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int action, View view) {
                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
            }
        }, "取 消", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int id, View view) {
                finish();
            }
        }, true);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 错题与收藏列表
     */
    public void requestUnitList() {
        // Builds the unit-list request; the endpoint comes from listUrl, which loadFromIntent
        // chose.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", courseId);
        // Only the wrong-question endpoint is sent the empty paging and ordering fields.
        if(listType.equals("1")){
            params.put("pageIndex", "");
            params.put("pageSize", "");
            params.put("orderby", "");
        }
        params.put("market", App.channelName);
        if (fromClass != null && !fromClass.isEmpty()) {
            params.put("from", fromClass);
        }

        showLoading(true);
        // Request code 1 routes the reply to the list branch of onJsonSuccess; only the log label
        // differs between the two modes.
        requestApiWithCode(App.apiHost + listUrl, listType.equals("1")?"【错题与收藏】错题课程章节列表":"【错题与收藏】收藏课程章节列表", params, 1);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObj, int what) {
        super.onJsonSuccess(jsonObj, what);
        switch (what) {
            case 1://[7:单元错题练习] [12:单元收藏练习]
                // Each reply builds a new adapter and click listener, so a resume replaces the
                // previous list instead of appending to it.
                unitListData = new Gson().fromJson(jsonObj.toString(), WrongOrCollectListData.class);
                unitAdapter = new UnitAdapter(this, unitListData);
                listView.setAdapter(unitAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Row position i indexes straight into the parsed list, because the
                        // adapter shows that list in its own order.
                        unitId = unitListData.getList().get(i).getId();
                        showAnalysis = false;
                        requestNewPaper();
                    }
                });
                unitAdapter.notifyDataSetChanged();
                break;
            case 2:
                // errcode 10003 shows the sign dialog. 10004 does nothing here, while sendMessage
                // shows the upgrade dialog for that state code.
                if (jsonObj.optInt("errcode") == 10003) {// 未签约
                    showSignDialog();
                } else if (jsonObj.optInt("errcode") == 10004) {// 未升级

                } else {//成功
                    try {
                        TestPaperNew testPaper = TestPaperNew.parse(jsonObj);
                        Intent testIntent = new Intent(activityContext, QuestionAct.class);
                        // The paper is stored on the App singleton and also sent as a JSON extra,
                        // so QuestionAct can reach it either way.
                        App.getInstance().testPaper = testPaper;

                        testIntent.putExtra("isAnalysisMode", analysisMode);
                        testIntent.putExtra("testpaper", new Gson().toJson(testPaper));
                        testIntent.putExtra("learnType", learnType);
                        testIntent.putExtra("unitid", unitId);
                        testIntent.putExtra("typetitle", typeTitle);
                        testIntent.putExtra("courseId", courseId);
                        if (fromClass != null && !fromClass.isEmpty()) {
                            testIntent.putExtra("fromClass", fromClass);
                        }
                        // The analysis button overrides the spinner. For example, a spinner value
                        // of "3" followed by an analysis tap sends "1".
                        if (showAnalysis) {
                            testIntent.putExtra("isAnalysisMode", "1");
                        }
                        activityContext.startActivity(testIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void sendMessage(int w, int stateCode, String message) {
        if (stateCode == 10004) {
            showUpgradeDialog(message);
        } else if (stateCode == 10003) {
            showSignDialog();
        }
        super.onRequestFailed(w);
    }

    /**
     * "Upgrade" opens SelectServicesActivity with upcoursetag 1, fromid 2 and the course id; "give
     * up" only dismisses the loading dialog.
     */
    private void showUpgradeDialog(String warning) {
        showDialogWithOptions("升级题库", warning, "升级题库", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int action, View view) {
                activityContext.startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
            }
        }, "放弃", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int action, View view) {
                dismissLoadingDialog();
            }
        }, true);

    }


    /**
     * Adapts the unit list from the response; a null list reports a count of 0, so no row is
     * built.
     */
    class UnitAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WrongOrCollectListData.ListBean> units;

        public UnitAdapter(Context context, WrongOrCollectListData unitLists) {
            this.units = unitLists.getList();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return units == null ? 0 : units.size();
        }

        @Override
        public Object getItem(int i) {
            return units.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // The row is inflated without a parent; its views are cached in a ViewHolder
                // stored as the view's tag.
                view = inflater.inflate(R.layout.adapter_wrong__collect_unit_list, null);
                holder.titleView = view.findViewById(R.id.id_title);
                holder.questionNumView = view.findViewById(R.id.id_question_num);
                holder.parseView = view.findViewById(R.id.id_look_parse);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.titleView.setText(units.get(i).getTitle());
            holder.questionNumView.setText("共" + units.get(i).getQuecount() + "题");
            // The listener is set again on every bind, so a recycled row acts on its current
            // position i, not on the position it was first built for.
            holder.parseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unitId = units.get(i).getId();
                    showAnalysis = true;
                    requestNewPaper();
                }
            });


            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView questionNumView;
            TextView parseView;

        }
    }


}
