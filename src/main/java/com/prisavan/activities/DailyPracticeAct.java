/*
 * Drives a daily-practice screen where a week calendar strip and an optional month calendar popup
 * let the user pick a day, and the chosen day's paper summary and practice entry are shown below.
 * onCreate requests the date list; the 1032 response fills practiceList and studyStatusMap, and
 * handler message 1 marks the calendar dots and, on the first load only, requests today's detail.
 * Picking a date maps it to a paper id through practiceList and requests the 1033 detail, after
 * which message 2 redraws the summary from totalCount, studyCount and coursewareUrl. The practice
 * button fetches the full paper and opens the question screen with request code 3, and returning
 * from it reloads both the list and the detail.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.DailyPracticeList;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.luorenjie.calendarview.calendar.MonthCalendar;
import com.luorenjie.calendarview.calendar.WeekCalendar;

import calendarlistener.OnMonthDateClickListener;
import calendarlistener.OnMonthPageChangeListener;
import calendarlistener.OnWeekDateClickListener;
import calendarlistener.OnWeekPageChangeListener;

import calendarmodel.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyPracticeAct extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily on the first tap of the monthly header and then reused, so its month calendar
     * keeps its page between openings.
     */
    private CalendarPopup calendarPopup; //日历pop窗
    private WeekCalendar weekCalendar; //周日历
    /**
     * Assigned only when the popup binds its views, so it stays null until the popup is first
     * opened; every use outside the popup checks for null first.
     */
    private MonthCalendar monthCalendar; //月历

    private View titleBar;
    private LinearLayout monthlyPopupLayout;
    private View pdfLayout;
    private TextView pdfTextView;
    private View emptyLayout;
    private View practiceLayout;
    private ImageView topicImage;
    private TextView topicText;
    private TextView topicButton;

    /**
     * Cleared by the first message 1, so only the first date-list response selects today's paper;
     * later list responses only refresh the dots.
     */
    private boolean firstLoad = true;
    /**
     * Holds the start-date string last sent to the date-list request, already shifted one month
     * back by formatDate, and is resent when the question screen returns.
     */
    public String selectedDate;
    private String courseId;
    /**
     * Shared by the date pickers, the detail response and the paper request: a click sets it from
     * practiceList, and a 1033 response then overwrites it with the server's paperid.
     */
    private String paperId;
    private String coursewareUrl;
    /**
     * totalCount and studyCount come from the latest detail response and choose both the summary
     * layout and, in PaperResponseListener, whether the question screen opens in analysis mode.
     */
    private int totalCount;
    private int studyCount;
    private PaperResponseListener paperResponseListener;

    /**
     * Only ever appended to by 1032 responses and never cleared, so entries from earlier pages
     * stay and findPaperIdByDate can still match them.
     */
    public List<DailyPracticeList> practiceList = new ArrayList<>(); //练习列表
    public List<String> dateList = new ArrayList<>();
    /**
     * Maps each date string to its isStudy value and is handed as a whole to both calendars as
     * their dot data; a later response for the same date overwrites the earlier value.
     */
    private Map<String, Object> studyStatusMap = new HashMap<>();


    /**
     * handler处理
     */
    private Handler handler = new Handler() {
        // Both cases run after a response has been parsed, so views change only once the new
        // fields are in place.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //更新日历显示小红点,展示当天练习详情
                    weekCalendar.setMapPointList(studyStatusMap);
                    // The month calendar exists only after the popup has been opened once.
                    if (monthCalendar != null) {
                        monthCalendar.setMapPointList(studyStatusMap);
                    }
                    if (firstLoad) {
                        firstLoad = false;
                        // Today is formatted as yyyy-MM-dd so that CalendarDate.parse and its
                        // getDate string match the date keys stored in practiceList.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c = Calendar.getInstance();
                        Date date = c.getTime();
                        String dateString = simpleDateFormat.format(date);
                        CalendarDate calendarDate = CalendarDate.parse(dateString);
                        // If today has no entry this yields null and loadDayExamDetail returns
                        // without a request, leaving the summary as it was.
                        paperId = findPaperIdByDate(calendarDate);
                        loadDayExamDetail(paperId);
                        // Calendar.MONTH is zero-based, hence the +1 before the label text.
                        pdfTextView.setText(c.get(Calendar.MONTH) + 1 + "月" + c.get(Calendar.DAY_OF_MONTH) + "日每日一练资料");
                    }
                    break;
                case 2:
                    //更新今日数据显示
                    updateTodayView();
                    break;
            }
        }
    };

    /**
     * 获取所选日期的每日一练试卷
     */
    private void requestPaper() {
        // Sends the course and the currently selected paperId; the answer arrives in
        // PaperResponseListener rather than onJsonSuccess.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("courseid", courseId);
        map.put("paperid", paperId);
        // The same type code 133 is passed to the question screen as learnType.
        map.put("type", "133");
        // A new listener is built for each request; it reads totalCount, studyCount, paperId and
        // courseId when the response arrives, not when the request was sent.
        paperResponseListener = new PaperResponseListener();
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", map, paperResponseListener, null);
    }


    private void initViews() {

        titleBar = findViewById(R.id.title_bar);
        monthlyPopupLayout = findViewById(R.id.linear_monthly_popup); //月视图
        monthlyPopupLayout.setOnClickListener(this);
        weekCalendar = findViewById(R.id.weekCalendar);

        pdfLayout = findViewById(R.id.pdfView_layout); //pdf资料
        emptyLayout = findViewById(R.id.no_shuatilayout);
        practiceLayout = findViewById(R.id.shuati_layout);

        // Must run after weekCalendar is found above, because it registers listeners on it.
        initCalendarListeners();

        pdfTextView = findViewById(R.id.textview_today_pdf);
        topicImage = findViewById(R.id.imageview_today_topic);
        topicText = findViewById(R.id.textview_today_topic);
        topicButton = findViewById(R.id.button_today_topic);

        // The PDF label and the practice button share this activity's onClick, which switches on
        // the view id.
        pdfTextView.setOnClickListener(this);
        topicButton.setOnClickListener(this);
    }

    private void initCalendarListeners() {
        //周日历点击事件
        weekCalendar.setOnClickWeekCalendarListener(new OnWeekDateClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onDateClick(CalendarDate calendarDate) {
                // The clicked date's paper id is looked up locally in practiceList, so a date the
                // list has not loaded yet counts as unconfigured.
                paperId = findPaperIdByDate(calendarDate);
                if (!TextUtils.isEmpty(paperId)) {
                    loadDayExamDetail(paperId);
                    pdfTextView.setText(calendarDate.getMonth() + "月" + calendarDate.getDay() + "日每日一练资料");
                    // Keeps the popup's month calendar on the same day as the week strip when the
                    // popup has been created.
                    if (monthCalendar != null) {
                        monthCalendar.jumpDate(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay());
                    }
                } else {
                    // For a date without a paper, both calendars and the label jump back to today
                    // and today's detail is requested instead.
                    ToastUtils.makeText(activityContext, "练习正在配置中", 1000).show();
                    CalendarDate mCalendarDate = new CalendarDate();
                    if (monthCalendar != null) {
                        monthCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay(), true);
                    }
                    pdfTextView.setText(mCalendarDate.getMonth() + "月" + mCalendarDate.getDay() + "日每日一练资料");
                    weekCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay());
                    paperId = findPaperIdByDate(mCalendarDate);
                    loadDayExamDetail(paperId);
                }
            }
        });
        weekCalendar.setOnWeekCalendarPageChangeListener(new OnWeekPageChangeListener() {
            @Override
            public void onPageChange(CalendarDate calendarDate) {
                // Each week page change requests the date list from a start date one month before
                // the page's date, because formatDate shifts it back.
                Date date = new Date(calendarDate.getTimeInMillis());
                selectedDate = formatDate(date);
                loadDayExamList(selectedDate);
            }
        });
    }

    private void updateTodayView() {
        // With no questions the practice area is still shown, but the icon and count text are
        // hidden and only the button remains.
        if (totalCount == 0) {
            practiceLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            topicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
            topicText.setTextColor(getResources().getColor(R.color.g999999));
            topicImage.setVisibility(View.INVISIBLE);
            topicText.setVisibility(View.INVISIBLE);

            topicButton.setText("立即练习");
        } else {
            practiceLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            topicImage.setVisibility(View.VISIBLE);
            topicText.setVisibility(View.VISIBLE);

            // Three cases follow: none done, all done, or partly done; only the all-done case uses
            // the finish icon and the 查看习题 label.
            if (studyCount == 0) {
                topicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
                topicText.setTextColor(getResources().getColor(R.color.g999999));
                String topicString = "今日习题：共" + totalCount + "道/已完成" + studyCount + "道";
                SpannableString endString = new SpannableString(topicString);
                // The span starts after the prefix, so only the completed part is coloured; with
                // totalCount 5 the prefix 今日习题：共5道/ is 9 characters, so indices 9 to the end,
                // 已完成0道, get the theme colour.
                endString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_bar_title)), ("今日习题：共" + totalCount + "道/").length(), endString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                topicText.setText(endString);

                topicButton.setText("立即练习");
            } else if (studyCount == totalCount) {
                topicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_finish);
                topicText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                topicText.setText("今日习题已完成");

                topicButton.setText("查看习题");
            } else {
                topicImage.setBackgroundResource(R.mipmap.one_practice_a_day_topic_pre);
                topicText.setTextColor(getResources().getColor(R.color.g999999));
                String topicString = "今日习题：共" + totalCount + "道/已完成" + studyCount + "道";
                SpannableString endString = new SpannableString(topicString);
                // Same span arithmetic as above; with 5 total and 2 done the coloured part is
                // 已完成2道.
                endString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_bar_title)), ("今日习题：共" + totalCount + "道/").length(), endString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                topicText.setText(endString);

                topicButton.setText("继续练习");
            }
        }

        // The PDF entry is shown only when the latest detail carried a courseware URL; onClick
        // checks the same field again before opening it.
        if (TextUtils.isEmpty(coursewareUrl)) {
            pdfLayout.setVisibility(View.GONE);
        } else {
            pdfLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示日历pop窗
     */
    private void showCalendarPopup() {
        // On first use bindViews already hands the dots to the new month calendar; on reuse the
        // current map is pushed again so dots added since are shown.
        if (calendarPopup == null) {
            calendarPopup = new CalendarPopup(getApplicationContext());
        } else {
            monthCalendar.setMapPointList(studyStatusMap);
        }
        // Dropped below the title bar; the override below adjusts the height first on newer
        // platforms.
        calendarPopup.showAsDropDown(titleBar);
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 日历
     */
    public class CalendarPopup extends PopupWindow {
        private Context context;
        /**
         * Scratch value for the arrow buttons; each press re-reads the calendar's current page, so
         * swipes in between are respected.
         */
        private int pageIndex = 0;

        public CalendarPopup(final Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_a_calendar_pop_up, null, false);
            setContentView(contentView);
            this.context = context;
            // Full width and height with a translucent background, so the area under the calendar
            // covers the screen below the anchor.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
            setAnimationStyle(R.style.AnimTop);
            // Being focusable lets the popup take touches and the back key while it is shown.
            setFocusable(true);
            bindViews(contentView);
        }

        private void bindViews(View contentView) {
            final ImageView closeImage = contentView.findViewById(R.id.imageclose);
            final ImageView leftImage = contentView.findViewById(R.id.imageleft);
            final ImageView rightImage = contentView.findViewById(R.id.imageright);
            final TextView todayText = contentView.findViewById(R.id.textview_today);
            final TextView monthText = contentView.findViewById(R.id.textview_month);
            // Stores the month calendar in the outer activity's field, which is what makes the
            // week strip and handler able to reach it.
            monthCalendar = contentView.findViewById(R.id.monthCalendar);
            monthCalendar.setMapPointList(studyStatusMap);

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            todayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new CalendarDate is taken here as today's date, matching how the
                    // activity's other today jumps use it.
                    CalendarDate mCalendarDate = new CalendarDate();
                    // Both calendars and the label are moved to today and today's detail is
                    // requested before the popup closes.
                    monthCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay(), true);
                    pdfTextView.setText(mCalendarDate.getMonth() + "月" + mCalendarDate.getDay() + "日每日一练资料");
                    weekCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay());
                    paperId = findPaperIdByDate(mCalendarDate);
                    loadDayExamDetail(paperId);
                    dismiss();
                }
            });

            monthCalendar.setOnClickMonthCalendarListener(new OnMonthDateClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onDateClick(CalendarDate calendarDate) {
                    // Mirrors the week strip's click handling, but always closes the popup
                    // afterwards, whether or not the date had a paper.
                    paperId = findPaperIdByDate(calendarDate);
                    if (!TextUtils.isEmpty(paperId)) {
                        weekCalendar.jumpDate(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay());
                        pdfTextView.setText(calendarDate.getMonth() + "月" + calendarDate.getDay() + "日每日一练资料");
                        loadDayExamDetail(paperId);
                    } else {
                        ToastUtils.makeText(context, "练习正在配置中", 1000).show();
                        CalendarDate mCalendarDate = new CalendarDate();
                        monthCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay(), true);
                        pdfTextView.setText(mCalendarDate.getMonth() + "月" + mCalendarDate.getDay() + "日每日一练资料");
                        weekCalendar.jumpDate(mCalendarDate.getYear(), mCalendarDate.getMonth(), mCalendarDate.getDay());
                        paperId = findPaperIdByDate(mCalendarDate);
                        loadDayExamDetail(paperId);
                    }
                    dismiss();
                }
            });
            monthCalendar.setOnMonthCalendarPageChangeListener(new OnMonthPageChangeListener() {
                @Override
                public void onPageChange(CalendarDate calendarDate) {
                    // The header updates for every page, even for months whose data is not
                    // requested.
                    monthText.setText(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");
                    // 当前月份之后的月份不加载数据
                    Calendar calendar = Calendar.getInstance();
                    int curYear = calendar.get(Calendar.YEAR);
                    int curMonth = calendar.get(Calendar.MONTH) + 1;
                    // Data is requested only for months not after the current one: with the
                    // current month 6, a page in month 7 of the same year returns early, while
                    // month 5 or any earlier year requests the list.
                    if (calendarDate.getYear() <= curYear) {
                        if (calendarDate.getYear() == curYear) {
                            if (calendarDate.getMonth() > curMonth) {
                                return;
                            } else {
                                // The request's start date is the page date shifted one month back
                                // by formatDate, and it also becomes selectedDate.
                                Date date = new Date(calendarDate.getTimeInMillis());
                                selectedDate = formatDate(date);
                                loadDayExamList(selectedDate);
                            }
                        } else {
                            Date date = new Date(calendarDate.getTimeInMillis());
                            selectedDate = formatDate(date);
                            loadDayExamList(selectedDate);
                        }
                    }
                }
            });

            // Paging moves one step from the calendar's current page index in either direction.
            leftImage.setOnClickListener(v -> {
                pageIndex = monthCalendar.getCurrentItem();   /*getCurrentItem():获取当前页面的编号*/
                pageIndex--;
                monthCalendar.setCurrentItem(pageIndex);
            });
            rightImage.setOnClickListener(v -> {
                pageIndex = monthCalendar.getCurrentItem();
                pageIndex++;
                monthCalendar.setCurrentItem(pageIndex);
            });
        }

        @Override
        public void showAsDropDown(View anchor) {
            //  兼容7.0
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getWindowVisibleDisplayFrame(rect);
                // The cast requires the anchor to live in an Activity; the title bar passed in by
                // showCalendarPopup does.
                Activity activity = (Activity) anchor.getContext();
                Rect decorRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
                setHeight(decorRect.height() - rect.bottom);
            }
            super.showAsDropDown(anchor);
        }

    }

    /**
     * 登录提示dialog
     */
    public void showLoginDialog() {
        // The dialog cannot be cancelled by back or outside touch, so the user must choose login
        // or close.
        final Dialog dialog = new Dialog(DailyPracticeAct.this.activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View reCheusLoginView = LayoutInflater.from(DailyPracticeAct.this.activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is sized to the display's full width and height so the layout's own
        // background fills the screen.
        Display display = getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
        lp = dialogWindow.getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        reCheusLoginView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login button opens the login-mode chooser and leaves this activity on the
                // back stack.
                Intent intent = new Intent(activityContext, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        reCheusLoginView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also finishes this activity, since the screen needs a
                // logged-in account.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(reCheusLoginView);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one used when opening the question screen; on return both the date
        // list dots and the current day's counts are requested again.
        if (requestCode == 3) {
            loadDayExamList(selectedDate);
            loadDayExamDetail(paperId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_monthly_popup: //月历popup窗
                showCalendarPopup();
                break;
            case R.id.textview_today_pdf: //查看pdf资料
                // Without a courseware URL only a toast is shown and no screen opens.
                if (TextUtils.isEmpty(coursewareUrl)) {
                    ToastUtils.makeText(activityContext, "暂无资料", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, DailyPracticePDFActivity.class);
                intent.putExtra("title", "每日一练PDF资料");
                intent.putExtra("paperid", paperId);
                intent.putExtra("kejianurl", coursewareUrl);
                startActivity(intent);
                break;
            case R.id.button_today_topic: //开始练习
                // The question screen opens only once the paper request succeeds and contains at
                // least one question.
                requestPaper();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_practic);
        // The first start date is one month before now, via formatDate.
        selectedDate = formatDate(new Date(System.currentTimeMillis()));
        initViews(); //初始化组件
        // courseId must be read before the first loadDayExamList, which sends it as courseid.
        courseId = getIntent().getStringExtra("courseId");
        loadDayExamList(selectedDate);
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int errCode) {
        super.onJsonSuccess(response, errCode);
        // The request code passed to requestApiWithCode comes back as errCode here and picks which
        // response is parsed.
        switch (errCode) {
            case 1032://【班级】每日一练日期列表
                // A missing or empty list adds nothing, but message 1 is still sent, so the
                // calendars are refreshed and firstLoad is still consumed.
                if (response.has("list")) {
                    JSONArray practiceArray = response.optJSONArray("list");
                    if (practiceArray != null && practiceArray.length() > 0) {
                        for (int i = 0; i < practiceArray.length(); i++) {
                            JSONObject item = practiceArray.optJSONObject(i);
                            DailyPracticeList mPractice = new DailyPracticeList();
                            mPractice.setDate(item.optString("date"));
                            mPractice.setIsStudy(item.optInt("isStudy"));
                            mPractice.setPaperid(item.optString("paperid"));
                            practiceList.add(mPractice);
                            dateList.add(item.optString("date"));
                            // The same date from repeated responses is appended again to the
                            // lists, while the map keeps one value per date.
                            studyStatusMap.put(item.optString("date"), item.optInt("isStudy"));
                        }
                    }
                }
                handler.sendEmptyMessage(1);
                break;
            case 1033://【班级】每日一练详情
                try {
                    // The dayexam value is read as a string and parsed again; if it is missing or
                    // not an object, the exception is caught and the counts, URL and paperId keep
                    // their previous values.
                    JSONObject dayExamObject = new JSONObject(response.optString("dayexam").toString());
                    totalCount = dayExamObject.optInt("totalnumber");
                    studyCount = dayExamObject.optInt("studynumber");
                    dayExamObject.optString("date");
                    coursewareUrl = dayExamObject.optString("kejianurl");
                    paperId = dayExamObject.optString("paperid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even after a parse failure, so the summary is redrawn from whatever the
                // fields hold.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    /**
     * 根据起始日期获取每日一练日期列表数据
     *
     * @param date 起始日期
     */
    public void loadDayExamList(String date) {
        // Keyed by the start date; the response fills the lists through onJsonSuccess code 1032.
        Map<String, String> params = new HashMap<>(16);
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("courseid", courseId);
        params.put("startdate", date);
        requestApiWithCode(App.apiHost + "/userInfo/getDayExamDateList", "【班级】每日一练日期列表", params, 1032);
    }

    /**
     * 根据试卷id获取单日每日一练详情
     */
    public void loadDayExamDetail(String paperId) {
        // A null or empty id sends nothing, which is how days without a paper are skipped.
        if (paperId == null || TextUtils.isEmpty(paperId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("paperid", paperId);
        requestApiWithCode(App.apiHost + "/userInfo/getDayExamDetail", "【班级】每日一练详情", params, 1033);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }


    /**
     * 根据日期获取试卷id
     *
     * @param calendarDate
     * @return
     */
    private String findPaperIdByDate(CalendarDate calendarDate) {
        String paperId = null;
        // Returns the first matching entry's paper id, or null when nothing matches; entries with
        // an empty date are skipped, and the comparison uses the CalendarDate's getDate string
        // form.
        for (int i = 0; i < practiceList.size(); i++) {
            if (!TextUtils.isEmpty(practiceList.get(i).getDate()) && TextUtils.equals(practiceList.get(i).getDate(), calendarDate.getDate().toString())) {
                paperId = practiceList.get(i).getPaperid();
                break;
            }
        }
        return paperId;
    }


    /**
     * 将日期往前推一个月后格式化
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        // Subtracts one calendar month before formatting; when the earlier month is shorter,
        // Calendar clamps the day to that month's last day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());
    }

    /**
     * Request listener for requesting papers：获取每日一练试卷
     */
    class PaperResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            JSONObject json = null;
            try {
                json = new JSONObject(response.toString());
                // errcode 0 means success; 10004, 10003 and 20004 each open their own dialog, and
                // any other code shows errmsg.
                int errCode = json.optInt("errcode");
                String msg = json.optString("errmsg");
                if (errCode == 0) {
                    // The parsed paper is stored on the App instance for the question screen to
                    // read.
                    App.getInstance().testPaper = TestPaperNew.parse(json);
                    if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) {
                        Intent it = new Intent();//根据做题情况进行相应跳转
                        // Analysis mode 1 is used only when every question is done and there is at
                        // least one; otherwise mode 3 is used, so zero of zero still opens in mode
                        // 3.
                        if (totalCount == studyCount && totalCount >= 1) {
                            it.putExtra("isAnalysisMode", "1");
                        } else {
                            it.putExtra("isAnalysisMode", "3");
                        }
                        it.putExtra("learnType", "133");
                        it.putExtra("typetitle", "每日一练");
                        it.putExtra("unitid", paperId);
                        it.putExtra("courseId", courseId);
                        it.setClass(activityContext, QuestionAct.class);
                        // Started for result with code 3 so onActivityResult reloads the list and
                        // detail on return.
                        DailyPracticeAct.this.startActivityForResult(it, 3);
                    }
                } else if (errCode == 10004) {
                    activityContext.getResources();
                    showDialogWithOptions("升级题库", msg, "升级题库",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int flag, View view) {
                                    // The upgrade option opens the services screen with the course
                                    // id and two fixed tags.
                                    startActivity(new Intent(activityContext, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                                }
                            },
                            "放弃", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int flag, View view) {
                                    dismissLoadingDialog();
                                }
                            }, true);
                } else if (errCode == 10003) {
                    getResources();
                    showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int flag, View view) {
                                    // The sign option opens the agreement screen for this course.
                                    activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class)
                                            .putExtra("courseId", courseId).putExtra("from", false));
                                }
                            },
                            "返 回", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int flag, View view) {
                                    dismissLoadingDialog();
                                }
                            }, true);
                } else if (errCode == 20004) {
                    // The session is treated as needing a fresh login, so the login dialog is
                    // shown.
                    DailyPracticeAct.this.showLoginDialog();
                } else {
                    showMessageDialog(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
