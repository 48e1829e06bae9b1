/*
 * Shows a timetable of live courses in two modes: a calendar with a day list, and an expandable
 * list grouped by month. Paging the calendar, tapping a day or confirming the date dialog calls
 * requestLiveList. requestLiveList stores the month of the date before it sends the request.
 * onJsonSuccess then merges that month's marked dates into the calendar indicators, only once per
 * month, and replaces the day list's backing data. Both updates reach the views through messages
 * posted to handler. viewMode decides which panel is visible, which tab is highlighted and whether
 * the one-second timer task rewrites the countdown hints of visible rows.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.Syllabus;
import com.prisavan.calendar.CalendarDay;
import com.prisavan.calendar.CalendarView;
import com.prisavan.fragments.TitleHomeFragment;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.utils.ShareHelper;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.OnCalendarItemClickListener;
import listener.OnCalendarPagerChangeListener;

/**
 * 直播课程表
 */
public class SyllabusActivity extends BaseActivity {
    private ListView listView;
    private ExpandableListView monthListView;
    private CalendarView calendarView;
    /**
     * Dates that get a marker on the calendar. They build up across every month loaded and are
     * never cleared. calendarView receives this same list instance, so appending here and then
     * sending message 1 is enough to show new markers.
     */
    private ArrayList<Calendar> indicatorDates = new ArrayList<Calendar>();
    /**
     * Months in "yyyy-MM" form whose dateList has already been merged into indicatorDates. It
     * keeps a second request for the same month from adding the same markers again.
     */
    private ArrayList<String> loadedMonths = new ArrayList<String>();
    private TitleHomeFragment titleFragment;
    private DayListAdapter dayAdapter;
    private MonthExpandableAdapter monthAdapter;
    /**
     * Backing list of dayAdapter. ArrayAdapter keeps the list it is given, so clearing and
     * refilling this list and then calling notifyDataSetChanged updates the day view.
     */
    private ArrayList<Syllabus> syllabusList = new ArrayList<Syllabus>();
    /**
     * 1 means day mode and 2 means month mode. refreshTimerTask reads it to decide whether to
     * touch rows, and updateTabColors reads it to pick the highlighted tab.
     */
    private int viewMode = 1;// 默认是天
    /**
     * Set by requestLiveList from the first seven characters of the date, so "yyyy-MM-dd" becomes
     * "yyyy-MM". onJsonSuccess reads it when a response arrives.
     */
    private String selectedMonth;
    private Dialog timeDialog;
    private ShareHelper shareHelper;
    private Syllabus selectedSyllabus;
    /**
     * MonthExpandableAdapter takes its group count from the size of this map. It then reaches each
     * group by looking up monthTitles.get(position) here, so every title must be a key and the two
     * collections must have the same size.
     */
    private Map<String, List<Syllabus>> monthGroups = new HashMap<String, List<Syllabus>>();
    private List<String> monthTitles = new ArrayList<String>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (calendarView != null) {
                        calendarView.setShowIndicator(indicatorDates);
                    }
                    break;
                case 2:
                    if (dayAdapter != null) {
                        dayAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };

    /**
     * Runs once a second through uiHandler while the activity lives. In day mode it rewrites the
     * countdown hint of each row on screen and leaves every other part of the row alone.
     */
    Runnable refreshTimerTask = new Runnable() {
        @Override
        public void run() {
            if (viewMode == 1) {
                int firstVisPos = listView.getFirstVisiblePosition();
                int lastVisPos = listView.getLastVisiblePosition();
                // The last visible position is negative when the list has no rows laid out, so the
                // loop is skipped.
                if (lastVisPos >= 0) {
                    for (int i = firstVisPos; i <= lastVisPos; i++) {
                        // Child views are indexed from the first visible row. With first visible
                        // position 5, adapter position 7 is child 2. The holder comes from the tag
                        // that getView sets.
                        View view = listView.getChildAt(i - firstVisPos);
                        if (view != null) {
                            dayAdapter.updateTimerHint(i, (DayListAdapter.ViewHolder) view.getTag());
                        }
                    }
                }
            }
            // Reschedules itself on every run, including month mode. It keeps going until
            // onDestroy clears uiHandler.
            uiHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_syllabus);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message on uiHandler, which ends the self-rescheduling
        // refreshTimerTask.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps the day and month tab ids to viewMode 1 or 2 and swaps which panel is visible. Any
     * other id keeps the current mode but still recolours the tabs.
     */
    private void switchMode(View v) {

        switch (v.getId()) {
            case R.id.tvbt_liveday:// 以天的模式显示
                viewMode = 1;
                findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_month).setVisibility(View.GONE);
                break;
            case R.id.tvbt_livemonth:// 以月的模式显示
                viewMode = 2;
                findViewById(R.id.linearly_month).setVisibility(View.VISIBLE);
                findViewById(R.id.linearly_day).setVisibility(View.GONE);
                break;
        }
        updateTabColors();

    }

    /** 查询直播列表 */
    private void requestLiveList(String date) {
        super.showLoading(false);
        HashMap<String, String> map = new HashMap<String, String>(16);
        map.put("uid", App.getUser(activityContext).getUid());
        map.put("sessionid", App.getUser(activityContext).getSessionid());
        // The category id of the home courses object is sent as a string.
        map.put("categoryid", App.getInstance().homeCourses.getCategoryId() + "");
        map.put("livedate", date);
        map.put("market", App.marketChannel);
        map.put("from","androidapp");
        // Requires a date of at least seven characters in "yyyy-MM-dd" form. formatDate and
        // formatCurrentTime("yyyy-MM-dd") both produce that form.
        selectedMonth = date.substring(0, 7);
        // The last argument, 0, is the tag that onJsonSuccess checks as what == 0.
        requestApi(App.apiBaseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", map, 0);
    }

    /**
     * Called only once, and the result is cached in timeDialog. The pickers start from the
     * calendar's initial date, and later openings keep whatever values the user last chose.
     */
    private Dialog createTimeDialog() {
        final Dialog dialog = new Dialog(SyllabusActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(SyllabusActivity.this).inflate(R.layout.dialog_syllabus_choose_time,
                null);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params;
        window.setGravity(Gravity.CENTER);
        // Android requires window features to be requested before content is set on the dialog, so
        // this comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setContentView(view);

        final TextView dateText = (TextView) view.findViewById(R.id.dialog_time);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);
        // Each picker has a fixed range: years 1990 to 2030, months 1 to 12, days 1 to 31. Days
        // are not limited by month, so the chosen combination is passed to
        // calendarView.jumpToDate.
        yearPicker.setMaxValue(2030);
        yearPicker.setMinValue(1990);
        yearPicker.setValue(calendarView.getDateInit().getDateArray()[0]);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(calendarView.getDateInit().getDateArray()[1]);
        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.picker_day);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(calendarView.getDateInit().getDateArray()[2]);
        // The preview label shows year, month and day. Each listener below rebuilds it with newVal
        // for the picker that changed and getValue for the other two.
        dateText.setText(yearPicker.getValue() + "年" + monthPicker.getValue() + "月" + dayPicker.getValue() + "日");
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dateText.setText(newVal + "年" + monthPicker.getValue() + "月" + dayPicker.getValue() + "日");
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dateText.setText(yearPicker.getValue() + "年" + newVal + "月" + dayPicker.getValue() + "日");
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dateText.setText(yearPicker.getValue() + "年" + monthPicker.getValue() + "月" + newVal + "日");
            }
        });
        TextView cancle = (TextView) view.findViewById(R.id.btn_cancel);
        TextView ok = (TextView) view.findViewById(R.id.btn_confirm);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentMode = viewMode;
                // The list is reloaded only when jumpToDate returns true. The dialog closes in
                // both cases.
                if (calendarView.jumpToDate(yearPicker.getValue(), monthPicker.getValue(),
                        dayPicker.getValue())) {
                    // getCurrentDate gives the calendar's date as an int array, and formatDate
                    // turns it into the "yyyy-MM-dd" string the request needs.
                    requestLiveList(formatDate(calendarView.getCurrentDate()));
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 初始化
     */
    private void initViews() {
        shareHelper = new ShareHelper(this);
        titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        titleFragment.setTitleVisibility(View.GONE);
        titleFragment.getTitleNoPaddingText().setVisibility(View.VISIBLE);
        titleFragment.getTitleNoPaddingText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog on the first tap of the title and reuses it afterwards.
                if (timeDialog == null)
                    timeDialog = createTimeDialog();
                timeDialog.show();
            }
        });
        // The share button is hidden when isFunctionEnabled(0) returns true and shown otherwise.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            titleFragment.getShareButton().setVisibility(View.GONE);
        } else {
            titleFragment.getShareButton().setVisibility(View.VISIBLE);
        }
        titleFragment.getShareButton().setImageResource(R.drawable.bkkt_syllabus_share_selector);
        titleFragment.getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root layout id is set again on every click, right before showShare.
                shareHelper.setRootLayoutId(R.id.syllabus_root_layout);
                shareHelper.showShare("http://www.exam-portal.example/live/getAllLivelistview", "学通直播课程表\n" + "学通网直播课程一览表，让精彩不错过", "学通网直播课程一览表，让精彩不错过");
            }
        });
        titleFragment.getShadowView().setVisibility(View.GONE);
        calendarView = (CalendarView) findViewById(R.id.act_syllabus_calendarview);
        // init must run before the calendar is given indicators and before getDateInit is read for
        // the title.
        calendarView.init();
        calendarView.setShowIndicator(indicatorDates);
        // The title shows the calendar's initial year and month as "Y年M月". The page-change
        // listener below replaces it on every page change.
        titleFragment.getTitleNoPaddingText().setText(
                calendarView.getDateInit().getDateArray()[0] + "年" + calendarView.getDateInit().getDateArray()[1] + "月");
        calendarView.setOnPagerChangeListener(new OnCalendarPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // A page change reloads data for the date the calendar reports and updates the
                // year-month title.
                requestLiveList(formatDate(date));
                titleFragment.getTitleNoPaddingText().setText(date[0] + "年" + date[1] + "月");
            }
        });
        calendarView.setOnItemClickListener(new OnCalendarItemClickListener() {
            @Override
            public void onItemClick(View view, CalendarDay item) {
                requestLiveList(formatDate(item.getDateArray()));
            }
        });

        listView = (ListView) findViewById(R.id.act_syllabus_listview);
        // The empty view is shown whenever syllabusList has no items, including after a response
        // without "vip_list".
        listView.setEmptyView(findViewById(R.id.act_syllabus_listview_empty));
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        dayAdapter = new DayListAdapter(activityContext, 0, syllabusList);
        listView.setAdapter(dayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedSyllabus = (Syllabus) adapterView.getItemAtPosition(position);
                // Opens the tapped course from its channel number, type, course id and name. The
                // month list does the same below.
                new CourseOpener((BaseActivity) activityContext, selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(), selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName()).open();
            }
        });

        // The first load asks for today's date in "yyyy-MM-dd" form.
        requestLiveList(DateStringUtils.formatCurrentTime("yyyy-MM-dd"));
        findViewById(R.id.tvbt_liveday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(v);
            }
        });
        findViewById(R.id.tvbt_livemonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(v);
                calendarView.getCurrentDate();
            }
        });

        // 初始化月课程列表
        monthListView = (ExpandableListView) findViewById(R.id.expandablelistview_month);
        monthAdapter = new MonthExpandableAdapter();
        monthListView.setAdapter(monthAdapter);
        // A null indicator removes the default expand arrow from the group rows.
        monthListView.setGroupIndicator(null);
        monthListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Reaches the child the same way the adapter does, from the title at the group
                // position to its list in monthGroups.
                selectedSyllabus = monthGroups.get(monthTitles.get(groupPosition)).get(childPosition);
                new CourseOpener((BaseActivity) activityContext, selectedSyllabus.getChannelNumber(), selectedSyllabus.getType(), selectedSyllabus.getCourseId(), selectedSyllabus.getCourseName()).open();
                // Returning true marks the click as handled.
                return true;
            }
        });
        updateTabColors();
        // Starts the one-second countdown refresh loop.
        uiHandler.postDelayed(refreshTimerTask, 1000);
        // The day panel starts visible, which matches the initial viewMode of 1.
        findViewById(R.id.linearly_month).setVisibility(View.GONE);
        findViewById(R.id.linearly_day).setVisibility(View.VISIBLE);
        calendarView.getCurrentDate();
    }


    /**
     * 数组日期是从0开始的，所以需要在公历日期上面加一，转化成集合日期需要减一
     * 格式化日期
     *
     * @param date
     */
    private String formatDate(int[] date) {
        // The array is [year, month, day] with the month counting from 1, while Calendar counts
        // months from 0. So [Y, 3, 9] is set with month index 2 and formats as "Y-03-09". Calendar
        // is lenient by default, so day 31 of a 30-day month rolls over into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1] - 1, date[2]);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = dateFormat.format(calendar.getTime());
        return formatDate;
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int what) {
        // Handles only tag 0, which is the live list request.
        if (what == 0) {
            JSONArray dateList = json.optJSONArray("dateList");
            // Only the first response for a month adds markers. A later response for the same
            // month skips to replacing the day list.
            if (!loadedMonths.contains(selectedMonth)) {
                loadedMonths.add(selectedMonth);
                if (dateList != null && dateList.length() > 0) {
                    for (int i = 0; i < dateList.length(); i++) {
                        JSONObject juso = dateList.optJSONObject(i);
                        String date = juso.optString("date");
                        // Each "date" value is split on "-" into year, month and day. A value that
                        // is not three numbers makes parseInt or the array index throw.
                        String[] split = date.split("-");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1,
                                Integer.parseInt(split[2]));
                        indicatorDates.add(calendar);
                    }
                    // Removing any pending message 1 and posting a new one after 200 ms merges
                    // close-together responses into a single calendar update.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
            JSONArray livelist = json.optJSONArray("vip_list");
            // The list is cleared even when the response has no "vip_list", so the day view then
            // shows its empty view.
            syllabusList.clear();
            if (livelist != null && livelist.length() > 0) {
                for (int i = 0; i < livelist.length(); i++) {
                    JSONObject juso = livelist.optJSONObject(i);
                    // Each object is turned back into a JSON string and mapped to Syllabus by
                    // Gson.
                    Syllabus syllabus = new Gson().fromJson(juso.toString(), Syllabus.class);
                    syllabusList.add(syllabus);
                }
            }
            handler.sendEmptyMessage(2);
        }
    }

    // 当天课程表的adapter
    private class DayListAdapter extends ArrayAdapter<Syllabus> {

        public DayListAdapter(Context context, int textViewResourceId, List<Syllabus> list) {
            super(context, textViewResourceId, list);
        }

        /**
         * Stored as the tag of each row view. refreshTimerTask also reads it from the tag.
         */
        class ViewHolder {
            TextView timerHint;
            TextView title;
            TextView categoryName;
            TextView startTime;
        }

        /**
         * Called when a row is bound and then every second by refreshTimerTask. The size check
         * skips positions past the end of syllabusList, for example when the list was cleared
         * while old rows were still on screen.
         */
        public void updateTimerHint(int position, ViewHolder holder) {
            // 防止出现无数据的情况闪退
            if (position > syllabusList.size() - 1)
                return;
            Syllabus item = getItem(position);
            String timerHintDate = item.getTimerHintDate();
            // "1" shows the live text and "0" shows the ended text in grey. Any other value is
            // shown after a countdown prefix. A null value leaves the hint view unchanged.
            if (timerHintDate != null) {
                if (timerHintDate.equals("1")) {
                    holder.timerHint.setText("正在直播中");
                    holder.timerHint.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                } else if (timerHintDate.equals("0")) {
                    holder.timerHint.setText("已结束");
                    holder.timerHint.setTextColor(getResources().getColor(R.color.gb3b3b3));
                } else {
                    holder.timerHint.setText("倒计时" + timerHintDate);
                    holder.timerHint.setTextColor(getResources().getColor(R.color.theme_home_button_end));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.act_syllabus_listview_item,
                        null);
                holder = new ViewHolder();
                holder.categoryName = (TextView) convertView.findViewById(R.id.listview_item_categoryname);
                holder.title = (TextView) convertView.findViewById(R.id.listview_item_title);
                holder.startTime = (TextView) convertView.findViewById(R.id.listview_item_starttime);
                holder.timerHint = (TextView) convertView.findViewById(R.id.timer_hint_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Padding is in pixels. The first row gets extra top space and the last row extra
            // bottom space. A single-item list takes the position 0 branch.
            if (position == 0) {
                convertView.setPadding(30, 30, 30, 15);
            } else if (position == this.getCount() - 1) {
                convertView.setPadding(30, 15, 30, 30);
            } else {
                convertView.setPadding(30, 15, 30, 15);
            }

            updateTimerHint(position, holder);
            Syllabus item = getItem(position);
            holder.title.setText(item.getCourseName() + " — " + item.getLivemodule_title());
            holder.categoryName.setText(item.getTitle());
            holder.startTime.setText(item.getStarttime() + "-" + item.getEndtime());
            return convertView;
        }

    }


    /**
     * The tab for the current viewMode gets the downLoadTextNomal colour, and the other tab gets
     * textColorforItemTitle.
     */
    private void updateTabColors() {
        if (viewMode == 1) {
            ((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
            ((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
        } else {
            ((TextView) findViewById(R.id.tvbt_livemonth)).setTextColor(getResources().getColor(R.color.downLoadTextNomal));
            ((TextView) findViewById(R.id.tvbt_liveday)).setTextColor(getResources().getColor(R.color.textColorforItemTitle));
        }
    }


    // 当月课程表的adapter
    private class MonthExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Reads the activity's monthGroups and monthTitles directly and keeps no data of its own.
         */
        @Override
        public int getGroupCount() {
            return monthGroups.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return monthGroups.get(monthTitles.get(groupPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if the title at this position has no entry in monthGroups.
            return monthGroups.get(monthTitles.get(groupPosition)).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Syllabus> syllabusList = monthGroups.get(monthTitles.get(groupPosition));
            return syllabusList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses convertView when it is given. Otherwise it inflates the group layout and sets
            // the title text from monthTitles.
            if (convertView == null) {
                convertView = ((LayoutInflater) SyllabusActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.month_expand_parent_item, null);
            }
            TextView view = (TextView) convertView.findViewById(R.id.parent_title);
            view.setText(monthTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) SyllabusActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.act_syllabus_listview_item, null);
            }
            Syllabus syllabus = monthGroups.get(monthTitles.get(groupPosition)).get(childPosition);
            TextView categoryName = (TextView) convertView.findViewById(R.id.listview_item_categoryname);
            TextView title = (TextView) convertView.findViewById(R.id.listview_item_title);
            TextView startTime = (TextView) convertView.findViewById(R.id.listview_item_starttime);
            categoryName.setText(syllabus.getCourseName() + " — " + syllabus.getTitle());
            title.setText(syllabus.getTitle());
            startTime.setText("S:" + syllabus.getStarttime());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener set in initViews to receive
            // taps.
            return true;
        }
    }

}
