/*
 * Lists free courses that can be claimed for one course id, split into four sections: online
 * practice, video, VIP and live courses. Each section has its own RecyclerView and
 * FreeCollarAdapter. The list is requested only once the view exists and the page is visible to
 * the user, which loadIfReady checks after either event. Responses reach handleJsonResponse by
 * request code, fill the shared lists or QR fields, and post the same code to the handler, so
 * onMessage updates the views. Clicking an unclaimed item requests a QR code; onMessage then shows
 * it in a QrCodePopup while the window alpha animates down, and dismissing the popup animates it
 * back.
 */
package com.prisavan.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.CustomScrollViewPager;
import com.prisavan.view.QrCodePopup;
import com.prisavan.view.RoundRectRelativeLayout;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.FreeCollarAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费领课的内容Fragment
 */
public class FreeCollarContentFragment extends BaseFragmentNew implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Duration in milliseconds of both window-alpha animations.
     */
    private static final Integer ANIMATION_DURATION_MS = 300;
    /**
     * Last item view clicked in any of the four sections, recorded before the QR request goes out.
     */
    public View clickedView;
    private CustomScrollViewPager pager;
    private LinearLayout emptyLayout;
    private RoundRectRelativeLayout dataLayout;
    private TextView endText;
    private Context activityContext;
    private RecyclerView onlineQuestionRecycler;
    private RecyclerView videoCourseRecycler;
    private RecyclerView vipCourseRecycler;
    private RecyclerView liveCourseRecycler;
    private RelativeLayout vipCourseParent;
    private RelativeLayout liveCourseParent;
    private RelativeLayout videoCourseParent;
    private RelativeLayout onlineQuestionParent;
    private FreeCollarAdapter videoCourseAdapter;
    private FreeCollarAdapter onlineQuestionAdapter;
    private FreeCollarAdapter vipCourseAdapter;
    private FreeCollarAdapter liveCourseAdapter;
    private List<CourseGood> videoCourses = new ArrayList<>();
    private List<CourseGood> onlineQuestions = new ArrayList<>();
    private List<CourseGood> liveCourses = new ArrayList<>();
    private List<CourseGood> vipCourses = new ArrayList<>();
    /**
     * Set by the three-argument constructor, and overridden in onCreate when arguments are
     * present.
     */
    private int courseId;
    /**
     * Id from the most recently clicked unclaimed item; onMessage puts it into the popup's
     * parameter string, so the popup uses whichever item was clicked last.
     */
    private String zfActivityId;
    private QrCodePopup qrCodePopup;
    private Activity activity;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator restoreAnimator;
    /**
     * Both this flag and viewCreated must be true before the list is requested; see loadIfReady.
     */
    private boolean userVisible = false;
    private boolean viewCreated = false;
    private View rootView;
    private int tabIndex;
    /**
     * Sent as isRecommend on every list request; nothing in this class changes it from "0".
     */
    private String isRecommend = "0";
    /**
     * Filled from the QR response together with qrTitle and read in onMessage to build the popup.
     */
    private String qrCodeUrl;
    private String qrTitle;

    /**
     * No-argument constructor for when the framework re-creates the fragment. On that path pager
     * stays null and tabIndex stays 0, so the view is not registered with a pager.
     */
    public FreeCollarContentFragment() {
    }

    /**
     * Keeps the pager so the inflated view can be registered as the page at tabIndex.
     */
    @SuppressLint("ValidFragment")
    public FreeCollarContentFragment(int courseId, int tabIndex, CustomScrollViewPager pager) {
        this.courseId = courseId;
        this.tabIndex = tabIndex;
        this.pager = pager;
    }


    /**
     * Builds two 300 ms animators over the window alpha: shrink runs from 1 to 0.6 when the QR
     * popup opens, and restore runs from 0.6 back to 1 when it closes. Both write through
     * setWindowAlpha on every frame, so they need activity, which is set in onCreate.
     */
    private void initAnimators() {
        shrinkAnimator = ValueAnimator.ofFloat(1f, 0.6f);
        shrinkAnimator.setDuration(ANIMATION_DURATION_MS);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
        restoreAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
        restoreAnimator.setDuration(ANIMATION_DURATION_MS);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
    }

    /**
     * Looks up every view under rootView, so it must run after inflation. All four sections share
     * the same click handling: only items whose isDraw is "0" trigger a QR request, and any other
     * value only records the clicked view.
     */
    private void initViews() {
        endText = rootView.findViewById(R.id.in_the_end);
        dataLayout = rootView.findViewById(R.id.free_collar_data_rl);
        emptyLayout = rootView.findViewById(R.id.no_content_ll);
        onlineQuestionParent = rootView.findViewById(R.id.online_do_ques_parent_rl);
        videoCourseParent = rootView.findViewById(R.id.video_course_parent_rl);
        vipCourseParent = rootView.findViewById(R.id.vip_course_parent_rl);
        liveCourseParent = rootView.findViewById(R.id.live_course_parent_rl);
        onlineQuestionRecycler = rootView.findViewById(R.id.online_do_question_rv);
        videoCourseRecycler = rootView.findViewById(R.id.video_course_rv);
        vipCourseRecycler = rootView.findViewById(R.id.vip_course_rv);
        liveCourseRecycler = rootView.findViewById(R.id.live_course_rv);
        vipCourseRecycler.setHasFixedSize(true);
        vipCourseRecycler.setNestedScrollingEnabled(false);
        liveCourseRecycler.setHasFixedSize(true);
        liveCourseRecycler.setNestedScrollingEnabled(false);
        onlineQuestionRecycler.setHasFixedSize(true);
        onlineQuestionRecycler.setNestedScrollingEnabled(false);
        videoCourseRecycler.setHasFixedSize(true);
        videoCourseRecycler.setNestedScrollingEnabled(false);
        liveCourseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        vipCourseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        onlineQuestionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        videoCourseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        onlineQuestionAdapter = new FreeCollarAdapter();
        onlineQuestionRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        onlineQuestionRecycler.setAdapter(onlineQuestionAdapter);
        onlineQuestionAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View clickedView, int position, CourseGood good) {
                FreeCollarContentFragment.this.clickedView = clickedView;
                String isDraw = good.getIsDraw();
                if ("0".equals(isDraw)) {
                    zfActivityId = good.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });
        videoCourseAdapter = new FreeCollarAdapter();
        videoCourseRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        videoCourseRecycler.setAdapter(videoCourseAdapter);
        videoCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View clickedView, int position, CourseGood good) {
                FreeCollarContentFragment.this.clickedView = clickedView;
                String isDraw = good.getIsDraw();
                if ("0".equals(isDraw)) {
                    zfActivityId = good.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });
        vipCourseAdapter = new FreeCollarAdapter();
        vipCourseRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        vipCourseRecycler.setAdapter(vipCourseAdapter);
        vipCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View clickedView, int position, CourseGood good) {
                FreeCollarContentFragment.this.clickedView = clickedView;
                String isDraw = good.getIsDraw();
                if ("0".equals(isDraw)) {
                    zfActivityId = good.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });
        liveCourseAdapter = new FreeCollarAdapter();
        liveCourseRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
        liveCourseRecycler.setAdapter(liveCourseAdapter);
        liveCourseAdapter.setOnCollarClickListener(new FreeCollarAdapter.OnCollarClickListener() {
            @Override
            public void onCollarClick(View clickedView, int position, CourseGood good) {
                FreeCollarContentFragment.this.clickedView = clickedView;
                String isDraw = good.getIsDraw();
                if ("0".equals(isDraw)) {
                    zfActivityId = good.getZfActivityId();
                    requestQrCode(zfActivityId);
                }
            }
        });
    }

    /**
     * Asks for up to 1000 items in one page, so the whole list arrives in one response. The
     * category comes from App's home course selection and the uid from the stored account. Request
     * code 2305 routes the reply to handleJsonResponse and then onMessage.
     */
    private void requestCommodityList() {
        HashMap<String, String> parameters = new HashMap<>(7);
        parameters.put("market", App.channelName);
        parameters.put("isHomePage", "0");
        parameters.put("courseId", String.valueOf(courseId));
        parameters.put("pageSize", String.valueOf(1000));
        parameters.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        parameters.put("isRecommend", isRecommend);
        parameters.put("isZFActivity", "1");
        parameters.put("uid", App.loadAccount(context).getUid());

        requestApi(App.apiHost + "/fanli/getCommodityList",
                "【推荐有礼】获取商品列表",
                parameters,
                2305,
                true,
                false);
    }

    /**
     * Called after onCreateView and after every setUserVisibleHint call, so whichever event comes
     * last triggers the request. Each later switch to visible requests the list again.
     */
    private void loadIfReady() {
        // 视图已创建且对用户可见时才请求数据
        if (viewCreated && userVisible) {
            requestCommodityList();
        }
    }

    @Override
    protected void onRequestStart(int requestCode) {
        showNetworkError();
    }

    /**
     * Only the refresh button is handled; it repeats the list request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh: // 重新加载网络请求
                requestCommodityList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments, when present, override the courseId passed to the constructor; a missing key
        // yields 0.
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
        activityContext = getActivity();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call; later calls return the cached
        // rootView. Initialization, pager registration, the first load check and initAnimators
        // therefore run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_free_collar_content, container, false);
            initViews();
            viewCreated = true;
            // 绑定到ViewPager
            try {
                if (pager != null) {
                    pager.putPageView(rootView, tabIndex);
                }
            } catch (Exception e) {
                // If registering at tabIndex throws, the view is registered as page 0 instead.
                if (pager != null) {
                    pager.putPageView(rootView, 0);
                }
            }
            // The animators are created after this load check; they are started only from
            // onMessage after a QR response or from a popup dismiss.
            loadIfReady();
            initAnimators();
        }
        return rootView;
    }

    @Override
    public void onDismiss() {
        // Registered on the QR popup in onMessage; animates the window alpha from 0.6 back to 1.
        restoreAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 2305: {
                // A missing or empty commodityList clears all four lists, so the display below
                // sees no items.
                JSONArray jsonArray = response.optJSONArray("commodityList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    videoCourses.clear();
                    onlineQuestions.clear();
                    liveCourses.clear();
                    vipCourses.clear();
                    // Each element is parsed into a CourseGood and sorted by memberType; for
                    // example, an item with memberType "3" goes into vipCourses. Items with any
                    // other memberType are dropped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String jsonStr = jsonObject.toString();
                        CourseGood good = new Gson().fromJson(jsonStr, CourseGood.class);
                        String memberType = good.getMemberType(); // 类型（1：在线做题，2：视频课，3：VIP课，4：直播课）
                        if ("1".equals(memberType)) { // 1：在线做题
                            onlineQuestions.add(good);
                        } else if ("2".equals(memberType)) {  // 2：视频课
                            videoCourses.add(good);
                        } else if ("3".equals(memberType)) { // VIP课
                            vipCourses.add(good);
                        } else if ("4".equals(memberType)) { // 4：直播课
                            liveCourses.add(good);
                        }
                    }
                } else {
                    onlineQuestions.clear();
                    videoCourses.clear();
                    liveCourses.clear();
                    vipCourses.clear();
                }
                // View updates happen in onMessage, reached through the handler with the same
                // request code.
                handler.sendEmptyMessage(2305);
                break;
            }
            case 30803: {
                // Kept in fields because onMessage builds the popup from them after the handler
                // hop.
                qrCodeUrl = response.optString("qrCodeUrl");
                qrTitle = response.optString("title");
                handler.sendEmptyMessage(30803);
                break;
            }
        }
    }

    /**
     * Dims or restores the whole host activity window by writing its layout alpha, where 1 is
     * fully opaque; for example, 0.6 dims it.
     */
    private void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * 获取领课二维码
     */
    private void requestQrCode(String zfActivityId) {
        HashMap<String, String> parameters = new HashMap<>(7);
        parameters.put("market", App.channelName);
        parameters.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        parameters.put("zfActivityId", zfActivityId);
        // Request code 30803 sends the reply to the QR branch of handleJsonResponse and then to
        // onMessage.
        requestApi(App.apiHost + "/fanli/getQrCode",
                "【推荐有礼】app获取免费领课二维码", parameters, 30803, true, false);
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Both known codes continue to the section update after the switch; any other code returns
        // before it.
        switch (msg.what) {
            case 2305:
                // 获取列表数据成功
                break;
            case 30803:
                int categoryId = App.getInstance().homeCourses.getCategoryId();
                String title = this.qrTitle;

                // Query-style parameters for the popup, using the category from App and the
                // zfActivityId from the latest click.
                String params = "categoryId=" + categoryId + "&zfActivityId=" + zfActivityId + "&type=1&title=" + title;
                qrCodePopup = new QrCodePopup(activityContext, qrCodeUrl, params);
                // The popup is anchored by layout id, the window is dimmed, and this fragment is
                // registered to restore the window when the popup closes.
                qrCodePopup.showAtViewId(R.id.free_collar_content_rl, activity);
                shrinkAnimator.start();
                qrCodePopup.setOnDismissListener(this);
                break;
            default:
                return;
        }
        // When all four lists are empty nothing below runs, so the data and empty layouts keep
        // their current visibility. Otherwise each section with items gets its list, and each
        // empty section's parent is hidden.
        if (videoCourses.size() > 0 || onlineQuestions.size() > 0 || liveCourses.size() > 0 || vipCourses.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            endText.setVisibility(View.VISIBLE);
            if (videoCourses != null && videoCourses.size() > 0) {
                videoCourseAdapter.setCourses(videoCourses, activityContext);
            } else {
                videoCourseParent.setVisibility(View.GONE);
            }
            if (onlineQuestions != null && onlineQuestions.size() > 0) {
                onlineQuestionAdapter.setCourses(onlineQuestions, activityContext);
            } else {
                onlineQuestionParent.setVisibility(View.GONE);
            }
            if (vipCourses != null && vipCourses.size() > 0) {
                vipCourseAdapter.setCourses(vipCourses, activityContext);
            } else {
                vipCourseParent.setVisibility(View.GONE);
            }
            if (liveCourses != null && liveCourses.size() > 0) {
                liveCourseAdapter.setCourses(liveCourses, activityContext);
            } else {
                liveCourseParent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        // Every failed request shows the network error state; onClick handles its refresh button.
        showNetworkError();
    }
}
