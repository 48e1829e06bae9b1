/*
 * Collects star ratings for up to five questions and an optional text comment about a course or
 * live session, then posts them to the server. onCreate reads the intent extras first, because
 * initViews shows or hides the fourth question depending on module. After that, each rating bar's
 * listener turns stars into a score string and a label. Tapping submit runs validateAndSubmit,
 * which checks the scores and comment length before submitEvaluation sends the request under code
 * 289. On success the screen closes and a toast comes through uiHandler; on failure a dialog shows
 * the error.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.StatusBarUtils;
import com.prisavan.view.FullRatingBar;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveEvaluationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from intent extras in readIntentExtras and sent as request parameters; courseId falls
     * back to the app's first course when the extra is missing.
     */
    private String courseId;
    private String liveType;
    private String module;
    private String videoId;
    /**
     * Each score field is null before its bar is first touched and "" after the bar is cleared,
     * and TextUtils.isEmpty treats both as unrated; otherwise it holds the rounded doubled star
     * count.
     */
    private String score1;//前两分为一星
    private String score2;
    private String score3;
    private String score4;
    private String score5;
    private String comment;
    /**
     * ratingStar4 and its text are only visible when module is "26".
     */
    private FullRatingBar ratingStar1;
    private FullRatingBar ratingStar2;
    private FullRatingBar ratingStar3;
    private FullRatingBar ratingStar4;
    private FullRatingBar ratingStar5;
    private TextView gradeText4;
    private TextView gradeText5;
    private TextView gradeText6;
    private EditText commentEdit;

    //校验打分并发布评价
    private void validateAndSubmit() {
        // The checks run in question order, and the first unrated score stops submission with the
        // same prompt.
        if (TextUtils.isEmpty(score1)) {
            showMessageDialog("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(score2)) {
            showMessageDialog("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(score3)) {
            showMessageDialog("请完成打分");
            return;
        }
        // For module "26" the fourth question is visible and required. Other modules hide it, so
        // score4 is forced to "10" to keep five comma-separated values in the evaluation string.
        if (TextUtils.equals("26", module)) {
            if (TextUtils.isEmpty(score4)) {
                showMessageDialog("请完成打分");
                return;
            }
        } else {
            score4 = "10";
        }
        if (TextUtils.isEmpty(score5)) {
            showMessageDialog("请完成打分");
            return;
        }

        // The comment may be empty; only text longer than 200 characters blocks submission, and it
        // is reported with a toast rather than a dialog.
        comment = commentEdit.getText().toString();
        if (comment.length() > 200) {
            ToastUtils.makeText(getApplicationContext(), "最多输入200字符哦~", Toast.LENGTH_SHORT).show();
        } else {
            submitEvaluation();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Must run after readIntentExtras, since the branch below reads module.
        findViewById(R.id.submit_layout).setOnClickListener(this);
        ratingStar1 = (FullRatingBar) findViewById(R.id.star1);
        ratingStar2 = (FullRatingBar) findViewById(R.id.star2);
        ratingStar3 = (FullRatingBar) findViewById(R.id.star3);
        ratingStar4 = (FullRatingBar) findViewById(R.id.star4);
        ratingStar5 = (FullRatingBar) findViewById(R.id.star5);
        TextView gradeText1 = (TextView) findViewById(R.id.text_grade1);
        TextView gradeText2 = (TextView) findViewById(R.id.text_grade2);
        TextView gradeText3 = (TextView) findViewById(R.id.text_grade3);
        gradeText4 = (TextView) findViewById(R.id.text_grade4);
        gradeText5 = (TextView) findViewById(R.id.text_grade5);
        gradeText6 = (TextView) findViewById(R.id.text_grade6);
        commentEdit = (EditText) findViewById(R.id.act_grade_edit);
        // setMaxLines caps lines, not characters; the 200-character cap is enforced by the
        // TextWatcher below.
        commentEdit.setMaxLines(200);
        if (TextUtils.equals("26", module)) {
            gradeText4.setText("讲师亲和力强，与学员互动及时。");
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.VISIBLE);
            ratingStar4.setVisibility(View.VISIBLE);
            findViewById(R.id.text_star4).setVisibility(View.VISIBLE);
        } else {
            gradeText5.setText("您对本次课程的综合评分是？");
            gradeText6.setText("其他建议");
            gradeText4.setVisibility(View.GONE);
            ratingStar4.setVisibility(View.GONE);
            findViewById(R.id.text_star4).setVisibility(View.GONE);
        }
        ((MyScrollView) findViewById(R.id.scroll_layout)).setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (oldy > y) {
                InputMethodHelper.hideKeyboard(activityContext);
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 编辑框的内容正在发生改变时的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             *
             编辑框的内容改变以后,用户没有继续输入时 的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {
                // At 200 or more characters a toast is shown and everything past index 200 is cut,
                // so pasting 230 characters removes the last 30; at exactly 200 the delete range
                // is empty but the toast still appears.
                if (s.length() >= 200) {
                    ToastUtils.makeText(activityContext, "最多输入200字符哦~", Toast.LENGTH_SHORT).show();
                    s.delete(200, s.length());
                }
            }
        });
    }

    /**
     * 获取评价评分
     */
    private void initRatingListeners() {
        // Scores are stars times two, rounded, so half stars give odd values; for example 3.5
        // stars gives Math.round(7.0) = 7, stored as "7" and shown as "7分 满意".
        ratingStar1.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(float ratingCount) {
                        // A cleared bar stores "" instead of "0", so validateAndSubmit treats it as
                        // not yet rated and showScore shows the prompt.
                        if (ratingCount == 0) {
                            score1 = "";
                        } else {
                            score1 = String.valueOf(Math.round(ratingCount * 2));
                        }
                        showScore(score1, R.id.text_star1);
                    }
                }
        );
        ratingStar2.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(float ratingCount) {
                        if (ratingCount == 0) {
                            score2 = "";
                        } else {
                            score2 = String.valueOf(Math.round(ratingCount * 2));
                        }
                        showScore(score2, R.id.text_star2);
                    }
                }
        );
        ratingStar3.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(float ratingCount) {
                        if (ratingCount == 0) {
                            score3 = "";
                        } else {
                            score3 = String.valueOf(Math.round(ratingCount * 2));
                        }
                        showScore(score3, R.id.text_star3);
                    }
                }
        );
        // If this bar is hidden, whatever it stored is replaced by "10" in validateAndSubmit
        // before sending.
        ratingStar4.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(float ratingCount) {
                        if (ratingCount == 0) {
                            score4 = "";
                        } else {
                            score4 = String.valueOf(Math.round(ratingCount * 2));
                        }
                        showScore(score4, R.id.text_star4);
                    }
                }
        );
        ratingStar5.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(float ratingCount) {
                        if (ratingCount == 0) {
                            score5 = "";
                        } else {
                            score5 = String.valueOf(Math.round(ratingCount * 2));
                        }
                        showScore(score5, R.id.text_star5);
                    }
                }
        );
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 发布评论
     *
     */
    public void submitEvaluation() {
        // The progress indicator is shown before the parameters are built, and the request goes
        // out at the end of this method.
        showProgress("发布中…");
        HashMap<String, String> params = new HashMap<>();
        // The session id and uid come from the stored account, so an account must be loaded before
        // this screen submits.
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("courseid", courseId);
        params.put("module", module);
        params.put("advise", comment);
        params.put("clientype", "androidapp");
        params.put("Type", String.valueOf(liveType));
        params.put("vid", videoId);
        // Scores are joined in the fixed order score1 to score5; for a module other than "26" with
        // ratings 4, 3 and 5 stars on questions 1–3 and 4.5 on question 5, this gives
        // "8,6,10,10,9".
        String stringBuilder = score1 + "," +
                score2 + "," +
                score3 + "," +
                score4 + "," +
                score5;
        params.put("evaluation", stringBuilder);
        // Request code 289 links this call to the 289 branches in onJsonSuccess and sendMessage.
        requestApiWithCode(App.apiHost + "/video/evaluateAuditionClass", "【直播】示例题库官网评价视频、直播", params, 289);
    }

    /**
     * 点击事件回调方法
     *
     * @param view 点击的View
     */
    @Override
    public void onClick(View view) {
        // Only the submit layout is registered with this listener in initViews; any other id falls
        // through to default.
        switch (view.getId()) {
            case R.id.submit_layout://发布
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_evaluation);
        StatusBarUtils.setStatusBar(this);
        // Extras must be read before initViews and the listeners, because both depend on module.
        readIntentExtras(getIntent());
        initViews();
        initRatingListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message and callback on uiHandler so none is handled after the
        // activity is destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 切换评价
     * 1、2不满意
     * 3、4一般
     * 5、6不错
     * 7、8满意
     * 9、10超赞.
     *
     */
    private void showScore(String scoreChange, int changeTextView) {
        // Maps a score to a label in pairs, e.g. "5" or "6" to 不错; values outside "1" to "10"
        // leave the label empty. scoreChange must not be null, because a switch on a null String
        // throws NullPointerException; the listeners only pass "" or a number.
        String select = "";
        switch (scoreChange) {
            case "1":
            case "2":
                select = "不满意";
                break;
            case "3":
            case "4":
                select = "一般";
                break;
            case "5":
            case "6":
                select = "不错";
                break;
            case "7":
            case "8":
                select = "满意";
                break;
            case "9":
            case "10":
                select = "超赞";
                break;
            default:
                break;
        }
        TextView tv = findViewById(changeTextView);
        // An empty score, from a cleared bar, restores the prompt text instead of showing a score.
        if (!TextUtils.isEmpty(scoreChange)) {
            tv.setText(scoreChange + "分 " + select);
        } else {
            tv.setText("请滑动或点击星星评价");
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jso, int code) {
        super.onJsonSuccess(jso, code);
        switch (code) {
            case 289:
                // The activity is finished first, and the success toast is posted through
                // uiHandler with message 289, where onHandlerMessage shows it using the
                // application context.
                finish();
                uiHandler.obtainMessage(289).sendToTarget();
                break;
            default:
                break;
        }
    }

    private void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        liveType = intent.getStringExtra("liveType");
        module = intent.getStringExtra("module");
        videoId = intent.getStringExtra("videoid");
        if (TextUtils.isEmpty(courseId)) {
            // Assumes App.getInstance().firstCourse is set whenever no courseId extra is passed.
            courseId = App.getInstance().firstCourse.getId();
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Only message 289, the successful submission, is handled here.
        if (msg.what == 289) {
            ToastUtils.makeText(getApplicationContext(), "发布成功，感谢评价~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void sendMessage(int code, int errorCode, String errorInfo) {
        switch (code) {
            case 289:
                // Error 40003 gets its own message about special characters in the comment; any
                // other error shows the server's errorInfo.
                if(errorCode==40003){
                    showMessageDialog("评价语不能包含特殊字符~");
                }else {
                    showMessageDialog(errorInfo);
                }
                break;
            default:
                break;
        }
    }
}
