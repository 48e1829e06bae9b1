/*
 * Shows one question from the paper held by the hosting QuestionAct, at the position given by the
 * "index" argument. onCreate picks that question out of the activity's paper, and onCreateView
 * fills the header and posts message 1 to uiHandler. The handler either places a child fragment
 * chosen from the question's struct and enginemode, or asks the server for the details first.
 * QuestionDetailListener parses the reply into the question and posts message 1 again, so the same
 * check runs once more. A reply with errcode 20004 opens a login dialog instead.
 */
package com.prisavan.question;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.XmlToMapParser;
import com.prisavan_health.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragmentNew extends BaseFragmentNew {
    /**
     * Set by initData or setQuestion. Read and filled in by both the handler and
     * QuestionDetailListener; parsed details are written straight into this object.
     */
    private QuestionNew currentQuestion;
    /**
     * Zero-based position in the paper's question list. It is shown as questionIndex + 1 and
     * compared with the activity's currentIndex.
     */
    public int questionIndex = 0;
    private QuestionAct questionActivity;
    /**
     * Holds the type of the most recent loadQuestion call (1 main question, 2 sub-question).
     * QuestionDetailListener reads it when any reply arrives.
     */
    private int loadMode;
    private QuestionDetailListener detailListener;
    /**
     * Created on the first request and reused by every later request.
     */
    private VolleyErrorHandler errorListener;
    /**
     * The child that showQuestion placed last. selectSubQuestion forwards to it when it is a
     * GroupOBJFragmentNew.
     */
    private QuestionFragmentBase contentFragment;
    private TextView curQuestionView;
    private TextView titleOthersView;

    /**
     * The position is stored under "index", which initData reads back in onCreate.
     */
    public static QuestionFragmentNew newInstance(int position) {
        QuestionFragmentNew fragment = new QuestionFragmentNew();
        Bundle data = new Bundle();
        data.putInt("index", position);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Builds the numeral digit by digit from the most significant end. HAN_UNIT holds the digit
     * characters and HAN_DIGIT holds the place units indexed by distance to the ones place.
     * Traced: 105 gives "一百", then "零", then "五", so "一百零五"; 12 gives "一十二".
     */
    public  String toChineseNumber(int num){
        String[] HAN_DIGIT = {"", "十", "百", "千", "万", "十万", "百万","千万", "亿","十亿","百亿","千亿","万亿"};
        char[] HAN_UNIT = {'零','一','二','三','四','五','六','七','八','九'};
        // 所有数字先转成字符数组
        char[] chars = String.valueOf(num).toCharArray();

        int length = chars.length;

        StringBuilder result = new StringBuilder();

        for (int index = 0;index<length;index++){
            // 提前保存当前数字的int值
            String digitText = ""+chars[index];
            // Each char is a decimal digit, so val is 0 to 9 and indexes HAN_UNIT directly.
            int val = (Integer.valueOf(digitText).intValue());
            boolean isZero = val == 0;

            // 根据当前下标计算到个位的长度确定使用哪个单位
            String unit = HAN_DIGIT[length - 1 - index];

            // 当前数字是0时
            if (isZero){
                // 上一个数字不是0时才补一个零
                if ('0' != chars[index - 1]){
                    // Only the first zero in a run writes "零". For 1000 the first zero follows '1'
                    // and writes it, while the next two follow '0' and are skipped, giving "一千零".
                    result.append(HAN_UNIT[val]);
                }
            }else {
                // 如果是正常数字，将本次结果转成汉字并拼接上上面对应的单位
                result.append(HAN_UNIT[val]).append(unit);
            }
        }
        String resultNum =result.toString();
        // A trailing "零" is cut off, so 1000 ends as "一千" and 100 as "一百". For 10 the builder
        // holds "一十零", which is cut to "一十" and then collapsed to "十".
        if(resultNum.toString().length()>2){
            if(resultNum.toString().substring(resultNum.toString().length()-1).equals("零")){
                resultNum=resultNum.toString().substring(0,resultNum.toString().length()-1);
            }else{
                resultNum=result.toString();
            }
            if(resultNum.equals("一十")) {
                resultNum= "十";
            }
        }

        return resultNum;
    }

    // 选择小题号
    public void selectSubQuestion(int subOrder) {
        // A composite question's group fragment tracks its own sub-question selection. Otherwise
        // only the index stored on the question changes.
        if(contentFragment != null && contentFragment instanceof GroupOBJFragmentNew){
            GroupOBJFragmentNew groupFragment = (GroupOBJFragmentNew)contentFragment;
            groupFragment.selectSubQuestion(subOrder);
        }else{
            // 设置为当前的小问
            currentQuestion.setCurSubQuestionIndex(subOrder);
        }
    }

    // 子fragment刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this fragment are passed to every non-null child, so the content
        // fragment that started an activity receives its result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if(fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_questionnew, null);
        curQuestionView = (TextView) root.findViewById(R.id.cur_question);
        titleOthersView = (TextView) root.findViewById(R.id.id_title_others);
        QuestionNew question = currentQuestion;
        // With no question (no paper, or nothing set), the host activity is backed out of and a
        // bare view is returned.
        if (question == null) {
            questionActivity.onBackPressed();
            return root;
        }
        String quetypename = question.getQuetypename();
        curQuestionView.setVisibility(View.VISIBLE);
        root.findViewById(R.id.total_question).setVisibility(View.VISIBLE);
        // The counter is one-based, e.g. index 0 in a 20-question paper reads "1" and "/20".
        curQuestionView.setText(String.valueOf(questionIndex + 1));
        String total = "/" + questionActivity.paper.getQuestionList().size();
        ((TextView) root.findViewById(R.id.total_question)).setText(total);

        // 综合题
        if (currentQuestion.getStruct() == 2) {
            // struct 2 is a composite question. The header shows the sub-question count in Chinese
            // numerals instead of the type name, e.g. 3 sub-questions give "  综合题  共三题".
            root.findViewById(R.id.unit_name).setVisibility(View.GONE);
            titleOthersView.setVisibility(View.VISIBLE);
            if (currentQuestion.getSubquestionList() != null && currentQuestion.getSubquestionList().size() > 0) {
                String Str="  综合题  共"+toChineseNumber(currentQuestion.getSubquestionList().size())+"题";
                titleOthersView.setText(Str);
            }
        }else{
            // 普通的题目, 显示的是名字的显示
            root.findViewById(R.id.unit_name).setVisibility(View.VISIBLE);
            // The type name is only written when the activity still has a paper.
            titleOthersView.setVisibility(View.GONE);
            if (questionActivity.paper != null) {
                ((TextView) root.findViewById(R.id.unit_name)).setText(quetypename);
            }
        }

        // Posting rather than calling showQuestion directly makes the child transaction into
        // lyt_title_option run after this view has been returned.
        uiHandler.obtainMessage(1).sendToTarget();
        return root;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroyView() {
        // Each child is removed in its own transaction before the view is torn down. Any exception
        // is printed and swallowed so super.onDestroyView still runs.
        try{
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if(fragment != null){
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Needs arguments holding "index" and a QuestionAct host. When the activity or its paper is
     * null, currentQuestion keeps whatever setQuestion stored.
     */
    private void initData() {
        questionActivity = (QuestionAct) getActivity();
        questionIndex = getArguments().getInt("index");
        if(questionActivity != null){
            TestPaperNew pTest = questionActivity.paper;
            if(pTest != null){
                currentQuestion = pTest.getQuestionList().get(questionIndex);
            }
        }
    }

    /**
     * Composite questions get the group fragment. Otherwise enginemode selects the child: 1 single
     * choice, 2 multiple choice, 3 judgement, 4 subject. Any other value gets an error fragment
     * plus a debug log. All branches replace the same container and commit once.
     */
    private void showQuestion() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentQuestion.getStruct() == 2) {
            contentFragment = GroupOBJFragmentNew.newInstance(currentQuestion);
            transaction.replace(R.id.lyt_title_option, contentFragment);
        } else {
            int engineType = currentQuestion.getEnginemode();
            switch (engineType) {
                case 1://单选
                    contentFragment =  SingleChoiceFragmentNew.newInstance(currentQuestion, 0);
                    transaction.replace(R.id.lyt_title_option, contentFragment);
                    break;
                case 4://问答
                    contentFragment =  SubjectFragmentNew.newInstance(currentQuestion, 0);
                    transaction.replace(R.id.lyt_title_option, contentFragment);
                    break;
                case 2://多选
                    contentFragment =  MultipleChoiceFragmentNew.newInstance(currentQuestion, 0);
                    transaction.replace(R.id.lyt_title_option, contentFragment);
                    break;
                case 3://判断
                    contentFragment = JudgementFragmentNew.newInstance(currentQuestion, 0);
                    transaction.replace(R.id.lyt_title_option, contentFragment);
                    break;
                default:
                    contentFragment = ErrorQuestionTypeFragmentNew.newInstance();
                    transaction.replace(R.id.lyt_title_option, contentFragment);
                    AppLogger.logDebug(tag, "showQuestion 显示试题错误：未知试题引擎-- " + currentQuestion.getEnginemode());
                    break;
            }
        }
        transaction.commit();
    }

    // 登录的弹窗
    public void showLoginDialog() {
        // The dialog cannot be dismissed by back or an outside touch. It closes only through its
        // two buttons.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent, padding-free decor plus full display size make the inflated layout
            // cover the whole screen.
            dialogWindow.getDecorView().setBackgroundColor(0);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            if(Objects.requireNonNull(getActivity()).getWindowManager() != null){
                Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.height = display.getHeight();
                lp.width = display.getWidth();
                dialogWindow.setAttributes(lp);
            }
        }
        // 马上登录
        v.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(context, ChooseLoginModeActivity.class);
               // Opens the login mode chooser; the question screen stays underneath.
               startActivity(intent);
               dialog.dismiss();
            }
        });

        // 关闭popw和this页
        v.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just the dialog.
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 试题详情已加载时显示试题，否则先加载
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent both by onCreateView and after each detail reply, so this check
            // runs again until the question can be shown.
            switch (msg.what) {
                case 1:
                    if (questionActivity.paper == null) {
                        return;
                    }
                    // An index outside 0..size-1 shows nothing.
                    if (questionIndex < 0 || questionIndex > questionActivity.paper.getQuestionList().size() - 1) {
                        return;
                    }
                    if (currentQuestion == null) {
                        return;
                    }
                    // A loaded composite question is shown only when every sub-question has
                    // statistics. If any sub still has null statistics, this returns and waits for
                    // the message posted by a later sub-question reply.
                    if (currentQuestion.isHasLoadDetail()) {
                        if (currentQuestion.getStruct() == 2) {
                            boolean isLoad = false;
                            for (int i = 0; i < currentQuestion.getSubquestionList().size(); i++) {
                                QuestionNew sub = currentQuestion.getSubquestionList()
                                        .get(i);
                                if (sub.getStatistics() == null) {
                                    isLoad = true;
                                    break;
                                }
                            }
                            if (isLoad) {
                                return;
                            }
                        }
                        // isAdded guards the child transaction after the fragment detaches. The
                        // collect state is refreshed only for the question the activity is
                        // currently on.
                        if (isAdded()) {
                            if (questionIndex == questionActivity.currentIndex) {
                                questionActivity.refreshCollectState();
                            }
                            showQuestion();
                        }
                    } else {
                        // Not yet loaded: request the main question with type 1; the reply reposts
                        // message 1.
                        loadQuestion(
                                currentQuestion.getQid(), 1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 为currentQuestion加载details
     * 网络加载小题
     *
     * @param qids 试题的qid
     * @param type 加载 1-加载主问 2-加载小问
     */
    private void loadQuestion(String qids, int type) {
        // Without a course id no request is sent and the question stays unloaded.
        if (questionActivity.courseId == null) {
            return;
        }
        loadMode = type;
        AppLogger.logDebug(tag, "loadQuestion 加载试题 " + (questionIndex + 1));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // 课程id
        params.put("courseid", questionActivity.courseId);
        // 模块id
        params.put("unitid", questionActivity.unitId);
        // 请求的小题号
        params.put("qid", qids);
        // 试卷id
        params.put(
                "paperid", questionActivity.paper.getPaperid() == null ? "" : questionActivity.paper.getPaperid());
        // 视频源
        params.put("videosource", "aly");
        // 学习方式
        params.put("type", questionActivity.learnType);
        //打包渠道
        params.put("market", App.channelName);

        // A new listener per request holds the question whose loaded flag it sets. Parsing itself
        // targets currentQuestion and its sub-questions.
        detailListener = new QuestionDetailListener(currentQuestion);
        if (errorListener == null) {
            errorListener = new VolleyErrorHandler();
        }
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/question/loadQuestion", "【考点练习】获取试题", params, detailListener, errorListener);
    }

    /**
     * 加载试题信息列表
     */
    class QuestionDetailListener implements Response.Listener<String> {
        /**
         * The question this request was made for; only its hasLoadDetail flag is set by this
         * listener.
         */
        private QuestionNew question;

        public QuestionDetailListener(QuestionNew question) {
            this.question = question;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject resultObj = new JSONObject(response.toString());
                int errcode = resultObj.optInt("errcode");
                String errmsg = resultObj.optString("errmsg");
                if (errcode == 0) {
                    JSONArray mainque = resultObj.optJSONArray("mainque");
                    JSONObject object;
                    int count = 0;
                    // Only the first element of "mainque" is parsed.
                    object = mainque.optJSONObject(count);
                    if (loadMode == 1) {
                        // struct 1 is a plain question: parse into it, mark it loaded and post
                        // message 1 to display it.
                        if (currentQuestion.getStruct() == 1) {
                            parseQuestionDetail(object, currentQuestion);
                            question.setHasLoadDetail(true);
                            uiHandler.obtainMessage(1).sendToTarget();
                        } else {
                            // The sub-question whose qid matches the parent's gets the returned
                            // data; every other sub-question gets its own type-2 request. count
                            // ends equal to the number of sub-questions, so the flag is set here
                            // only when there is exactly one. With 3 subs nothing is flagged; each
                            // type-2 reply does that.
                            for (QuestionNew sub : currentQuestion.getSubquestionList()) {
                                count++;
                                if (sub.getQid().equals(currentQuestion.getQid())) {
                                    parseQuestionDetail(object, sub);
                                } else {
                                    loadQuestion(
                                            sub.getQid(), 2);
                                }
                            }
                            if (count == 1) {
                                question.setHasLoadDetail(true);
                                uiHandler.obtainMessage(1)
                                        .sendToTarget();
                            }
                        }
                    } else {
                        // A type-2 reply fills the sub-question whose qid equals the reply's
                        // "qid". The flag is then set and message 1 posted, but the handler's
                        // statistics check still holds display until all sub-questions are filled.
                        for (QuestionNew sub : currentQuestion
                                .getSubquestionList()) {
                            if (sub.getQid().equals(object.optString("qid"))) {
                                parseQuestionDetail(object, sub);
                            }
                        }
                        question.setHasLoadDetail(true);
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                } else if (errcode == 20004) {
                    try {
                        showLoginDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The error is shown through uiHandler's thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorRes(R.string.unknown_json);
                    }
                });
            }
        }

        /**
         * Copies scalar fields first, then knowledge points, then the XML content fields.
         */
        private void parseQuestionDetail(JSONObject object, QuestionNew question) {
            question.setCollectstate(object.optString("collectstate") == null ? "" : object.optString("collectstate"));
            question.setEnginemode(object.optInt("enginemode"));
            question.setStruct(object.optInt("struct"));
            question.setFenzhi(object.optDouble("fenzhi"));
            question.setNotecontent(object.optString("notecontent") == null ? "" : object.optString("notecontent"));
            question.setQuetypename(object.optString("quetypename") == null ? "" : object.optString("quetypename"));
            question.setStatistics(object.optString("statistics") == null ? "" : object.optString("statistics"));
            try {
                JSONArray jsons = object.optJSONArray("zhishidian");
                if (jsons != null) {
                    StringBuffer sb1 = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();
                    JSONObject json;
                    int jsonLen = jsons.length();
                    // Points and codes are joined with newlines, e.g. entries with knowpoint "A"
                    // and "B" give "A\nB". The video fields are overwritten on each pass, so the
                    // last entry's values remain.
                    for (int k = 0; k < jsonLen; k++) {
                        json = jsons.getJSONObject(k);
                        if (json.has("knowpoint")) {
                            sb1.append(json.optString("knowpoint"));
                            if (k < jsonLen - 1) {
                                sb1.append("\n");
                            }
                        }
                        if (json.has("knowpointcode")) {
                            sb2.append(json.optString("knowpointcode"));
                            if (k < jsonLen - 1) {
                                sb2.append("\n");
                            }
                        }
                        question.setLastposition(json.optString("lastposition").trim());
                        question.setVid(json.optString("vid").trim());
                        question.setVideocode(json.optString("videocode").trim());
                    }
                    question.setZhishidian(sb1.toString());
                    question.setKnowcontent(sb2.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }//解析知识点
            // The "content" field is XML. Its parsed map fills title, stem, options and
            // explanation only when a "Title" key is present.
            Map<String, Object> shuxue = XmlToMapParser.parseXml(
                    object.optString("content"));
            if (shuxue != null && shuxue.get("Title") != null) {
                question.setTitle(String.valueOf(shuxue.get("Title")));
                question.setUnitId(String.valueOf(shuxue.get("UnitId")));
                question.setqGuid(String.valueOf(shuxue.get("QGuid")));
                question.setStem(String.valueOf(shuxue.get("Stem")));
                question.setExtent(String.valueOf(shuxue.get("Extent")));
                question.setThisType(String.valueOf(shuxue.get("ThisType")));
                question.setPageCode(String.valueOf(shuxue.get("PageCode")));
                question.setExplanation(String.valueOf(shuxue.get("Explanation")));
                question.setOption(String.valueOf(shuxue.get("Option")));
                question.setOptionIDs(String.valueOf(shuxue.get("OptionID")));
                question.setOptionList(String.valueOf(shuxue.get("OptionList")));
            } else {
                // Without a title the question keeps its scalar fields, and the caller still marks
                // it loaded.
                Toast.makeText(questionActivity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class VolleyErrorHandler implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network failure shows one fixed dialog through uiHandler; no retry is made here.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog("无法连接服务器获取试题详情");
                }
            });
        }
    }

    /**
     * initData in onCreate replaces this value whenever the activity has a paper, so it lasts only
     * when set without one.
     */
    public void setQuestion(QuestionNew question) {
        this.currentQuestion = question;
    }
}
