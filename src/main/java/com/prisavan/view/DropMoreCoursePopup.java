/*
 * A full-screen dropdown popup that lists the app-wide home course list. From it the user can pick
 * a course or open the subject or category selection screens. initView inflates the layout and
 * wires the two text entries to start activities when the network is available. It also fills a
 * ListView from App.getInstance().homeCourses and dismisses on any touch release over the
 * background. A list click, throttled through a static timestamp shared by every instance, passes
 * the chosen course to applyCourse. applyCourse updates the home or class fragment through
 * MainActivity's static fields and stores the course as JSON in preferences named from the account
 * uid.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程选择弹窗
 */
public class DropMoreCoursePopup extends PopupWindow {
    private BaseActivity activity;

    private CourseAdapter adapter;
    private TextView courseView, switchView;
    private String selectedTitle;
    private CipherSharedPreferences preferences;
    private int isClass = 0;

    public DropMoreCoursePopup(BaseActivity activity, final HomeSelectCourse course,
                               String selectedTitle, int isClass) {
        super();
        new ArrayList<>();
        this.initView(activity, course, selectedTitle);
        // isClass is assigned after initView, but the click listeners read the field at click
        // time, so they see this constructor value.
        this.isClass = isClass;
    }

    //7.0及以上按锚点下方的剩余高度设置弹窗高度
    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the height becomes the display height minus the anchor's visible
        // bottom; for example, a 1920 px display with the anchor bottom at 300 gives 1620. On
        // older versions the MATCH_PARENT height set in initView stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }


    private void initView(BaseActivity activity, final HomeSelectCourse course, String selectedTitle) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_drop_more, null, false);
        setContentView(view);
        this.activity = activity;
        this.selectedTitle = selectedTitle;
        courseView = (TextView) view.findViewById(R.id.course_tv);
        switchView = (TextView) view.findViewById(R.id.swicth_tv);
        // The switch row starts hidden, although its listener is still attached below.
        view.findViewById(R.id.ll_switch).setVisibility(View.GONE);
        courseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(DropMoreCoursePopup.this.activity)) {
                    Intent intent = new Intent(DropMoreCoursePopup.this.activity, SelectSubjectActivity.class);
                    // The course list travels as a Serializable extra, so the list object returned
                    // must be Serializable or this cast throws.
                    intent.putExtra("courseId", (Serializable) course.getCourseList());
                    intent.putExtra("examinid", String.valueOf(course.getCategoryId()));
                    intent.putExtra("isClass", isClass);
                    DropMoreCoursePopup.this.activity.startActivity(intent);
                    dismiss();
                } else {
                    BaseActivity.showNetworkErrorToast(DropMoreCoursePopup.this.activity);
                }
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(DropMoreCoursePopup.this.activity)) {
                    Intent intent = new Intent(DropMoreCoursePopup.this.activity, SelectExaminActivity.class);
                    intent.putExtra("isClass", isClass);
                    DropMoreCoursePopup.this.activity.startActivity(intent);
                    dismiss();
                } else {
                    DropMoreCoursePopup.this.activity.toastResource(R.string.network_error);
                }
            }
        });

        // Each account uid gets its own preference file, so the stored default course is kept per
        // user; this needs a loaded account.
        String sharedPreferencesKey = "user_" + App.loadAccount((Context) activity).getUid();
        preferences = new CipherSharedPreferences(activity, sharedPreferencesKey,
                Context.MODE_PRIVATE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) view.findViewById(R.id.home_list_drop_more);
        // With more than 8 courses, the list height is fixed to a value from DisplayUtils.pxToDp;
        // with 8 or fewer it keeps its layout height.
        if (App.getInstance().homeCourses.getCourseList().size() > 8) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = DisplayUtils.pxToDp(activity, 1400.0F);
            listView.setLayoutParams(layoutParams);
        }
        adapter = new CourseAdapter(activity, 0, App.getInstance().homeCourses.getCourseList());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.pop_drop_bg));
        // Being focusable lets the popup take key input, so the back key reaches the popup.
        setFocusable(true);
        // Returning true consumes every touch on the root view, and any ACTION_UP on it dismisses
        // the popup. Row clicks are handled by the ListView child.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            //防止过快点击
            long currentTime = System.currentTimeMillis();
            // Clicks less than 1000 ms apart are dropped. For example, after a click at t=1000, a
            // click at t=1800 is ignored and one at t=2100 goes through.
            if (currentTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTime;
            if (NetworkUtils.isNetworkAvailable(parent.getContext())) {
                HomeSelectCourse.CourseListBean courseListBean = (HomeSelectCourse.CourseListBean) parent.getItemAtPosition(position);
                // Both flags are reset before the new course is applied.
                App.isSoundOn = true;
                App.isInitialized = false;
                applyCourse(courseListBean);
                adapter.notifyDataSetChanged();
                dismiss();
            } else {
                activity.toastResource(R.string.network_error);
            }
        });
        MainActivity.homeSelectCourse = course;
    }

    /**
     * The home fragment takes priority when it exists and isLoaded is true; otherwise the class
     * fragment is used if it is not null. If neither applies, nothing changes and the editor is
     * never committed. In both branches, a course with an empty title is ignored.
     */
    private void applyCourse(HomeSelectCourse.CourseListBean courseListBean) {
        CipherSharedPreferences.CipherEditor editor = preferences.edit();
        if (MainActivity.homeFragment != null && MainActivity.homeFragment.isLoaded) {
            if (!TextUtils.isEmpty(courseListBean.getTitle())) {
                MainActivity.homeFragment.titleText.setText(courseListBean.getTitle());
                MainActivity.homeFragment.selectedCourse = courseListBean;
                App.getInstance().firstCourse = courseListBean;
                MainActivity.defaultCourse = courseListBean;
                // The home data reloads by course id, but both ad requests use the category id of
                // App's homeCourses, not the one in the chosen course.
                MainActivity.homeFragment.loadHomeData(courseListBean.getId());
                MainActivity.homeFragment.loadMiddleBannerAds(App.getInstance().homeCourses.getCategoryId() + "");
                MainActivity.homeFragment.requestAdsByType(App.getInstance().homeCourses.getCategoryId() + "", "scrollBanner", 623912);
                editor.putString("default_course", new Gson().toJson(courseListBean));
                editor.apply();
            }

        } else {
            if (MainActivity.classFragment != null) {
                if (!TextUtils.isEmpty(courseListBean.getTitle())) {
                    App.getInstance().firstCourse = courseListBean;
                    MainActivity.defaultCourse = courseListBean;
                    // The class branch stores and publishes the course before it updates the title
                    // and chapter list, the reverse of the home branch.
                    editor.putString("default_course", new Gson().toJson(courseListBean));
                    editor.apply();
                    MainActivity.classFragment.titleText.setText(courseListBean.getTitle());
                    MainActivity.classFragment.loadChapterList(courseListBean.getId());
                }
            }
        }
    }

    public class CourseAdapter extends ArrayAdapter<HomeSelectCourse.CourseListBean> {

        public CourseAdapter(Context context, int resource, List<HomeSelectCourse.CourseListBean> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HomeSelectCourse.CourseListBean courseListBean = getItem(position);
            // A fresh row is inflated for each position, so rows that don't match keep the
            // layout's default text color.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.drop_relativielayout);
            TextView textView = (TextView) view.findViewById(R.id.home_item_text_drop);
            if (courseListBean != null) {
                //判断文字颜色
                if (selectedTitle != null && selectedTitle.equals(courseListBean.getTitle() == null ? "" : courseListBean.getTitle())) {
                    textView.setTextColor(activity.getResources().getColor(R.color.theme_home_bar_text));
                }
                textView.setText(courseListBean.getTitle() != null ? courseListBean.getTitle() : "");
            } else {
                textView.setText("");
            }

            return view;
        }
    }

    /**
     * Static, so the one-second click throttle applies across all popup instances.
     */
    private static long lastClickTime;
}
