/*
 * Lets the user rate an answered question in a popup. Picking a star count loads four matching tag
 * labels into the grid, tapping a tag toggles it, and submit posts the stars with the selected
 * tags joined by pipes. The rating listener, the grid click listener and the submit handler share
 * the rating, judgeText and stars fields, so tags can be toggled and submitted only after a rating
 * of at least one. A rating of one or two also reveals a complaint link that opens the complaint
 * screen. A successful server reply dismisses the popup and reports back through AssessCallback.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.activities.ComplainActivity;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.TiWenStar;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.StarEvaluateAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题问评分弹出框
 */

public class QuestionEvaluationPopWindow extends PopupWindow {

    private final View contentView;
    private Context context;

    private FullRatingBar ratingBar;
    /**
     * Last star count reported by the rating bar; 0 means nothing is rated yet, which blocks tag
     * toggling and submission.
     */
    private float rating = 0;
    private TextView submitButton;//提交评价
    private TextView tipTextView;
    private TextView complaintTextView;//投诉
    private GridView gridView;
    /**
     * Holds the tag labels of the current rating band. The adapter renders this same list, so it
     * is cleared and refilled in place, and each refill is followed by notifyDataSetChanged.
     */
    private List<TiWenStar> stars = new ArrayList<>();
    private StarEvaluateAdapter adapter;
    private AssessCallback assessListener;
    /**
     * Pipe-joined selected tags; it is cleared on each rating change and rebuilt at submit time.
     */
    private String judgeText;
    private MyQuestionsDetailsActivity detailsActivity;
    private MyQuestions.ListBean question;

    /**
     * Called only after the server accepts the rating. It receives the submitted stars, the stars
     * field list with both selected and unselected tags, and the local time of submission.
     */
    public interface AssessCallback {
        public void onAssessSubmitted(float starCount, List<TiWenStar> stars, String createTime);
    }

    @SuppressLint("ClickableViewAccessibility")
    public QuestionEvaluationPopWindow(MyQuestions.ListBean question, Context context) {
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        this.question = question;
        this.context = context;
        // The context must be a MyQuestionsDetailsActivity, or this cast throws
        // ClassCastException; the activity is used to start the complaint screen for a result.
        detailsActivity = (MyQuestionsDetailsActivity) context;
        // A non-null background combined with outside touchable lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.assess_tiwen, null);
        setContentView(contentView);
        setAnimationStyle(R.style.pop_animation);

        // initViews must run first, because bindListeners uses submitButton, ratingBar, gridView
        // and adapter, which initViews assigns.
        initViews();
        bindListeners();
    }

    private void initViews() {

        submitButton = contentView.findViewById(R.id.submit_assess);
        ratingBar = contentView.findViewById(R.id.question_details_star);

        gridView = contentView.findViewById(R.id.gridview);

        tipTextView = contentView.findViewById(R.id.evaluate_tip_tv);
        complaintTextView = contentView.findViewById(R.id.complaint_tv);
        //投诉 Span
        SpannableString spannableString = new SpannableString(complaintTextView.getText());
        // Only the last two characters of the complaint text are tappable. A tap opens the
        // complaint screen with the question serialized to JSON, using request code 1, and then
        // closes the popup.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (detailsActivity == null || context == null) {
                    return;
                }
                //跳转投诉页面
                detailsActivity.startActivityForResult(new Intent(context, ComplainActivity.class).putExtra("questions", new Gson().toJson(question)), 1);
                QuestionEvaluationPopWindow.this.dismiss();
            }

        }, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Gives the same two characters the theme colour and turns off the underline this span
        // would otherwise draw.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_button_end));
                ds.setUnderlineText(false);
            }
        }, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        complaintTextView.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the link stays
        // hidden until a rating of one or two.
        complaintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        complaintTextView.setVisibility(View.GONE);

        adapter = new StarEvaluateAdapter(context, stars);
        gridView.setAdapter(adapter);

        // While the tag list is empty, the tip text shows in place of the grid.
        gridView.setEmptyView(tipTextView);
    }

    //差评标签
    private void loadNegativeStars() {
        // Refills the shared list with four unselected tags for ratings of one or two; clearing
        // first keeps exactly four entries after repeated rating changes.
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("答非所问");
                    star.setSelected(false);
                    break;

                case 1:
                    star.setEvaluate("逻辑混乱");
                    star.setSelected(false);
                    break;

                case 2:
                    star.setEvaluate("回答延迟");
                    star.setSelected(false);
                    break;

                case 3:
                    star.setEvaluate("态度不好");
                    star.setSelected(false);
                    break;
            }
            stars.add(star);
        }
    }

    //中评标签
    private void loadNeutralStars() {
        // Same refill for a rating of three.
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("讲解一般");
                    star.setSelected(false);
                    break;

                case 1:
                    star.setEvaluate("逻辑还行");
                    star.setSelected(false);
                    break;

                case 2:
                    star.setEvaluate("回答一般");
                    star.setSelected(false);
                    break;

                case 3:
                    star.setEvaluate("态度一般");
                    star.setSelected(false);
                    break;
            }
            stars.add(star);
        }
    }

    //好评标签
    private void loadPositiveStars() {
        // Same refill for ratings of four and five.
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("回答及时");
                    star.setSelected(false);
                    break;

                case 1:
                    star.setEvaluate("讲解清晰");
                    star.setSelected(false);
                    break;

                case 2:
                    star.setEvaluate("解题专业");
                    star.setSelected(false);
                    break;

                case 3:
                    star.setEvaluate("态度很好");
                    star.setSelected(false);
                    break;
            }
            stars.add(star);
        }
    }

    /**
     * Walks the tags in grid order and appends each selected label, with a pipe before every label
     * after the first. Example: with the first and third negative tags selected, the result is
     * 答非所问|回答延迟. With nothing selected the result is empty, which the submit handler rejects.
     */
    private String buildEvaluateText() {
        //选中的标签以 | 拼接
        StringBuffer textBuilder = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < stars.size(); i++) {
            if (stars.get(i).isSelected()) {
                if (flag && stars.size() > 0 && !stars.toString().endsWith("|")) {
                    textBuilder.append("|");
                }
                textBuilder.append(stars.get(i).getEvaluate());
                flag = true;
            }
        }
        return textBuilder.toString();
    }

    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.close_iv:
                    dismiss();
                    break;
                case R.id.submit_assess:
                    judgeText = buildEvaluateText();
                    // Submission needs a rating of at least one and at least one selected tag;
                    // otherwise a toast asks the user to rate first and nothing is sent.
                    if (QuestionEvaluationPopWindow.this.rating < 1 || TextUtils.isEmpty(judgeText)) {
                        ToastHelper.makeText(QuestionEvaluationPopWindow.this.context, "您还未评价，请先选择评价！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    submitAssess(QuestionEvaluationPopWindow.this.rating, judgeText);
                    break;
            }
        }
    };

    private void bindListeners() {
        contentView.findViewById(R.id.close_iv).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // Every rating change hides the tip, enables submit and swaps in a fresh band of
        // unselected tags, discarding earlier tag choices. Ratings 1–2 get negative tags plus the
        // complaint link, 3 gets neutral tags and 4–5 get positive tags. Any other value, such as
        // 0, disables submit and leaves the previous tags in place.
        ratingBar.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float RatingCount) {
                tipTextView.setVisibility(View.GONE);
                submitButton.setText("提交评价");
                submitButton.setSelected(true);
                submitButton.setClickable(true);

                if (RatingCount == 1 || RatingCount == 2) {
                    judgeText = "";
                    loadNegativeStars();
                    adapter.notifyDataSetChanged();
                    complaintTextView.setVisibility(View.VISIBLE);
                } else if (RatingCount == 3) {
                    judgeText = "";
                    loadNeutralStars();
                    adapter.notifyDataSetChanged();
                    complaintTextView.setVisibility(View.GONE);
                } else if (RatingCount == 4 || RatingCount == 5) {
                    judgeText = "";
                    loadPositiveStars();
                    adapter.notifyDataSetChanged();
                    complaintTextView.setVisibility(View.GONE);
                } else {
                    submitButton.setSelected(false);
                    submitButton.setClickable(false);
                }
                // Stored after the branch, so a value such as 0 still closes the gate used by tag
                // taps and by submit.
                rating = RatingCount;
            }
        });

        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Tag taps are ignored until a rating exists; after that, each tap toggles the tapped
            // tag's selection and redraws the grid.
            if (rating < 1) {
                return;
            }
            if (!stars.get(i).isSelected()) {
                stars.get(i).setSelected(true);
            } else {
                stars.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        });
    }

    private void submitAssess(final float starCount, String judge) {
        HashMap<String, String> map = new HashMap<>();
        // Session and user id come from the stored account. starrank is the float star count as
        // text, for example 4.0.
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("starrank", starCount + "");
        map.put("orderid", question.getOrderid());
        map.put("judge", judge);
        // The response is parsed as JSON. optInt returns 0 for a missing errcode, so a reply
        // without that key also counts as success; any non-zero code leaves the popup open with no
        // message.
        HttpRequestUtil.sendRequest(context, QuestionEvaluationPopWindow.class.getSimpleName(), App.apiHost + "/study/addjudge", "【新官网学习中心】评价", map, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    ToastHelper.makeText(context, "您已成功评价！", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // The listener is optional and hears only about successful submissions;
                    // request errors are only logged.
                    if (assessListener != null) {
                        assessListener.onAssessSubmitted(starCount, stars, DateStringUtils.currentDateTime());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> AppLogger.logError("提问", "提问——评价" + error.getMessage()));
    }

    public void setAssessListener(AssessCallback listener) {
        this.assessListener = listener;
    }
}
