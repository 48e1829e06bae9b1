/*
 * Shows the pre-exam question units for one course and module and walks the user from a locked
 * unit to buying a membership. onCreate reads the intent extras, which resolve courseId and
 * moduleId and send the permission request (2056). It then binds the views, requests the unit list
 * (21) and builds the PaperLoader. Replies arrive in onJsonSuccess, keyed by action id. 2056 sets
 * canAnswer and the prompt texts or closes the screen, 21 rebuilds the list and banners, and 19
 * opens SelectServicesActivity. Banner display is deferred through uiHandler message 32, and the
 * shared canAnswer flag gates both buying and opening units.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PreexamQuestionsListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.Logger;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.ToastHelper;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.PreexamQuestionsAdapter;
import app.common.AdmBannerMapper;
import dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考前刷题
 */
public class PreexamQuestionsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipText, tipTextTop, popupButton, buyText, timeText;
    private LinearLayout loadingLayout;
    private ListView questionListView;
    private PreexamQuestionsAdapter unitAdapter;
    /**
     * Filled only by addUnitItem, which appends; onRestart clears it before reloading so rows are
     * not duplicated.
     */
    private List<PreexamQuestionsListContentData> unitList = new ArrayList<>();
    private String courseId;
    private int moduleId;
    private FrameLayout bannerContainer;
    private ViewPagerIndicator bannerIndicator;
    private ViewPager bannerPager;
    private ViewPagerBanner banner;
    /**
     * Holds the yatiBanner ads shown in the pager; a 21 reply clears it before refilling, and
     * loadAdList appends to it only after that clear.
     */
    private ArrayList<ViewPagerBanner> bannerList = new ArrayList<>();
    /**
     * Counts how many times the pager was bound, so bindAutoScroll in onHandlerMessage runs only
     * on the first banner message.
     */
    private int bannerInitCount = 0;
    private PreexamQuestionsListContentData selectedItem;
    /**
     * Created in onCreate after initViews and used by the row click listeners to open the last
     * paper of a unit by its unitid.
     */
    private PaperLoader questionNavigator;
    /**
     * Created on first use and then shared by both limit dialogs; a successful 38183 reply also
     * dismisses it.
     */
    private CustomDialog limitDialog;
    /**
     * Starts true, so buying and answering are allowed until the 2056 reply. That reply leaves it
     * true for states 1 and 2 and sets it false for 0, 3 or any other state.
     */
    private boolean canAnswer = true;
    /**
     * Collects modalBanner ads that are passed to MainActivity.showAdDialog; it is cleared
     * together with bannerList on each 21 reply.
     */
    private List<ADMData.ListBean> popupAdList = new ArrayList<>();

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        // The buy text and the popup button share one path. When App.isPaused is true,
        // LoginGuard.check runs instead of the purchase flow.
        switch (v.getId()) {
            case R.id.id_buy:// 弹出购买
            case R.id.popw_btn:
                if (!App.isPaused)
                    onBuyClick();
                else LoginGuard.check(activityContext);
                break;
        }
    }

    /**
     * 提示购买试卷弹窗
     */
    private void showPurchaseDialog(final String s) {
        // The buy button goes through onBuyClick, so it either requests the membership goods (19)
        // or shows the limit-days dialog, depending on canAnswer; the cancel button only dismisses
        // the loading dialog.
        showButtonDialog(null, "该试卷需要购买才能做\n"  + "题，请先购买",
                "购买", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int btnId, View popDialogView) {
                        onBuyClick();
                    }
                }, "取消", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int btnId, View popDialogView) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 判断用户考前压题权限
     */
    private void checkPreexamPermission(int moduleId) {
        // Sends the account uid, session, course, module and channel; the reply is handled as
        // action 2056 in onJsonSuccess.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("courseId", courseId);
        map.put("moduleId", moduleId + "");
        map.put("market", App.channelName);
        requestApiWithCode(App.apiHost + "/index/yaTiIsOpen", "【考试与课程】判断用户考前压题权限",
                map, 2056);
    }


    private void setLoadingVisible(boolean isLoading) {
        // Shown when the unit-list request (21) reports a message through sendMessage, and hidden
        // once a non-empty unitlist arrives.
        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void setBannerVisible(boolean isLoading) {
        if (isLoading) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and ends by requesting the unit list. No row click listener is set here;
     * addUnitItem attaches it per parsed unit.
     */
    private void initViews() {
        tipText = (TextView) findViewById(R.id.id_tip_text);
        tipTextTop = (TextView) findViewById(R.id.id_tip_text_top);
        popupButton = (TextView) findViewById(R.id.popw_btn);
        popupButton.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.noloading);
        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        bannerIndicator = (ViewPagerIndicator) findViewById(R.id.vp_banner_indicator);
        bannerContainer = (FrameLayout) findViewById(R.id.banner_fl);

        buyText = (TextView) findViewById(R.id.id_buy);
        timeText = (TextView) findViewById(R.id.id_time);
        buyText.setOnClickListener(this);
        questionListView = findViewById(R.id.id_list_question_bank);
        loadUnitList(courseId);
    }

    private void onBuyClick() {
        // With canAnswer true it requests the membership goods for this module (reply 19).
        // Otherwise it shows the limit-days dialog, whose go-buy button leads to the same request.
        if (canAnswer)
            loadMembersByModule();
        else showLimitDaysDialog();
    }

    /**
     * 限时刷题
     */
    private void showLimitTimeDialog() {
        // Shown when a row is tapped in module 6 while canAnswer is false; its only button
        // dismisses the shared dialog.
        View dialogView1A = LayoutInflater.from(activityContext).inflate(R.layout.dialog_limit_time, null);
        if (limitDialog == null) {
            limitDialog = new CustomDialog(activityContext, 0, 0, dialogView1A, R.style.MyDialogStyle);
        }
        dialogView1A.findViewById(R.id.text_know).setOnClickListener(v -> {
            limitDialog.dismiss();
        });
        limitDialog.show();
    }

    /**
     * 限时刷题,但是不能刷题
     */
    private void showLimitDaysDialog() {
        // Offers two actions: text_tips dismisses the dialog, and text_go_buy dismisses it and
        // requests the membership goods.
        View dialogView1A = LayoutInflater.from(activityContext).inflate(R.layout.dialog_limit_days, null);
        if (limitDialog == null) {
            limitDialog = new CustomDialog(activityContext, 0, 0, dialogView1A, R.style.MyDialogStyle);
        }
        dialogView1A.findViewById(R.id.text_tips).setOnClickListener(v -> {
            limitDialog.dismiss();
        });
        dialogView1A.findViewById(R.id.text_go_buy).setOnClickListener(v -> {
            limitDialog.dismiss();
            loadMembersByModule();
        });
        limitDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras runs before the views are bound. It sets courseId and moduleId and
        // already sends the permission request (2056), so both values must be set before
        // initViews loads the unit list.
        setContentView(R.layout.preexam_questions_activity);
        readIntentExtras(getIntent());
        initViews();
        // Built after readIntentExtras, so it receives the resolved module id and course id rather
        // than the raw extras.
        questionNavigator = new PaperLoader((BaseActivity) activityContext, moduleId, "考前押题", courseId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the units whenever the activity comes back to the foreground, so purchase state
        // is refreshed. The list is emptied first because addUnitItem only appends.
        if (unitAdapter != null) {
            unitList.clear();
            unitAdapter.notifyDataSetChanged();
        }
        loadUnitList(courseId);
    }

    /**
     * 加载广告栏
     */
    private void loadAdList(String categoryid) {
        // A null course id is replaced with an empty string before it goes into the request
        // parameters.
        if (courseId == null)
            courseId = "";
        HashMap<String, String> params = new HashMap<String, String>();
        // Both ad positions are requested in one call, and the loop below sorts each entry by its
        // position string.
        params.put("type", "yatiBanner,modalBanner"); // 广告位标识
        params.put("market", App.channelName);// 渠道
        params.put("categoryid", categoryid);
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("version", "1");
        params.put("pageType", "6");
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/getAdList",
                "【首页】获取广告列表", params, response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errCode = json.optInt("errcode");

                        if (errCode == 0) {
                            ADMData biaoqianData = new Gson().fromJson(response, ADMData.class);
                            if (biaoqianData != null) {
                                // Each entry is mapped to a ViewPagerBanner first. Only yatiBanner
                                // entries keep that form; modalBanner entries are kept as the raw
                                // ListBean, and entries with any other position are dropped.
                                for (int i = 0; i < biaoqianData.getList().size(); i++) {
                                    ADMData.ListBean info = biaoqianData.getList().get(i);
                                    ViewPagerBanner tag = AdmBannerMapper.toViewPagerBanner(info);
                                    if ("yatiBanner".equals(biaoqianData.getList().get(i).getPosition())) {
                                        bannerList.add(tag);
                                    } else if ("modalBanner".equals(biaoqianData.getList().get(i).getPosition())) {
                                        popupAdList.add(info);
                                    }
                                }

                                // A non-empty banner list defers pager setup to message 32 on
                                // uiHandler; otherwise the indicator is only told its data
                                // changed.
                                if (bannerList.size() > 0) {
                                    uiHandler.sendEmptyMessage(32);
                                } else {
                                    if (bannerIndicator != null)
                                        bannerIndicator.notifyDataChanged();
                                }
                                // 有广告数据 并且 可以弹广告
                                if (popupAdList.size() > 0 && MainActivity.consumeTabFlag("考前押题")) {
                                    MainActivity.showAdDialog(popupAdList, this);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // On a failed ad request the loading dialog is closed and the network error is
                    // shown; banners stay as they were.
                    dismissLoadingDialog();
                    showNetworkError();
                });
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int actionId) {
        super.onJsonSuccess(response, actionId);
        switch (actionId) {
            // Permission reply. State "0" shows a toast and finishes the activity, "1" hides the
            // buy prompt, "2" shows it, and "3" or any other value blocks answering. If the reply
            // has no state key, canAnswer keeps its previous value.
            case 2056:
                if (response.optInt("errcode") == 0) {
                    response.optString("EndTimeId");
                    if (response.has("state")) {
                        if ("0".equals(response.optString("state"))) {
                            ToastHelper.makeText(activityContext, "目前此模块暂无配置，敬请期待。", Toast.LENGTH_SHORT).show();
                            canAnswer = false;
                            finish();
                        } else if ("1".equals(response.optString("state"))) {
                            popupButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");
                            canAnswer = true;
                        } else if ("2".equals(response.optString("state"))) {
                            tipTextTop.setVisibility(View.VISIBLE);
                            popupButton.setVisibility(View.VISIBLE);
                            tipText.setText("考前押题在考前20天推出~");
                            canAnswer = true;
                        } else if ("3".equals(response.optString("state"))) {// 限时刷题
                            canAnswer = false;
                        } else {
                            canAnswer = false;
                        }
                    }
                }
                break;
            // On success this shows a reminder toast and dismisses the shared limit dialog.
            case 38183:
                if (response.optInt("errcode") == 0) {
                    ToastHelper.makeText(activityContext, "预约提醒成功!", Toast.LENGTH_LONG).show();
                    limitDialog.dismiss();

                }
                break;
            // Reply to loadMembersByModule. Only the first list element is parsed, for its
            // memberSystemid, which is passed to SelectServicesActivity with the module as a
            // string and fromid 1. An empty list gives a toast, and a reply without a list key
            // does nothing.
            case 19:
                if (response.optInt("errcode") == 0) {
                    response.optString("courseName");
                    if (response.has("list")) {
                        JSONArray list = response.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            if (!App.isPaused) {
                                SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(this, SelectServicesActivity.class);
                                intent.putExtra("module", moduleId + "");
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", listBean.getMemberSystemid());
                                startActivity(intent);
                            } else
                                LoginGuard.check(activityContext);
                        } else {
                            ToastHelper.makeText(activityContext, "未找到可以购买的试题!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Same navigation as action 19, but it returns early when notBuyCount is 0. Since
            // optInt yields 0 for a missing key, a reply without notBuyCount also returns, and an
            // empty list shows no toast.
            case 20:
                if (response.optInt("errcode") == 0) {
                    if (response.optInt("notBuyCount") == 0) {
                        return;
                    }
                    if (response.has("list")) {
                        JSONArray list = response.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            if (!App.isPaused) {
                                SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(this, SelectServicesActivity.class);
                                intent.putExtra("module", moduleId + "");
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", listBean.getMemberSystemid());
                                startActivity(intent);
                            } else
                                LoginGuard.check(activityContext);
                        }
                    }
                }
                break;
            // Unit-list reply: it fills the validity line, sets the prompt texts from isbuy,
            // rebuilds the rows, then handles the banners.
            case 21:
                if (response.optInt("errcode") == 0) {
                    if (response.has("validity")) {
                        // The validity text is written only when the value is non-empty; optString
                        // returns an empty string for a missing key, so absent validity leaves the
                        // text untouched.
                        if (!"".equals(response.optString("validity")) && response.optString("validity") != null)
                            timeText.setText("(有效期至：" + response.optString("validity") + ")");
                    }

                    if (response.has("isbuy"))// 1是购买   0是还没购买
                    {
                        // Mirrors states 1 and 2 of the permission reply: isbuy 1 hides the buy
                        // prompt, and any other value shows it.
                        if (response.optInt("isbuy") == 1) {
                            popupButton.setVisibility(View.GONE);
                            tipTextTop.setVisibility(View.GONE);
                            tipText.setText("考前押题在考前20天推出，及时关注哦！");
                        } else {
                            tipTextTop.setVisibility(View.VISIBLE);
                            popupButton.setVisibility(View.VISIBLE);
                            tipText.setText("考前押题在考前20天推出~");
                        }
                    }

                    Logger.logDebug("考前押题validity", response.optString("validity"));

                    if (response.has("unitlist")) {
                        JSONArray unitJSONArray = response.optJSONArray("unitlist");
                        if (unitJSONArray != null && unitJSONArray.length() > 0) {
                            setLoadingVisible(false);
                            // flag ends up as the value addUnitItem returns for the last unit
                            // parsed: 3 for bought, 2 otherwise. For example, units with isbuy 0
                            // then 1 give 3, and isbuy 1 then 0 give 2. The adapter receives that
                            // single value.
                            int flag = 2;
                            for (int i = 0; i < unitJSONArray.length(); i++) {
                                try {

                                    JSONObject unit = (JSONObject) unitJSONArray.get(i);
                                    flag = unit.optInt("isbuy");

                                    flag = addUnitItem(flag, unit);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Logger.logInfo(logTag,
                                    "IsPurchasePaper:===ACTIONID_GETUNITLIST===== " + unitList + "\n");
                            // A new adapter is built on every reply instead of notifying the old
                            // one; onRestart depends on unitAdapter being non-null to clear the
                            // list first.
                            unitAdapter = new PreexamQuestionsAdapter(flag, unitList, this);
                            questionListView.setAdapter(unitAdapter);
                        }
                    } else {
                        buyText.setVisibility(View.VISIBLE);
                    }

                    // Both ad lists are cleared before either the inline adList or the loadAdList
                    // fallback refills them, so repeated replies do not stack ads.
                    bannerList.clear();
                    popupAdList.clear();
                    if (response.has("adList")) {
                        try {
                            JSONArray array = response.getJSONArray("adList");
                            // An empty adList falls back to a separate ad request. It uses the
                            // category id from the stored "App_category" JSON; without that stored
                            // value, no ads are requested.
                            if (array.length() <= 0) {
                                CipherSharedPreferences sharedPreferences = new
                                        CipherSharedPreferences(
                                        activityContext,
                                        null,
                                        MODE_PRIVATE);
                                HomeSelectCourse homeSelectCourse = new Gson().fromJson(sharedPreferences.getString("App_category", null), HomeSelectCourse.class);
                                if (homeSelectCourse != null)
                                    loadAdList(homeSelectCourse.getCategoryId() + "");
                            } else {
                                // Each inline entry is parsed into the banner field. modalBanner
                                // entries are converted to ListBean form because showAdDialog
                                // takes that type.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    banner = new Gson().fromJson(obj.toString(), ViewPagerBanner.class);
                                    if ("yatiBanner".equals(banner.getPosition())) {
                                        bannerList.add(banner);
                                    } else if ("modalBanner".equals(banner.getPosition())) {
                                        popupAdList.add(AdmBannerMapper.toAdmListBean(banner));
                                    }
                                }

                                if (bannerList.size() > 0) {
                                    uiHandler.sendEmptyMessage(32);
                                } else {
                                    if (bannerIndicator != null)
                                        bannerIndicator.notifyDataChanged();
                                }

                                // 有广告数据 并且 可以弹广告
                                if (popupAdList.size() > 0 && MainActivity.consumeTabFlag("考前押题")) {
                                    MainActivity.showAdDialog(popupAdList, this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Module 293 asks for type "6" and every other module for "2". Paging is turned off with
     * isPageing "0", and the reply is handled as action 21.
     */
    public void loadUnitList(String courseid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseid);
        params.put("market", App.channelName);
        if (moduleId == 293)
            params.put("type", "6");
        else
            params.put("type", "2");
        params.put("isPageing", "0");
        params.put("version", "1");
        requestApiWithCode(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表",
                params, 21);
    }

    /**
     * Requests the membership goods for the current module and course; the reply is handled as
     * action 19.
     */
    private void loadMembersByModule() {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", moduleId + "");
        params.put("market", App.channelName);
        params.put("courseid", courseId);
        params.put("uid", App.loadAccount(this).getUid());
        requestApiWithCode(App.apiHost + "/commodity/getMembersByModule", "【选课】根据模块id获取会员制商品列表",
                params, 19);
    }


    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // The container is shown only for a non-empty list, and the pager is bound once,
            // guarded by bannerInitCount. Data is reset on every message. With exactly one banner
            // the indicator is hidden; with two or more it is shown.
            case 32:
                if (bannerList.size() > 0) {
                    setBannerVisible(true);
                }
                if (bannerInitCount == 0) {
                    bannerIndicator.bindAutoScroll(getSupportFragmentManager(), bannerPager);
                    bannerInitCount++;
                }
                bannerIndicator.setBannerData(bannerList, R.layout.item_fragment_banner, "3");
                bannerIndicator.notifyDataChanged();
                if (bannerList.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onHandlerMessage(msg);
        }

    }

    /**
     * Any failed request, whatever its action id, closes the loading dialog and hides the banner
     * area.
     */
    @Override
    protected void onError2(int actionId) {
        dismissLoadingDialog();
        setBannerVisible(false);
    }

    private void readIntentExtras(Intent intent) {

        // Falls back to the app's first course id, or to an empty string when there is none, so
        // courseId is never null after this method.
        courseId = intent.getStringExtra("courseId");
        if (courseId ==
                null) {
            courseId = App.getInstance().firstCourse != null ?
                    App.getInstance().firstCourse.getId() :
                    "";
        }
        // A missing or empty "type" extra selects module 6. Otherwise the extra is parsed with
        // Integer.parseInt, for example "293" gives 293, which later makes loadUnitList send type
        // "6"; a non-numeric value throws NumberFormatException.
        if (intent.getStringExtra("type") == null || intent.getStringExtra("type").isEmpty()) {
            moduleId = 6;// 考前压题
        } else {
            moduleId = Integer.parseInt(intent.getStringExtra("type"));
        }
        // The permission request goes out here, before initViews, so its reply may arrive while
        // the unit list is still loading.
        checkPreexamPermission(moduleId);
    }

    @Override
    protected void sendMessage(int actionId, int messageId, String message) {
        super.sendMessage(actionId, messageId, message);
        // For the unit-list request the loading layout is shown. Any message containing "course"
        // also shows a toast and puts the same hint into the tip text.
        if (actionId == 21) {
            setLoadingVisible(true);
        }
        if (message.contains("course")) {
            ToastHelper.makeText(activityContext, "加载失败，请在首页下拉选择或添加课程后重试~", Toast.LENGTH_SHORT).show();
            tipText.setText("加载失败，请在首页下拉选择或添加课程后重试~");
        }
    }

    /**
     * Builds one row from a unit and appends it to unitList; it returns 3 when flag is 1 (bought)
     * and 2 otherwise. It also sets the list's click listener, and since a ListView keeps a single
     * listener, the one set for the last unit parsed handles taps on every row.
     */
    public int addUnitItem(int flag, final JSONObject unit) {

        final PreexamQuestionsListContentData unitItem = new
                PreexamQuestionsListContentData();

        // Bought unit: the buy text is hidden, the validity line is shown, and the row stores the
        // title, done count, unitid and isbuy that the click handler needs.
        if (flag == 1) {
            flag = 3;
            buyText.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.VISIBLE);
            unitItem.setTitle(unit.optString("title"));
            unitItem.setStudyPeople(unit.optInt("studyPeople") +
                    "已做");
            unitItem.setUnitid(unit.optString("unitid"));
            unitItem.setIsbuy(unit.optInt("isbuy"));
            unitItem.setUnitid(unit.optString("unitid"));
            unitList.add(unitItem);
            questionListView.setOnItemClickListener(new
                                                            AdapterView.OnItemClickListener() {
                                                                @Override
                                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                                    // In module 6 a tap opens the unit only while
                                                                    // canAnswer is true and shows the limit-time dialog
                                                                    // otherwise. Module 293 always opens it, and any
                                                                    // other module ignores the tap.
                                                                    if (moduleId == 6) {
                                                                        if (canAnswer) {
                                                                            selectedItem = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                                                                            Log.i(logTag, "onItemClick: -----adapterView-----------" + selectedItem);
                                                                            questionNavigator.loadLastPaper(selectedItem.getUnitid());
                                                                        } else {
                                                                            showLimitTimeDialog();
                                                                        }
                                                                    } else if (moduleId == 293) {
                                                                        selectedItem = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                                                                        Log.i(logTag, "onItemClick: -----adapterView-----------" + selectedItem);
                                                                        questionNavigator.loadLastPaper(selectedItem.getUnitid());
                                                                    }
                                                                }
                                                            });
        } else {
            // Unbought unit: the buy text is shown, the validity line is hidden, and the row
            // stores only the title and done count, with no unitid.
            flag = 2;
            buyText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            Log.i(logTag, "IsPurchasePapers: 还没购买=======  PreexamQuestionsListContentData======== "
                    + unitItem.toString());

            unitItem.setTitle(unit.optString("title"));
            unitItem.setStudyPeople(unit.optInt("studyPeople") +
                    "已做");
            unitList.add(unitItem);
            questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A tap shows the purchase dialog with this unit's id, or runs
                    // LoginGuard.check when App.isPaused is true.
                    if (!App.isPaused) {
                        if (unit.optString("unitid") != null) {
                            showPurchaseDialog(unit.optString("unitid"));
                        } else {
                            showPurchaseDialog("");
                        }
                    } else {
                        LoginGuard.check(activityContext);
                    }
                }
            });
        }
        // The returned 2 or 3 is what onJsonSuccess keeps as flag for the adapter; the caller
        // overwrites it with the next unit's isbuy before the next call.
        return flag;
    }
}
