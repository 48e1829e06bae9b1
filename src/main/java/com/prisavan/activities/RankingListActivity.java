/*
 * Shows a question-bank leaderboard for a category and course, with a day tab (type "1") and a
 * month tab (type "2"). onCreate binds the views and, when an intent is present, reads categoryId
 * and courseId and calls requestRanking; tapping a tab changes type and requests again. A
 * successful reply is parsed into rankingData, and message 1002 is posted to mHandler. Its
 * callback runs showRank, which fills the list and the row describing the current user.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RankingData;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.Logger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.RankingAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【排行榜】
 */
public class RankingListActivity extends BaseActivity {
    private ListView listView;
    private RankingAdapter adapter;
    private String categoryId;
    private String courseId;
    /**
     * This is the ranking period sent to the server. It starts as the day ranking and only
     * selectTab changes it.
     */
    private String type = "1";
    private TextView tvDay;
    private TextView tvMonth;
    private ImageView ivDay;
    private ImageView ivMonth;
    /**
     * Latest parsed reply, read by showRank. A rejected request or an unparsable reply leaves the
     * previous value in place.
     */
    private RankingData rankingData;
    private ImageView ivRankImage;
    private CircleNetworkImage rankHeadportrait;

    private TextView dayScore;         //名次
    private TextView monthScore;       //昵称
    private TextView numberText;       //做题数量
    private LinearLayout linearLayout;
    private TextView oneName;          //个人昵称

    /**
     * The handler is created while the activity is constructed on the main thread, so showRank
     * runs there. Returning false leaves the message unconsumed, after which Handler's own
     * handleMessage, a no-op by default, is also called.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1002) {
                showRank();
            }
            return false;
        }
    });

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // If light status-bar mode cannot be set, the bar falls back to a translucent black color,
        // written as ARGB with alpha 0x55.
        if (!LoginUtils.setStatusBarLightMode(this, true))
            LoginUtils.setStatusBarColor(this, 0x55000000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initViews();
    }

    /**
     * 初始化显示内容
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.id_list);
        adapter = new RankingAdapter(this);
        listView.setAdapter(adapter);
        dayScore = (TextView) findViewById(R.id.id_rank_list);
        monthScore = (TextView) findViewById(R.id.id_name);
        oneName = (TextView) findViewById(R.id.id_name_one);
        numberText = (TextView) findViewById(R.id.id_tv_number);
        ivRankImage = (ImageView) findViewById(R.id.id_rank_image);
        rankHeadportrait = (CircleNetworkImage) findViewById(R.id.head_portrait_cnwi);
        linearLayout = (LinearLayout) findViewById(R.id.id_ll_three);
        tvDay = (TextView) findViewById(R.id.id_tv_day);
        tvMonth = (TextView) findViewById(R.id.id_tv_moth);
        ivDay = (ImageView) findViewById(R.id.id_image_day);
        ivMonth = (ImageView) findViewById(R.id.id_image_moth);
        tvDay.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectTab(true);
            }
        });
        tvMonth.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                selectTab(false);
            }
        });
        findViewById(R.id.title_bar_back).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                finish();
            }
        });
        Intent it = getIntent();
        if (it != null) {
            categoryId = it.getStringExtra("categoryId");
            courseId = it.getStringExtra("courseId");
            // The first ranking request is made only here, with the day type "1", and only when
            // the activity has an intent. Either id may be null if its extra is absent.
            requestRanking();
        }
    }

    /**
     * Fills the adapter with the server's list, then sets up the current user's row in one of two
     * ways, chosen by the reply's rank field.
     */
    private void showRank() {
        if (rankingData != null) {
            if (rankingData.getList() != null) {
                adapter.setRankings(rankingData.getList());
            }
            // When rank is "1", the user's row is copied from the first list entry whose isMine is
            // "1". For any other value it comes from the reply's own nickName, count and headImg.
            if (rankingData.getRank().equals("1")) {
                int isMineRank = 0;
                for (int i = 0; i < rankingData.getList().size(); i++) {
                    if (rankingData.getList().get(i).getIsMine().equals("1")) {
                        isMineRank = i;
                        break;
                    }
                }
                // List indexes 0, 1 and 2 show the first, second and third medal images instead of
                // a number. From index 3 on, the 1-based position is shown as text: index 4
                // becomes "5", because isMineRank + 1 is added as ints before the string is
                // appended.
                if (isMineRank == 0) {
                    dayScore.setVisibility(View.GONE);
                    ivRankImage.setVisibility(View.VISIBLE);
                    ivRankImage.setImageResource(R.mipmap.ranking_one);
                } else if (isMineRank == 1) {
                    dayScore.setVisibility(View.GONE);
                    ivRankImage.setVisibility(View.VISIBLE);
                    ivRankImage.setImageResource(R.mipmap.ranking_two);
                } else if (isMineRank == 2) {
                    dayScore.setVisibility(View.GONE);
                    ivRankImage.setVisibility(View.VISIBLE);
                    ivRankImage.setImageResource(R.mipmap.ranking_three);
                } else {
                    dayScore.setVisibility(View.VISIBLE);
                    ivRankImage.setVisibility(View.GONE);
                    dayScore.setText(isMineRank + 1 + "");
                }
//显示头像、昵称、这个人做了多少道题
                monthScore.setVisibility(View.VISIBLE);
                // In this branch the nickname is shown in monthScore and the linearLayout holding
                // oneName is hidden; the else branch swaps the two.
                linearLayout.setVisibility(View.GONE);
                loadHeadImage(rankHeadportrait, rankingData.getList().get(isMineRank).getHeadImg());
                numberText.setText(rankingData.getList().get(isMineRank).getCount());
                monthScore.setText(rankingData.getList().get(isMineRank).getNickName());

            } else {
                monthScore.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);

                oneName.setText(rankingData.getNickName());
                numberText.setText(rankingData.getCount());
                loadHeadImage(rankHeadportrait, rankingData.getHeadImg());
                // INVISIBLE hides the rank text but keeps its space in the layout, unlike the GONE
                // used for the medal image.
                dayScore.setVisibility(View.INVISIBLE);
                ivRankImage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 加载头像，地址为空时清空
     */
    private void loadHeadImage(CircleNetworkImage wmImageView, String url) {
        // A null or empty url is passed on as an empty string, so setImageUrl is never given null.
        if (url != null && url.length() > 0) {
            wmImageView.setImageUrl(url, App.imageLoader);
        } else {
            wmImageView.setImageUrl("", App.imageLoader);
        }

    }

    /**
     * 切换日排/月排 true 日排
     */
    private void selectTab(boolean flag) {
        // The marker under the chosen tab becomes visible and the other turns INVISIBLE, so the
        // layout of both tabs stays fixed. The new type takes effect in the request that follows.
        if (flag) {//日排
            ivDay.setVisibility(View.VISIBLE);
            ivMonth.setVisibility(View.INVISIBLE);
            type = "1";
        } else {//月排
            ivMonth.setVisibility(View.VISIBLE);
            ivDay.setVisibility(View.INVISIBLE);
            type = "2";
        }
        requestRanking();
    }

    public void requestRanking() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());                // 用户编号
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);                        // 课程（科目）ID
        params.put("type", type);                                   // 1=日排 2=月排
        params.put("market", App.channelName);

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/index/getBKWQuestionBankRank", "【首页】获取示范平台排行榜",
                params, response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errCode = json.optInt("errcode");
                        if (errCode == 0) {
                            Gson gs = new Gson();
                            // The raw response string is parsed into RankingData only when errcode
                            // is 0. showRank is then run through mHandler instead of directly from
                            // this callback.
                            rankingData = gs.fromJson(response, RankingData.class);
                            mHandler.sendEmptyMessage(1002);
                        } else {
                            // A non-zero errcode is only logged, so the screen keeps showing the
                            // previous ranking.
                            Logger.logInfo("VolleyHttpUtil", json.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> showNetworkErrorToast(activityContext)
        );
    }

}
