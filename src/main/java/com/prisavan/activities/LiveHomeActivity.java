/*
 * Shows a course's live lessons and its lecturer profile on two tabs, with a countdown or "live
 * now" banner for the next lesson. onCreate reads the launch intent, binds views and posts the
 * lesson-list request. onJsonSuccess parses the reply into vipList and teacher, then sends handler
 * messages 100 and 4872 so that onHandlerMessage applies the cover, fills the list and calls
 * updateLiveStatus. That method picks the current lesson into currentLive, which the live button
 * opens. The days/hours/minutes/seconds fields are shared by startCountdown, tickCountdown and the
 * repeating countdownTask.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveList;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.LiveListAdapter2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request code 4872 links requestLiveList, onJsonSuccess and the handler's render branch.
 */
public class LiveHomeActivity extends BaseActivity implements View.OnClickListener {

    private NetworkImageView coverImage;
    /**
     * Set only from the launch intent; when empty, no liveid is sent with the request.
     */
    private String liveId;
    private View liveRelativeLayout;
    private Button liveButton;
    private TabLayout tabLayout;
    /**
     * 正式课列表
     */
    private LinearLayout liveLessonDisplay, noneLayout;
    private ListView liveListView;
    private ScrollView teacherScroll;
    private LiveListAdapter2 lessonAdapter;
    private LiveList.Teacher teacher;
    private TextView tipsText;
    private String categoryId;
    private String courseId;
    private String coverUrl;
    private String liveState;
    private String termId;
    /**
     * Becomes true once updateLiveStatus meets a lesson in the "live now" state; nothing in this
     * class sets it back to false.
     */
    private boolean isLiving = false;

    /**
     * Page 1 makes onJsonSuccess clear vipList before appending, and requestLiveList turns 0 into
     * 1.
     */
    private int pageIndex = 1;
    /**
     * Holds every lesson parsed from replies; the first tab shows the list panel only while it is
     * non-empty.
     */
    private List<LiveList.Vip_list> vipList = new ArrayList<LiveList.Vip_list>();
    /**
     * The lesson the live button opens, chosen by updateLiveStatus.
     */
    private LiveList.Vip_list currentLive = null;

    private LinearLayout countdownLayout, onlivingLayout;
    private TextView dayText, hourText, minuteText, secondText;
    /**
     * Remaining countdown parts; tickCountdown steps them down in place, borrowing from the larger
     * unit.
     */
    private long days, hours, minutes, seconds;
    /**
     * True when the intent carries a non-empty termid; it lets the intent's liveState be used as
     * the State parameter.
     */
    private boolean hasTermId = false;
    private boolean isVideoLearning=false; //判断是不是录播，Intent传过来的
    /**
     * Scans the adapter in order and stops at the first lesson that is "live now", "waiting" or
     * "starting soon". A live lesson shows the on-air layout. An upcoming one starts a countdown
     * from now until its start time. Neither case hides all three banners. ParseException comes
     * from parsing the dates.
     */
    private void updateLiveStatus() throws ParseException {
        int currentPosition = -1;
        for (int i = 0; i < lessonAdapter.getCount(); i++) {
            LiveList.Vip_list item = lessonAdapter.getItem(i);
            if ("直播中".equals(item.getState())) {//已经开课
                currentPosition = i;
                isLiving = true;
                break;
            } else if ("待开始".equals(item.getState()) || "即将开始".equals(item.getState())) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition != -1) {
            if (isLiving) {//已经开课
                currentLive = lessonAdapter.getItem(currentPosition);
                onlivingLayout.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
            } else {
                LiveList.Vip_list vip_list = lessonAdapter.getItem(currentPosition);
                String currentDateTime = DateStringUtils.currentDateTime();
                long millisBetween = DateStringUtils.getMillisBetween(currentDateTime, vip_list.getStartTime());
                startCountdown(millisBetween);
                currentLive = lessonAdapter.getItem(currentPosition);
                countdownLayout.setVisibility(View.VISIBLE);
                liveRelativeLayout.setVisibility(View.VISIBLE);
                onlivingLayout.setVisibility(View.GONE);
            }
        } else {//没有直播中或待开始的课时
            countdownLayout.setVisibility(View.GONE);
            onlivingLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // If dark status-bar mode cannot be set, the bar gets a translucent black colour instead:
        // ARGB alpha 0x55, RGB zero.
        if (!LoginUtils.setStatusBarDarkMode(this, true)) {
            LoginUtils.setStatusBarColor(LiveHomeActivity.this, 0x55000000);
        }

    }

    public void requestLiveList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());

        // Only an exact empty string falls back to the app's home category; a null categoryId is
        // passed as it is. The course id follows the same rule.
        String tempCategoryId = TextUtils.equals(categoryId, "") ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId;
        params.put("categoryid", tempCategoryId);
        String tempCourseId = TextUtils.equals(courseId, "") ? App.getInstance().firstCourse.getId() : courseId;
        params.put("courseid", tempCourseId);

        // The State parameter depends on the intent: recorded learning sends "4"; with a termid it
        // sends liveState, or "1" when that is empty; otherwise it sends "1".
        if(isVideoLearning){//如果是录播，则不传State=1，而是传State=4
            params.put("State", "4");
        }else{
            if (hasTermId) {//有termId时传入Intent里的state
                String tempState = (liveState != null && !"".equals(liveState)) ? liveState : String.valueOf(1);
                params.put("State", tempState);
            } else {
                String state = "1";
                params.put("State", state);
            }
        }


        if(!TextUtils.isEmpty(liveId)){
            params.put("liveid", liveId);
        }
        if(!TextUtils.isEmpty(termId)){
            params.put("termId", termId);
        }

        if (pageIndex == 0) {
            pageIndex = 1;
        }

        params.put("pageindex", String.valueOf(pageIndex));
        // Asks for up to 1000 lessons in one page.
        params.put("pagesize", String.valueOf(1000));

        requestApiFull(App.apiHost + "/live/getlivelist",
                "【直播】获取直播正式课列表", params, 4872, true, true);
    }

    public void initViews() {

        (findViewById(R.id.act_live_consult)).setOnClickListener(this);

        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        dayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        hourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        minuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        secondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);
        onlivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        coverImage = (NetworkImageView) findViewById(R.id.live_image);
        liveRelativeLayout = findViewById(R.id.live_relativelayout);
        liveButton = (Button) findViewById(R.id.live_imageview);
        liveButton.setOnClickListener(this);

        liveLessonDisplay = (LinearLayout) findViewById(R.id.act_live_home_live_lesson_display_fromfindfragment);
        noneLayout = (LinearLayout) findViewById(R.id.act_live_home_none_fromfindfragment);
        teacherScroll = (ScrollView) findViewById(R.id.act_live_home_teacher_display);
        tabLayout = (TabLayout) findViewById(R.id.act_live_home_tablayout);
        tipsText = (TextView) findViewById(R.id.tips_text);

        // Tab 0 shows the lesson list, or the empty panel when vipList is empty. Any other tab
        // shows the teacher panel. Each tab also sets the empty-state tip text.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (vipList.size() > 0) {
                        showPanel(101);
                    } else {
                        showPanel(100);
                    }
                    tipsText.setText("暂无直播课程");
                } else {
                    showPanel(102);
                    tipsText.setText("暂无老师简介");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // 在代码中设置分割线
        LinearLayout childAt = (LinearLayout) tabLayout.getChildAt(0);
        childAt.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE); // 设置显示分割线
        childAt.setDividerDrawable(getResources().
                getDrawable(R.drawable.tablayout_divider_vertical));// 设置分割线图片来源

        // 10 dp is converted to pixels for this screen's density.
        childAt.setDividerPadding(DisplayUtils.dpToPx(this, 10f));// 设置分割线的内边距为10

        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        dayText = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        hourText = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        minuteText = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        secondText = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);
        onlivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        liveButton = (Button) findViewById(R.id.live_imageview);

        // The adapter starts empty; the 4872 handler branch fills it after the reply arrives.
        vipList = new ArrayList<>();
        lessonAdapter = new LiveListAdapter2(activityContext);
        liveListView = (ListView) findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        liveListView.setAdapter(lessonAdapter);
        liveListView.setOnItemClickListener(new TeacherItemClickListener());
    }

    @Override
    protected void onError2(int requestCode) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the lesson held in currentLive, using its channel number, type, course id and
            // name.
            case R.id.live_imageview:
                new CourseOpener((BaseActivity) activityContext, currentLive.getChannelNumber(), currentLive.getType(),
                        currentLive.getCourseId(), currentLive.getCourseName()
                ).open();
                break;
            case R.id.act_live_consult:
                new CallDialogHelper().showCallDialog(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must be read before the request is built, because requestLiveList uses the
        // ids, state and flags that readIntent sets.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there looks up
        // views from it.
        setContentView(R.layout.activity_live_home);
        readIntent(getIntent());
        initViews();
        requestLiveList();
    }
    /**
     * Pads to two digits for the clock fields: 5 gives "05" and 12 gives "12".
     */
    private String twoDigits(long n) {
        return (n > 9) ? ("" + n) : ("0" + n);
    }

    /**
     * Splits the gap into whole units, then posts the first tick one second later. For example,
     * 90061000 ms gives days 1 (86400000 ms). Hours are (90061 − 86400) / 3600 = 1, minutes are
     * (90061 − 86400 − 3600) / 60 = 1, and seconds are 61 − 60 = 1, showing 1 01:01:01.
     */
    private void startCountdown(long millisBetween) {

        days = millisBetween / (1000 * 60 * 60 * 24);
        hours = (millisBetween / 1000 - days * (60 * 60 * 24)) / 3600;
        minutes = (millisBetween / 1000 - days * (60 * 60 * 24) - hours * 3600) / 60;
        seconds = (millisBetween / 1000 - days * (60 * 60 * 24) - hours * (60 * 60) - minutes * 60);
        updateCountdown(days, hours, minutes, seconds);

        uiHandler.postDelayed(countdownTask, 1000);

    }

    /**
     * Each run steps the shared fields down one second, redraws them and posts itself again one
     * second later.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            tickCountdown();
            updateCountdown(days, hours, minutes, seconds);
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * When all four parts add up to zero or less, it removes pending countdown posts. It then
     * swaps the countdown for the on-air layout and refreshes the list so the rows can redraw.
     * Otherwise it writes days unpadded and the rest as two digits.
     */
    private void updateCountdown(long dd, long hh, long mm, long ss) {
        if ((dd + hh + mm + ss) <= 0) {
            uiHandler.removeCallbacks(countdownTask);
            countdownLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);
            onlivingLayout.setVisibility(View.VISIBLE);
            lessonAdapter.notifyDataSetChanged();
        } else {
            dayText.setText(String.valueOf(dd));
            hourText.setText(twoDigits(hh));
            minuteText.setText(twoDigits(mm));
            secondText.setText(twoDigits(ss));
        }
    }

    /**
     * Borrows down the chain. For example, 1 day 00:00:00 becomes 0 days 23:59:59. When days would
     * go below zero, every field is set to 0, so updateCountdown sees a zero total.
     */
    private void tickCountdown() {
        seconds -= 1;
        if (seconds < 0) {
            minutes -= 1;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours -= 1;
                if (hours < 0) {
                    hours = 23;
                    days -= 1;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    /**
     * 100 shows the empty panel and 101 shows the lesson list. 102 shows the teacher panel, or the
     * empty panel when teacher is null or has no icon, name or introduction. Any other value
     * changes nothing.
     */
    private void showPanel(int show) {
        if (show == 102) {
            liveLessonDisplay.setVisibility(View.GONE);
            if (teacher == null || (TextUtils.isEmpty(teacher.getIcon()) && TextUtils.isEmpty(teacher.getJieshao()) && TextUtils.isEmpty(teacher.getTruename()))) {
                noneLayout.setVisibility(View.VISIBLE);
                teacherScroll.setVisibility(View.GONE);
            } else {
                teacherScroll.setVisibility(View.VISIBLE);
                noneLayout.setVisibility(View.GONE);
            }
        } else if (show == 100) {
            liveLessonDisplay.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
            teacherScroll.setVisibility(View.GONE);
        } else if (show == 101) {
            liveLessonDisplay.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            teacherScroll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int dlgId) {
        super.onJsonSuccess(response, dlgId);
        // Only replies to the lesson-list request, with errcode 0, are handled here.
        if (dlgId == 4872) {
            if (response.optInt("errcode") == 0) {
                teacher = new Gson().fromJson(response.optString("teacher"), LiveList.Teacher.class);
                // Drops any countdown tick still pending from an earlier reply before new data is
                // processed.
                uiHandler.removeCallbacks(countdownTask);
                // An empty cover in the reply keeps the cover from the intent; message 100 then
                // applies whichever is set.
                if (!"".equals(response.optString("cover"))) {
                    coverUrl = response.optString("cover");
                }
                uiHandler.obtainMessage(100).sendToTarget();

                response.optInt("pageCount");

                JSONArray list = response.optJSONArray("vip_list");
                if (list != null && list.length() > 0) {
                    list.length();
                    // Page 1 replaces the list, and later pages would be appended; an empty or
                    // missing vip_list clears it.
                    if (1 == pageIndex) {
                        vipList.clear();
                    }
                    vipList.addAll(new Gson().fromJson(response.optString("vip_list"), new TypeToken<List<LiveList.Vip_list>>() {
                    }.getType()));
                    // If the teacher object lacks any of icon, introduction or name, all three are
                    // overwritten from the first lesson's teacher fields.
                    if (TextUtils.isEmpty(teacher.getJieshao()) || TextUtils.isEmpty(teacher.getTruename()) || TextUtils.isEmpty(teacher.getIcon())) {
                        teacher.setIcon(vipList.get(0).getTeachericon());
                        teacher.setJieshao(vipList.get(0).getTeacherdetail());
                        teacher.setTruename(vipList.get(0).getTeacher());
                    }
                } else {
                    vipList.clear();
                }

                // Hands rendering to onHandlerMessage, which fills the list and the teacher panel.
                uiHandler.obtainMessage(4872).sendToTarget();
            }
        }
    }

    /**
     * 此方法负责初始化主讲老师的数据
     */
    private void setTeacherInfo(String teacherpic, String teachername, String teacherdetail) {

        // A null argument leaves that view's earlier content in place, so a partial update keeps
        // the old values.
        if (teacherpic!=null) {
            ((CircleNetworkImage) findViewById(R.id.act_live_home_teacher_icon)).setImageUrl(teacherpic,
                    App.imageLoader);
        }

        if (teachername!=null) {
            ((TextView) findViewById(R.id.act_live_home_teacher_name)).setText(teachername);
        }

        // Adds a line break after each Chinese full stop, so each sentence of the introduction
        // starts on its own line.
        if (teacherdetail!=null) {
            ((TextView) findViewById(R.id.act_live_home_teacher_introduce)).
                    setText(teacherdetail.replaceAll("。", "。\n"));
        }

    }

    private void readIntent(Intent intent) {

        liveId = intent.getStringExtra("liveid");
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        liveState = intent.getStringExtra("liveState");
        coverUrl = intent.getStringExtra("cover");
        termId = intent.getStringExtra("termid");
        isVideoLearning= intent.getBooleanExtra("isVideoLearning",false);

        // An empty termid counts the same as a missing one.
        if (termId != null && !termId.isEmpty()) {
            hasTermId = true;
        } else {
            hasTermId = false;
        }

    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            // Fills the adapter before updateLiveStatus, because that method reads the lessons
            // back through the adapter. The teacher panel is refreshed even when the list is
            // empty.
            case 4872:
                if (vipList.size() > 0) {
                    lessonAdapter.setItems(vipList);
                    showPanel(101);
                    try {
                        updateLiveStatus();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    showPanel(100);
                }
                setTeacherInfo(
                        teacher.getIcon(),
                        teacher.getTruename(),
                        teacher.getJieshao());
                break;
            case 100:
                // The cover goes both to the header image and to the adapter for its rows, and
                // only when the URL is non-empty.
                if (!"".equals(coverUrl) && !TextUtils.isEmpty(coverUrl)) {
                    coverImage.setImageUrl(coverUrl, App.imageLoader);
                    lessonAdapter.setImageUrl(coverUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tapped row first shows that lesson's teacher in the teacher panel, then opens the lesson's
     * course with its channel number, type, id and name.
     */
    private class TeacherItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击时更新老师头像、名字、介绍
            setTeacherInfo(
                    lessonAdapter.getItem(position).getTeachericon(),
                    lessonAdapter.getItem(position).getTeacher(),
                    lessonAdapter.getItem(position).getTeacherdetail());
            new CourseOpener((BaseActivity) activityContext, lessonAdapter.getItem(position).getChannelNumber(), lessonAdapter.getItem(position).getType(), lessonAdapter.getItem(position).getCourseId(),
                    lessonAdapter.getItem(position).getCourseName()
            ).open();
        }
    }
}
