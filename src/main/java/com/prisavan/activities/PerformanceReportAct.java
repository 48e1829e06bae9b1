/*
 * Shows a course's learning analysis for the last seven days as four tabs (live, video, answered
 * questions, accuracy), with a circle progress view and a histogram pager. onCreate reads the
 * intent extras, binds the views, attaches listeners and sends the request. onSuccess2 parses the
 * reply into report, fills the rate fields through computeRates, then posts to uiHandler2, which
 * builds the fragments, attaches the adapter and highlights the default tab. Tab clicks and pager
 * swipes read the same shared report and rate fields to redraw the circle. A failed request shows
 * the network layout, whose refresh text sends the request again.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.Report;
import com.prisavan.fragments.HistoGramFragment;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.CircleProgressStudentAnalysisView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the four tab layouts; the pager listener in initListeners handles
 * swipes.
 */
public class PerformanceReportAct extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView refreshTv;
    private RelativeLayout networkLayout;
    private CircleProgressStudentAnalysisView circleProgressView;
    private LinearLayout statsLayout;
    private LinearLayout masterLayout;
    private LinearLayout answerLayout;
    private LinearLayout accuracyLayout;
    private Button statsButton;
    private Button masterButton;
    private Button answerButton;
    private Button accuracyButton;
    private View statsLine;
    private View masterLine;
    private View answerLine;
    private View accuracyLine;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Stays null until createFragments runs after the reply arrives. In the full layout the pages
     * are ordered live, video, answers, accuracy, matching positions 0 to 3 in both tab switches.
     */
    private ArrayList<Fragment> fragments;

    /**
     * 学情分析数据，包括直播、视频、刷题、正确率四个部分数据。
     */
    private Report report;
    /**
     * Compared against "正确率" in initViews and uiHandler2; together with categoryId it decides
     * whether only the accuracy tab remains.
     */
    private String titleName;
    private String courseId;
    /**
     * 课程分类id
     */
    private String categoryId;


    @Override
    public void onClick(View v) {
        // Every case below reads report, which is only set once the reply is parsed, so taps
        // before that are ignored.
        if (report == null) {
            return;
        }
        switch (v.getId()) {

            // 点击直播情况
            case R.id.performance_layout_stats:
                // The styling here repeats case 0 of onPageSelected, so the two switches must be
                // changed together to stay consistent.
                viewPager.setCurrentItem(0);
                resetTabColors();
                statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                // The ring gets liveRate cut to an int percent. The centre text is total seconds
                // over 3600 with one decimal, so a totalduration of "5400" shows "1.5".
                circleProgressView.setProgressTextsWithCenter((int) liveRate, "小时",
                        String.valueOf(decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()).floatValue() / 3600)), "直播时长");
                break;

            // 点击视频情况
            case R.id.performance_layout_master:
                viewPager.setCurrentItem(1);
                resetTabColors();
                masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                circleProgressView.setProgressTextsWithCenter((int) vodRate, "小时",
                        String.valueOf(decimalFormat.format(Float.valueOf(report.getVod().getTotalduration()).floatValue() / 3600)), "视频时长");
                break;

            // 点击刷题情况
            case R.id.performance_layout_answer:
                viewPager.setCurrentItem(2);
                resetTabColors();
                answerButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                answerLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                // The centre text is the answertimes string exactly as received, without
                // formatting.
                circleProgressView.setProgressTextsWithCenter((int) answerRate, "道", report.getAnswer().getAnswertimes(), "总刷题数");
                break;

            // 点击正确率
            case R.id.performance_layout_accuracy:
                viewPager.setCurrentItem(3);
                resetTabColors();
                accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                // The accuracy string is parsed to a double and passed through
                // DateStringUtils.formatWhole. Integer.parseInt then throws NumberFormatException
                // if that result is not a plain integer string.
                circleProgressView.setProgressTexts(Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(Double.parseDouble(report.getAccuracy().getAccuracy())))), "%", "总正确率");
                break;

            default:
                break;
        }
    }

    /**
     * Hour values that computeRates derives by dividing second counts by 3600.
     */
    float vodLengthHours, vodHours, liveLengthHours, liveHours;

    /**
     * Percentages from computeRates. Nothing clamps them, so watching longer than the length gives
     * more than 100.
     */
    float vodRate, liveRate, answerRate;

    float answerTimes, answerTotal;

    /**
     * Always prints one decimal place, e.g. 2 becomes "2.0" and 1.5 stays "1.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_newreport);

        // The extra keys differ in case ("titlename", "courseId", "CategoryId") and must match
        // exactly what the caller put in.
        titleName = getIntent().getStringExtra("titlename");
        courseId = getIntent().getStringExtra("courseId");
        categoryId = getIntent().getStringExtra("CategoryId");

        categoryId = "1414";

        // Views must be bound before listeners are attached to them, and the request goes last
        // because its reply handling uses both.
        initViews();
        initListeners();
        requestAnalysis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message so handleMessage cannot touch views after the activity is
        // destroyed.
        if (uiHandler2 != null) {
            uiHandler2.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取前7天至当前日期的日期字符串
     *
     * @param isBeginTime 是否是起始日期，true - 起始日期；false - 当前日期。
     */
    private String formatDateBound(boolean isBeginTime) {
        // Uses the device's default time zone, so the bounds are local calendar days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        // 用于返回的日期字符串。
        String dateTemp = "";
        if (isBeginTime) {
            Calendar beginTime = Calendar.getInstance();
            // Going back six days and counting today covers seven days. On the 10th of a month
            // this gives the 4th at 00:00:01 through the 10th at 23:59:59; Calendar.add also
            // handles the roll back into a previous month.
            beginTime.add(Calendar.DAY_OF_MONTH, -6);
            dateTemp = sdf.format(beginTime.getTime()) + " 00:00:01";
        } else {
            dateTemp = sdf.format(currentDate) + " 23:59:59";
        }
        return dateTemp;
    }

    /**
     * 显示与隐藏网络错误显示视图，true 时隐藏。
     */
    private void setNetworkLayoutVisible(boolean isVisible) {
        // The flag is inverted: true hides the error view, false shows it.
        if (isVisible) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求服务器获取数据。
     */
    private void requestAnalysis() {

        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        // The host prefix is picked by substring checks on App.apiHost, and the first match wins
        // if more than one marker appears.
        if (App.apiHost.contains("test")) {
            sb.append("test");
        } else if (App.apiHost.contains("yufa")) {
            sb.append("yufa");
        } else {
            sb.append("pe");
        }

        sb.append(".analysisapi.example:8088/learning/getLearningAnalysis");

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        // 默认显示前7天记录
        params.put("begintime", formatDateBound(true));
        params.put("endtime", formatDateBound(false));
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");

        // 开关打开时改用 apiHost 下的接口地址
        if (App.isDebugMode) {
            sb.setLength(0);
            sb.append(App.apiHost);
            sb.append("/learning/getLearningAnalysis");
        }

        // Flag 0 sends the reply to case 0 of onSuccess2; any other flag would be ignored there.
        requestApiWithCode(sb.toString(),
                "【班级】学情分析_获取视频直播刷题正确率数据表_学情分析页面", params, 0);
    }

    /**
     * Sets all four tabs to the unselected text and underline colours; callers then highlight
     * exactly one.
     */
    private void resetTabColors() {
        statsButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        masterButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        answerButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        accuracyButton.setTextColor(getResources().getColor(R.color.gb3b3b3));
        statsLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        masterLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        answerLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        accuracyLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
    }

    private void initListeners() {
        statsLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        accuracyLayout.setOnClickListener(this);

        // The adapter is built before any fragments exist. It is only attached to the pager in
        // uiHandler2, after createFragments has filled the list.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // An empty or missing list gives null for any position.
                if (fragments == null || fragments.size() == 0) {
                    return null;
                } else {
                    return fragments.get(position);
                }
            }

            @Override
            public int getCount() {
                return fragments == null ? null : fragments.size();
            }
        };
        // 每页切换的逻辑。
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Fires on swipes and on setCurrentItem calls from onClick. It resets all tabs
                // first so only the chosen one stays highlighted.
                resetTabColors();
                switch (position) {
                    case 0:
                        statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTextsWithCenter((int) liveRate, "小时",
                                String.valueOf(decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()).floatValue() / 3600)), "直播时长");
                        break;
                    case 1:
                        masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTextsWithCenter((int) vodRate, "小时",
                                String.valueOf(decimalFormat.format(Float.valueOf(report.getVod().getTotalduration()).floatValue() / 3600)), "视频时长");
                        break;
                    case 2:
                        answerButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        answerLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTextsWithCenter((int) answerRate, "道", report.getAnswer().getAnswertimes(), "总刷题数");
                        break;
                    case 3:
                        accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTexts(Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(Double.parseDouble(report.getAccuracy().getAccuracy())))), "%", "总正确率");
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(titleName);
        circleProgressView = (CircleProgressStudentAnalysisView) findViewById(R.id.performance_circle_progress_view);
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);
        refreshTv = (TextView) findViewById(R.id.no_network_refresh);
        // Retrying only sends the request again; the error view is hidden only when onSuccess2
        // runs.
        refreshTv.setOnClickListener(v -> requestAnalysis());
        statsLayout = (LinearLayout) findViewById(R.id.performance_layout_stats);
        masterLayout = (LinearLayout) findViewById(R.id.performance_layout_master);
        answerLayout = (LinearLayout) findViewById(R.id.performance_layout_answer);
        accuracyLayout = (LinearLayout) findViewById(R.id.performance_layout_accuracy);
        statsButton = (Button) findViewById(R.id.performance_button_stats);
        masterButton = (Button) findViewById(R.id.performance_button_master);
        answerButton = (Button) findViewById(R.id.performance_button_answer);
        accuracyButton = (Button) findViewById(R.id.performance_button_accuracy);
        statsLine = findViewById(R.id.performance_line_stats);
        masterLine = findViewById(R.id.performance_line_master);
        answerLine = findViewById(R.id.performance_line_answer);
        accuracyLine = findViewById(R.id.performance_line_accuracy);
        viewPager = (ViewPager) findViewById(R.id.performance_viewpager);

        // 分类为 1246 或 1244 时隐藏直播项，其他分类显示。
        if ("1246".equals(categoryId) || "1244".equals(categoryId)) {
            statsLayout.setVisibility(View.GONE);
            // Within those categories, a title of "正确率" also hides the video and answer tabs,
            // leaving only accuracy. uiHandler2 applies the same rule again after loading.
            if ("正确率".equals(titleName)) {
                masterLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
            } else {
                masterLayout.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            statsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the report's numeric strings into the rate fields used by both tab switches.
     * Durations use Integer.valueOf, so a decimal string throws. For example, totalduration "1800"
     * with timelength "3600" gives 0.5 h over 1 h, a vodRate of 50. A zero length gives Infinity
     * or NaN in float arithmetic, which the later (int) casts turn into Integer.MAX_VALUE or 0.
     */
    public void computeRates(Report report) {
        vodHours = Integer.valueOf(report.getVod().getTotalduration()).intValue() / 3600f;
        vodLengthHours = Float.valueOf(report.getVod().getTimelength()).floatValue() / 3600;
        vodRate = (vodHours / vodLengthHours) * 100;

        liveHours = Integer.valueOf(report.getLive().getTotalduration()).intValue() / 3600f;
        liveLengthHours = Float.valueOf(report.getLive().getTimelength()).floatValue() / 3600;
        liveRate = (liveHours / liveLengthHours) * 100;

        // For example, 30 answered out of a total of 120 gives an answerRate of 25.
        answerTimes = Float.valueOf(report.getAnswer().getAnswertimes()).floatValue();
        answerTotal = Float.valueOf(report.getAnswer().getTotal()).floatValue();
        answerRate = (answerTimes / answerTotal) * 100;
    }

    @Override
    protected void onError2(final int flag) {
        super.onError2(flag);
        // Any failed request shows the error view with its refresh action.
        setNetworkLayoutVisible(false);
    }

    @Override
    protected void onSuccess2(String result, int flag) throws Exception {
        super.onSuccess2(result, flag);
        switch (flag) {
            case 0:
                // Hides the error view left over from an earlier failed attempt before the new
                // data is shown.
                setNetworkLayoutVisible(true);
                // Parsing into JSONObject first makes a reply that is not a JSON object fail with
                // JSONException, which onSuccess2 passes up to its caller.
                JSONObject json = new JSONObject(result);
                report = new Gson().fromJson(json.toString(), Report.class);
                computeRates(report);
                // Rendering is handed to uiHandler2, so fragment creation and view updates happen
                // in handleMessage and not here.
                uiHandler2.sendEmptyMessage(0);
                break;
        }

    }

    /**
     * Builds one fragment for the 1246 and 1244 categories and four in tab order otherwise. The
     * last constructor argument (1, 1, 100 or 10) is passed as given for each series.
     */
    private void createFragments() {
        fragments = new ArrayList<>();
        if (report != null) {
            // 分类为 1246 或 1244 时只显示正确率一项。
            if ("1246".equals(categoryId) || "1244".equals(categoryId)) {
                // reverseArray flips the report's own array in place, so building fragments twice
                // from one report would restore the original order.
                HistoGramFragment histoGramFragment = new HistoGramFragment(PerformanceReportAct.this, report.getAccuracy().getPtArray(), reverseArray(report.getAccuracy().getArruracyArray()), 10);
                fragments.add(histoGramFragment);
            } else {
                HistoGramFragment histoGramFragment = new HistoGramFragment(PerformanceReportAct.this, report.getLive().getPtArray(), reverseArray(report.getLive().getScoreArray()), 1);
                fragments.add(histoGramFragment);

                histoGramFragment = new HistoGramFragment(PerformanceReportAct.this, report.getVod().getPtArray(), reverseArray(report.getVod().getScoreArray()), 1);
                fragments.add(histoGramFragment);

                histoGramFragment = new HistoGramFragment(PerformanceReportAct.this, report.getAnswer().getPtArray(), reverseArray(report.getAnswer().getTimesArray()), 100);
                fragments.add(histoGramFragment);

                histoGramFragment = new HistoGramFragment(PerformanceReportAct.this, report.getAccuracy().getPtArray(), reverseArray(report.getAccuracy().getArruracyArray()), 10);
                fragments.add(histoGramFragment);
            }

        } else {
            // Without a report the screen cannot be drawn, so the dialog's button closes the
            // activity.
            showConfirmDialog("数据错误", (dialog, which) -> PerformanceReportAct.this.finish());
        }
    }

    /**
     * Swaps elements from both ends towards the middle and returns the same array object. [1,2,3]
     * becomes [3,2,1] with the middle element left in place; an empty or one-element array is
     * returned unchanged.
     */
    public float[] reverseArray(float[] array) {
        int i, k;
        float temp;
        int len = array.length;
        for (i = 0, k = len - 1; i < k; i++, k--) {
            temp = array[k];
            array[k] = array[i];
            array[i] = temp;
        }

        return array;
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 数据请求成功
                case 0:
                    // UI处理
                    createFragments();
                    // Attached only now, after createFragments, so the adapter never reports pages
                    // before the list exists.
                    viewPager.setAdapter(pagerAdapter);
                    resetTabColors();

                    // 分类为 1246 或 1244 时隐藏直播项并默认选中视频项，其他分类默认选中直播项。
                    if ("1246".equals(categoryId) || "1244".equals(categoryId)) {
                        statsLayout.setVisibility(View.GONE);
                        masterButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        masterLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTextsWithCenter((int) vodRate, "小时",
                                String.valueOf(decimalFormat.format(Float.valueOf(report.getVod().getTotalduration()).floatValue() / 3600)), "视频时长");
                    } else {
                        statsLayout.setVisibility(View.VISIBLE);
                        statsButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        statsLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTextsWithCenter((int) liveRate, "小时",
                                String.valueOf(decimalFormat.format(Float.valueOf(report.getLive().getTotalduration()).floatValue() / 3600)), "直播时长");
                    }

                    // 标题为正确率且分类为 1246 或 1244 时只显示正确率项。
                    if ("正确率".equals(titleName) && ("1246".equals(categoryId) || "1244".equals(categoryId))) {
                        // Runs after the block above, so in the accuracy-only case the circle view
                        // is redrawn with accuracy, replacing the video values just set.
                        masterLayout.setVisibility(View.GONE);
                        answerLayout.setVisibility(View.GONE);
                        accuracyButton.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        accuracyLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        circleProgressView.setProgressTexts(Integer.parseInt(DateStringUtils.formatWhole(Double.valueOf(Double.parseDouble(report.getAccuracy().getAccuracy())))), "%", "总正确率");
                    } else {
                        // Mirrors initViews, making the two middle tabs visible whenever the
                        // accuracy-only condition does not hold.
                        masterLayout.setVisibility(View.VISIBLE);
                        answerLayout.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    };
}
