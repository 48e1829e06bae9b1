/*
 * Shows a course product page. It loads the product detail from the server and fills in the
 * header, the price and the favourite box, and it hosts an introduction fragment and a teachers
 * fragment in catalog_fl behind three tabs. The subject list courseGroups and the merged
 * class-type list chapterItems are built from the detail's list and edited in bottom dialogs.
 * Confirming a dialog either sums prices locally or swaps commodityId and reloads the detail. Each
 * detail response runs bindCommodity, setupFragments and refreshChapterSelection in that order,
 * and the pendingRefresh and needReload flags carry pending work across the request. Buying writes
 * the chosen ids and price into commodityData and sends it to the order screen, whose result can
 * trigger another reload.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.view.MyScrollView;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.SetQuestionNumberAdapter;
import dialog.CustomDialog;

import org.json.JSONObject;

/**
 * 课程目录
 */
public class CourseCatalogueActivity extends BaseActivity implements View.OnClickListener, MyScrollView.ScrollYListener {
    private ImageView shareButton;
    private TextView titleText;
    private ImageView downloadButton;
    private TextView priceText;
    private TextView courseTitleText;
    private RelativeLayout handoutLayout;
    private RelativeLayout catalogLayout;
    private RelativeLayout teacherLayout;
    private TextView handoutTabText;
    private TextView catalogTabText;
    private TextView teacherTabText;
    private View handoutIndicator;
    private View catalogIndicator;
    private View teacherIndicator;
    private CheckBox collectCheckBox;
    private NetworkImageView coverImage;
    /**
     * Id sent to commoditydetail. It starts as the launching intent's extra and is replaced by
     * applySelection with the id of the chosen class type before a reload.
     */
    private String commodityId;
    private FragmentManager fragmentManager;
    /**
     * Set before a reload caused by a selection or by the order screen. setupFragments consumes it
     * to rebuild both fragments with the new detail instead of keeping the first ones.
     */
    private boolean needReload = false;
    /**
     * Last parsed detail response. The order of its getList() defines the index of each entry in
     * courseGroups, and computeOrderPrice overwrites its id and price before it is serialised for
     * the order screen.
     */
    private CommodityData commodityData;
    private CourseIntroductionFragment introductionFragment;
    private IntroductionTeachersFragment teachersFragment;
    /**
     * Index 0 is the introduction fragment and index 1 is the teachers fragment; switchTab relies
     * on this order.
     */
    private Fragment[] fragments;
    private TextView buyButton;
    private LinearLayout classStateLayout;
    private RelativeLayout selectionOneLayout;
    private RelativeLayout selectionTwoLayout;
    private TextView courseGroupText;
    private TextView selectedItemText;
    /**
     * Holds one entry per element of commodityData.getList(), at the same index. Every loop that
     * pairs courseGroups.get(k) with getList().get(k) depends on this. The list is built once and
     * kept across reloads.
     */
    private List<SetQuestionNumberData> courseGroups;
    /**
     * Class types of all chosen subjects, merged by title so that each title appears once. Entries
     * are matched back to products by title, not by id.
     */
    private List<SetQuestionNumberData> chapterItems;
    /**
     * Running sum that is reset at the start of computeOrderPrice and of the summing branches of
     * applySelection. It only holds a valid sum right after one of them runs.
     */
    double totalPrice = 0;

    private SetQuestionNumberAdapter chapterAdapter;
    /**
     * Set when a selection triggers a detail reload, so that bindCommodity recomputes the
     * multi-subject price once the new detail arrives.
     */
    private boolean pendingRefresh = false;

    // 弹窗打开时的选中状态，未确认就关闭时据此恢复
    private List<Integer> pendingSelection;
    /**
     * Set by a dialog's confirm button so that its dismiss listener keeps the new choice. The
     * listener resets it to false for the next dialog.
     */
    private boolean confirmed;
    /**
     * Title of the chosen class type. refreshChapterSelection uses it to mark the matching merged
     * item, and the class-type dialog updates it on each tap, before confirmation.
     */
    private String selectedTitle;
    private TextView consultText;
    private LinearLayout tabContainer;
    private LinearLayout stickyTabContainer;
    private LinearLayout topTabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        // May be null if the extra is absent; it is sent as the id parameter of the first detail
        // request.
        commodityId = getIntent().getStringExtra("commodityId");
        fragmentManager = getSupportFragmentManager();
        // Views are bound before the request because the 101 response handled in onSuccess2 writes
        // into them.
        bindViews();
        loadData();
    }

    private void collectCommodity() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Request code 102 is handled in onSuccess2 with a success toast; the response does not
        // change the state of the box.
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("commodityid", commodityData.getId());
        params.put("categoryId", "1414");
        requestApiWithCode(App.apiHost
                + "/commodity/commodityCollect", "【选课】收藏商品", params, 102);
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("commodityid", commodityData.getId());
        params.put("categoryId", "1414");
        // Request code 103 is answered in onSuccess2 with a success toast on success.
        requestApiWithCode(App.apiHost
                + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", params, 103);
    }

    private void loadData() {
        // This is the only load step; the UI is filled in once the 101 response reaches
        // onSuccess2.
        requestCommodityDetail();
    }

    private void bindViews() {
        ((MyScrollView) findViewById(R.id.id_scr)).setOnScrollChangeListener(this);
        tabContainer = findViewById(R.id.ll_tabView);
        stickyTabContainer = findViewById(R.id.id_top_ll_tabView);
        topTabContainer = findViewById(R.id.ll_tabTopView);
        consultText = (TextView) findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);
        LinearLayout oneLayout = (LinearLayout) findViewById(R.id.id_ll_one);

        shareButton = (ImageView) findViewById(R.id.id_share);
        shareButton.setOnClickListener(this);
        //根据功能开关隐藏分享按钮
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            shareButton.setVisibility(View.GONE);
        }
        buyButton = (TextView) findViewById(R.id.id_to_buy);
        buyButton.setOnClickListener(this);
        collectCheckBox = (CheckBox) findViewById(R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.id_title);
        downloadButton = (ImageView) findViewById(R.id.id_down);
        downloadButton.setOnClickListener(this);
        coverImage = (NetworkImageView) findViewById(R.id.id_tv);
        coverImage.setOnClickListener(this);
        priceText = (TextView) findViewById(R.id.id_tv_money);
        courseTitleText = (TextView) findViewById(R.id.coursetitle_tv);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLayout.setOnClickListener(this);
        handoutTabText = (TextView) findViewById(R.id.handout_tv);
        catalogTabText = (TextView) findViewById(R.id.catalog_tv);
        teacherTabText = (TextView) findViewById(R.id.teacher_tv);
        handoutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);
        teacherIndicator = findViewById(R.id.teacher_v);
        TextView tryText = (TextView) findViewById(R.id.try_tv);
        classStateLayout = (LinearLayout) findViewById(R.id.id_ll_class_state);
        selectionOneLayout = (RelativeLayout) findViewById(R.id.id_rl_one);
        // Opens the subject dialog; the value 1 selects the subject branch of showSelectionDialog.
        selectionOneLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showSelectionDialog(SET_QUESTION_NUMBER_ONE);
            }
        });
        selectionTwoLayout = (RelativeLayout) findViewById(R.id.id_rl_two);
        // Opens the class-type dialog; any type other than 1 takes that branch.
        selectionTwoLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showSelectionDialog(SET_QUESTION_NUMBER_TWO);
            }
        });
        courseGroupText = (TextView) findViewById(R.id.id_tv_one);
        selectedItemText = (TextView) findViewById(R.id.id_tv_class_state);

    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeChatInstalled() {
        // A new API object is created and registered with appKey on each call and is used only for
        // the installed check.
        IWXAPI tempWxApi = WXAPIFactory.createWXAPI(activityContext, null);
        tempWxApi.registerApp(appKey);
        return tempWxApi.isWXAppInstalled();
    }

    private void bindCommodity() {
        // When App.isPaused is true the box is left as it is; in that state the click handler
        // keeps it unchecked.
        if (!App.isPaused) {
            if (commodityData.getIsCollect() == 0) {
                collectCheckBox.setChecked(false);
            } else {
                collectCheckBox.setChecked(true);
            }
        }
        // Both the title and the header show the course name followed by the product title, with
        // no separator.
        titleText.setText(commodityData.getCoursename() + commodityData.getTitle());
        coverImage.setImageUrl(commodityData.getCover(), App.imageLoader);
        priceText.setText(commodityData.getPrice());
        courseTitleText.setText(commodityData.getCoursename() + commodityData.getTitle());

        // 如果有待确认的选课变更（来自弹窗确认后重新获取详情），刷新数据
        if (pendingRefresh) {
            // Cleared before use so that only the first detail response after a selection
            // recomputes the price. applySelection(3) runs here before refreshChapterSelection in
            // onSuccess2, so it pairs the previous courseGroups and chapterItems with the new
            // detail list.
            pendingRefresh = false;
            applySelection(3);
        }
    }

    /**
     * 计算下单价格
     * 拼接选中科目下与选中班型同名的商品ID，并累计其价格
     */
    private void computeOrderPrice() {
        // Walks the chosen merged class types i and the chosen subject indexes j, and looks for
        // class types with the same title inside each chosen subject.
        totalPrice = 0;
        StringBuilder ids = new StringBuilder();
        int selectedCount = 0;
        if (chapterItems == null) return;

        for (int i = 0; i < chapterItems.size(); i++) {
            if (!chapterItems.get(i).isChoose()) continue;
            for (int j = 0; j < courseGroups.size(); j++) {
                if (!courseGroups.get(j).isChoose()) continue;
                // Index j of courseGroups is used as an index into getList(), which holds because
                // courseGroups is built in that order.
                for (int k = 0; k < commodityData.getList().get(j).getBanxinglist().size(); k++) {
                    if (commodityData.getList().get(j).getBanxinglist().get(k).getTitle()
                            .equals(chapterItems.get(i).getTitle())) {
                        ids.append(commodityData.getList().get(j).getBanxinglist().get(k).getId());
                        // Every matching id is joined with a '|' even when its price is empty.
                        // Only priced matches add to totalPrice and selectedCount.
                        ids.append("|");
                        if (commodityData.getList().get(j).getBanxinglist().get(k).getPrice() != null
                                && !commodityData.getList().get(j).getBanxinglist().get(k).getPrice().isEmpty()) {
                            totalPrice = totalPrice + Double.parseDouble(
                                    commodityData.getList().get(j).getBanxinglist().get(k).getPrice());
                            selectedCount++;
                        }
                    }
                }
            }
        }

        // With no match, commodityData keeps its own id and price.
        if (ids.length() == 0) return;
        // Removes the trailing separator. Example: subjects A and B are chosen, each with a
        // 'Basic' class type, priced 100 and 150, with ids a1 and b1. The id becomes a1|b1 and
        // totalPrice becomes 250.0.
        ids.deleteCharAt(ids.length() - 1);
        commodityData.setId(ids.toString());
        // The price fields are overwritten only when more than one priced match was found. With
        // one match the id changes but the server price stays.
        if (selectedCount > 1) {
            commodityData.setPrice(String.valueOf(totalPrice));
            commodityData.setCostprice(String.valueOf(totalPrice));
        }
    }

    /**
     * 设置子界面
     */
    private void setupFragments() {
        // After a selection or an order-screen reload, both fragments are rebuilt so that their
        // arguments carry the newly loaded detail.
        if (needReload) {
            needReload = false;
            if (introductionFragment != null && teachersFragment != null) {
                fragmentTransaction.remove(introductionFragment);
                fragmentTransaction.remove(teachersFragment);
                introductionFragment = new CourseIntroductionFragment();
                teachersFragment = new IntroductionTeachersFragment();
                Bundle bundle = new Bundle();
                // Both fragments receive the same bundle, which holds the whole detail as JSON
                // under the key commodityData.
                bundle.putString("commodityData", new Gson().toJson(commodityData));
                introductionFragment.setArguments(bundle);
                teachersFragment.setArguments(bundle);
                fragments = new Fragment[]{
                        introductionFragment, teachersFragment};
                supportFragmentManager = getSupportFragmentManager();
                fragmentTransaction = supportFragmentManager.beginTransaction();
                // replace puts the new introduction fragment into catalog_fl in place of what was
                // there. The teachers fragment is then added and hidden, so tab 0 shows after a
                // reload.
                fragmentTransaction.replace(R.id.catalog_fl,
                        introductionFragment);
                fragmentTransaction.add(R.id.catalog_fl,
                        teachersFragment);
                fragmentTransaction.show(introductionFragment);
                fragmentTransaction.hide(teachersFragment);
                fragmentTransaction.commit();
            }

        } else if (introductionFragment == null
                || teachersFragment == null) {
            // First load: both fragments are created here once. Later loads without needReload
            // leave them as they are.
            introductionFragment = new CourseIntroductionFragment();
            teachersFragment = new IntroductionTeachersFragment();
            Bundle bundle = new Bundle();
            bundle.putString("commodityData", new Gson().toJson(commodityData));
            introductionFragment.setArguments(bundle);
            teachersFragment.setArguments(bundle);
            fragments = new Fragment[]{
                    introductionFragment, teachersFragment};
            supportFragmentManager = getSupportFragmentManager();
            fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.catalog_fl,
                    introductionFragment);
            fragmentTransaction.add(R.id.catalog_fl,
                    teachersFragment);
            fragmentTransaction.show(introductionFragment);
            fragmentTransaction.hide(teachersFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 根据选中的科目重建班型列表，并更新科目显示
     */
    private void refreshChapterSelection() {
        // On the first call only, each subject starts chosen when its title equals
        // courseGroupText, which onSuccess2 sets just before calling this. Each subject's first
        // class-type title is read with get(0), so every subject needs at least one class type.
        if (courseGroups == null) {
            courseGroups = new ArrayList<>();
            for (int i = 0; i < commodityData.getList().size(); i++) {
                courseGroups.add(new SetQuestionNumberData(commodityData.getList().get(i).getTitle(),
                        courseGroupText.getText().toString().equals(commodityData.getList().get(i).getTitle()),
                        commodityData.getList().get(i).getCourseid(),
                        commodityData.getList().get(i).getBanxinglist().get(0).getTitle()));
            }
        } else {
            // On later calls, the subject label shows the single chosen title, or 多科 when several
            // are chosen. With none chosen, the label is left as it was.
            String chosenTitle = "";
            int count = 0;
            for (int i = 0; i < courseGroups.size(); i++) {
                if (courseGroups.get(i).isChoose()) {
                    count++;
                    chosenTitle = commodityData.getList().get(i).getTitle();
                }
            }
            if (count == 1) {
                courseGroupText.setText(chosenTitle);
            } else if (count > 1) {
                courseGroupText.setText("多科");
            }
        }

        if (chapterItems == null) {
            // The list is cleared in later calls rather than replaced, so an adapter built on this
            // same object sees the new content.
            chapterItems = new ArrayList<>();
        } else {
            chapterItems.clear();
        }
        // 合并选中科目下的班型，同名班型只保留一个
        for (int i = 0; i < courseGroups.size(); i++) {
            if (courseGroups.get(i).isChoose()) {
                for (int j = 0; j < commodityData.getList().get(i).getBanxinglist().size(); j++) {
                    String banxingTitle = commodityData.getList().get(i).getBanxinglist().get(j).getTitle();
                    // Example: subjects A [Basic, Plus] and B [Basic, VIP], both chosen, give
                    // Basic, Plus, VIP. The courseid kept for Basic comes from A, the first
                    // subject that has it.
                    if (chapterItems.size() != 0) {
                        boolean exists = false;
                        for (int k = 0; k < chapterItems.size(); k++) {
                            if (chapterItems.get(k).getTitle().equals(banxingTitle)) {
                                // A duplicate title can still mark the kept item chosen when it
                                // equals selectedTitle.
                                if (banxingTitle.equals(selectedTitle)) {
                                    chapterItems.get(k).setChoose(true);
                                }
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            chapterItems.add(new SetQuestionNumberData(banxingTitle,
                                    banxingTitle.equals(selectedTitle),
                                    commodityData.getList().get(i).getBanxinglist().get(j).getCourseid()));
                        }
                    } else {
                        chapterItems.add(new SetQuestionNumberData(banxingTitle,
                                banxingTitle.equals(selectedTitle),
                                commodityData.getList().get(i).getBanxinglist().get(j).getCourseid()));
                    }
                }
            }
        }

        // 没有选中的班型时默认选中第一个
        if (chapterItems.size() > 0) {
            boolean hasChosen = false;
            for (int i = 0; i < chapterItems.size(); i++) {
                if (chapterItems.get(i).isChoose()) {
                    hasChosen = true;
                    break;
                }
            }
            if (!hasChosen) {
                // Falls back to the first merged item and updates the label. When no subject is
                // chosen the list is empty and this is skipped.
                selectedTitle = chapterItems.get(0).getTitle();
                selectedItemText.setText(selectedTitle);
                chapterItems.get(0).setChoose(true);
            }
        }
    }

    /**
     * The values 1 and 2 serve as both the dialog type and the applySelection type; 3 is passed
     * directly for the post-reload price pass.
     */
    private static final int SET_QUESTION_NUMBER_ONE = 0X01;
    private static final int SET_QUESTION_NUMBER_TWO = 0X02;

    /**
     * 显示选课弹窗（科目选择 / 板型选择）
     * type: 1=科目，2=板型
     */
    private void showSelectionDialog(final int type) {
        // 初始化本次弹窗的选中状态暂存
        if (pendingSelection == null) {
            // Holds the indexes that were chosen when the dialog opened. An empty snapshot means
            // the dismiss listener restores nothing.
            pendingSelection = new ArrayList<>();
        } else {
            pendingSelection.clear();
        }

        final Dialog dialog = new Dialog(activityContext,
                R.style.dialog_style);
        final Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View rootView = window.getDecorView();
            rootView.setBackgroundColor(0x00000000);
            rootView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // Touching outside dismisses without confirming, which goes through the rollback in the
        // dismiss listener.
        dialog.setCanceledOnTouchOutside(true);

        final View contentView = LayoutInflater.from(activityContext)
                .inflate(R.layout.activity_set_question_number, null);

        ListView listView = (ListView) contentView.findViewById(R.id.id_list);
        TextView commitButton;

        // If the list for the chosen type is null or empty, the dialog still opens, but no
        // adapter, dismiss listener or confirm click handler is set.
        if (type == 1) {
            // 科目选择
            if (courseGroups != null && courseGroups.size() != 0) {

                // 初始化暂存选中状态
                for (int i = 0; i < courseGroups.size(); i++) {
                    if (courseGroups.get(i).isChoose()) {
                        pendingSelection.add(i);
                    }
                }
                // The adapter works on courseGroups itself, so taps change the real choice flags,
                // and the rollback has to undo them.
                chapterAdapter = new SetQuestionNumberAdapter(this, courseGroups);

                commitButton = (TextView) contentView.findViewById(R.id.id_commit);
                // 弹窗关闭时：如果没有确认，回滚到暂存状态
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Rebuilds every flag from the snapshot: indexes in pendingSelection
                        // become chosen and all others become unchosen.
                        if (!confirmed && pendingSelection != null && pendingSelection.size() > 0) {
                            for (int i = 0; i < courseGroups.size(); i++) {
                                boolean isPending = false;
                                for (int j = 0; j < pendingSelection.size(); j++) {
                                    if (i == pendingSelection.get(j)) {
                                        isPending = true;
                                        break;
                                    }
                                }
                                courseGroups.get(i).setChoose(isPending);
                            }
                        }
                        confirmed = false;
                    }
                });
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // confirmed is set before dismiss so the listener leaves the new flags.
                        // refreshChapterSelection rebuilds the class types from the chosen
                        // subjects before applySelection reads them.
                        confirmed = true;
                        refreshChapterSelection();
                        dialog.dismiss();
                        applySelection(SET_QUESTION_NUMBER_ONE);
                    }
                });
                listView.setAdapter(chapterAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Entries with a null courseid change nothing on a tap except the adapter
                        // refresh. Integer.parseInt throws on a courseid that is not numeric.
                        if (courseGroups.get(position).getCourseid() != null) {

                            // A subject is added to the current choice only when its courseid is
                            // non-negative and its class name already has a chosen subject; any
                            // other tap replaces the choice with this subject. Example: A and B
                            // share class X, C has class Y, and A is chosen. Tapping B adds it.
                            // Tapping A then removes it because two are chosen. Tapping C clears
                            // all and chooses C.
                            if (Integer.parseInt(courseGroups.get(position).getCourseid()) >= 0
                                    && isClassSelected(courseGroups.get(position).getClassName())) {

                                // Subjects with a negative courseid are cleared first and are not
                                // counted.
                                int num = 0;
                                for (int i = 0; i < courseGroups.size(); i++) {
                                    //如果板型id值不为空
                                    if (courseGroups.get(i).getCourseid() != null) {
                                        //如果该板型id值小于零
                                        if (Integer.parseInt(courseGroups.get(i).getCourseid()) < 0) {
                                            //将该板型id值小于零的板型选中状态设置为false
                                            courseGroups.get(i).setChoose(false);
                                        }
                                    }

                                    //记录被选中的板型的个数
                                    if (courseGroups.get(i).isChoose()) {
                                        num++;
                                    }
                                }

                                //如果被选中的板型的个数大于1个，我们就改变当前选中板型的选中状态
                                if (num > 1) {
                                    // With more than one chosen, the tap toggles this subject.
                                    // With one or none chosen, the tap can only turn it on, so the
                                    // last chosen subject cannot be cleared.
                                    courseGroups.get(position).setChoose(!courseGroups.get(position).isChoose());
                                } else {
                                    //否则如果该班型未被选中，就将该班型选中状态设置为true
                                    if (!courseGroups.get(position).isChoose()) {
                                        courseGroups.get(position).setChoose(true);
                                    }
                                }

                            } else {

                                //将其他所有的班型都设置为未选中
                                for (int i = 0; i < courseGroups.size(); i++) {
                                    // Because every flag is cleared first, the toggle that follows
                                    // always leaves this subject chosen.
                                    courseGroups.get(i).setChoose(false);
                                }
                                //然后将选中的班型选中状态设置为true
                                courseGroups.get(position).setChoose(!courseGroups.get(position).isChoose());
                            }

                        }

                        if (chapterAdapter != null) {
                            // Passes the same list back so the rows redraw with the changed flags.
                            chapterAdapter.setItems(courseGroups);
                        }
                    }
                });
            }

        } else {
            // 板型选择
            if (chapterItems != null && chapterItems.size() != 0) {

                // 初始化暂存选中状态
                for (int i = 0; i < chapterItems.size(); i++) {
                    if (chapterItems.get(i).isChoose()) {
                        pendingSelection.add(i);
                    }
                }

                // 弹窗关闭时：如果没有确认，回滚到暂存状态
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Same rollback as in the subject dialog, applied to chapterItems.
                        if (!confirmed && pendingSelection != null && pendingSelection.size() > 0) {
                            for (int i = 0; i < chapterItems.size(); i++) {
                                boolean isPending = false;
                                for (int j = 0; j < pendingSelection.size(); j++) {
                                    if (i == pendingSelection.get(j)) {
                                        isPending = true;
                                        break;
                                    }
                                }
                                chapterItems.get(i).setChoose(isPending);
                            }
                        }
                        confirmed = false;
                    }
                });

                // Built on chapterItems itself, like the subject dialog's adapter.
                chapterAdapter = new SetQuestionNumberAdapter(this, chapterItems);

                commitButton = (TextView) contentView.findViewById(R.id.id_commit);
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        confirmed = true;
                        // selectedTitle was already set by the last tap; the label changes only on
                        // confirm.
                        selectedItemText.setText(selectedTitle);
                        dialog.dismiss();
                        // Looks up the product id for the chosen class type and reloads the
                        // detail.
                        applySelection(SET_QUESTION_NUMBER_TWO);
                    }
                });

                listView.setAdapter(chapterAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Single choice: only the tapped row is chosen, and selectedTitle follows
                        // it at once.
                        for (int i = 0; i < chapterItems.size(); i++) {
                            if (i == position) {
                                selectedTitle = chapterItems.get(position).getTitle();
                                chapterItems.get(i).setChoose(true);
                            } else {
                                chapterItems.get(i).setChoose(false);
                            }
                        }
                        if (chapterAdapter != null) {
                            chapterAdapter.setItems(chapterItems);
                        }

                    }
                });
            }
        }

        dialog.setContentView(contentView);
        dialog.show();
        if (window != null) {
            // Before drawing, the dialog height is set to the content height, capped at 65% of the
            // screen. For example, on a display 2000 px tall, content of 1500 px is cut to 1300.
            // The listener stays registered and reapplies the height on each draw pass.
            contentView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            int realContentHeight = contentView.getMeasuredHeight();
                            WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();
                            if (wm != null) {
                                wm.getDefaultDisplay().getMetrics(dm);
                                int maxHeight = (int) (dm.heightPixels * 0.65);
                                if (realContentHeight < maxHeight) {
                                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, realContentHeight);
                                } else {
                                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                                }
                            }
                            return true;
                        }
                    });
        }
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // 无法设置深色状态栏文字时，改用半透明的状态栏颜色
        if (!LoginUtils.setDarkStatusBarText(this, true)) {
            LoginUtils.setStatusBarColor(this, Color.parseColor("#55000000"));
        }
    }

    /**
     * Sends the current commodityId with the account's uid. onSuccess2 handles the response under
     * request code 101.
     */
    public void requestCommodityDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost
                + "/commodity/commoditydetail", "【选课】获取课程商品详情", params, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 40055 for request code 0, the code used when starting
        // ConfirmationOrdersActivity, reloads the detail and rebuilds the fragments.
        if (resultCode == 40055 && requestCode == 0) {
            needReload = true;
            requestCommodityDetail();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction clickTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            // The handout and catalogue tabs both show fragment 0; only the teacher tab shows
            // fragment 1. Each branch recolours all three labels and indicators so that just one
            // tab looks selected.
            case R.id.handout_rl:
                handoutTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutIndicator.setVisibility(View.VISIBLE);
                catalogTabText.setTextColor(getResources().getColor(R.color.g333333));
                catalogIndicator.setVisibility(View.GONE);
                teacherTabText.setTextColor(getResources().getColor(R.color.g333333));
                teacherIndicator.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.catalog_rl:
                handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setVisibility(View.GONE);
                catalogTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                catalogIndicator.setVisibility(View.VISIBLE);
                teacherTabText.setTextColor(getResources().getColor(R.color.g333333));
                teacherIndicator.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.teacher_rl:
                handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setVisibility(View.GONE);
                catalogTabText.setTextColor(getResources().getColor(R.color.g333333));
                catalogIndicator.setVisibility(View.GONE);
                teacherTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                teacherIndicator.setVisibility(View.VISIBLE);
                switchTab(1);
                break;
            case R.id.id_to_buy:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // computeOrderPrice runs first because it writes the joined ids and the summed
                    // price into commodityData, which is then serialised for the order screen.
                    computeOrderPrice();
                    orderIntent = new Intent(this, ConfirmationOrdersActivity.class);
                    orderIntent.putExtra("commodityData", new Gson().toJson(commodityData));
                    orderIntent.putExtra("fromid", 6);
                    // Request code 0 is the code onActivityResult checks before triggering a
                    // reload.
                    startActivityForResult(orderIntent, 0);
                } else {
                    toastResource(R.string.network_error);
                }

                break;

            case R.id.collection_cb:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // When App.isPaused is true, the box is reset to unchecked and
                    // LoginGuard.requireLogin is called instead of a request. Otherwise the new
                    // checked state of the box decides between collect and cancel.
                    if (!App.isPaused) {
                        if (collectCheckBox.isChecked()) {
                            collectCommodity();
                        } else {
                            cancelCollect();
                        }
                    } else {
                        collectCheckBox.setChecked(false);
                        LoginGuard.requireLogin(activityContext);
                    }

                } else {
                    toastResource(R.string.network_error);
                }

                break;
            case R.id.id_share:
                // Runs after a 100 ms delay. It saves the bundled share_wx image as /SignShare.png
                // and shares it to a chat with an empty title and description, so shareToWeChat
                // takes the local-image branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = BitmapFactory.decodeResource(activityContext.getResources(),
                                R.mipmap.share_wx, null);
                        String path = ShareHelper.saveBitmapToShareDir(bitmap,
                                "/SignShare.png");
                        shareToWeChat(0, path, "", "", 0);

                    }
                }, 100);


                break;
            case R.id.id_down:
                // Calls showProgress, overridden below, to show the purchase-required dialog with
                // this message.
                showProgress("该课程报名后才可下载~~");
                break;
            case R.id.zixun_tv:
                new CallDialogHelper().showCallDialog(this);
                break;
            default:
                break;
        }
        clickTransaction.commit();

    }

    /**
     * 检查该班级是否已有选中的科目
     */
    private boolean isClassSelected(String className) {
        // Returns false before courseGroups exists. Otherwise it is true when any chosen subject
        // has the given class name.
        if (courseGroups == null) return false;
        for (int i = 0; i < courseGroups.size(); i++) {
            if (courseGroups.get(i).isChoose() && className.equals(courseGroups.get(i).getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 应用弹窗选择结果并更新界面
     *
     * @param type SET_QUESTION_NUMBER_ONE=科目确认, TWO=板型确认, 3=服务端数据回来后刷新价格
     */
    private void applySelection(int type) {
        // Stays empty when no chosen class type matches a class type of a chosen subject; in that
        // case no reload is made.
        String choseCommodityId = "";

        if (type == SET_QUESTION_NUMBER_ONE) {
            int count = 0;
            for (int i = 0; i < courseGroups.size(); i++) {
                if (courseGroups.get(i).isChoose()) count++;
            }
            // With one or no chosen subject, the first chosen class type found under a chosen
            // subject gives the new product id. With no subject chosen, the loops find nothing.
            if (count <= 1) {
                // 单科：从板型列表找商品ID，触发接口重新获取
                for (int j = 0; j < chapterItems.size(); j++) {
                    if (chapterItems.get(j).isChoose()) {
                        for (int k = 0; k < courseGroups.size(); k++) {
                            if (courseGroups.get(k).isChoose()) {
                                for (int i = 0; i < commodityData.getList().get(k).getBanxinglist().size(); i++) {
                                    if (chapterItems.get(j).getTitle()
                                            .equals(commodityData.getList().get(k).getBanxinglist().get(i).getTitle())) {
                                        choseCommodityId = commodityData.getList().get(k).getBanxinglist().get(i).getId();
                                        break;
                                    }
                                }
                            }
                            if (!choseCommodityId.isEmpty()) break;
                        }
                    }
                    if (!choseCommodityId.isEmpty()) break;
                }
                // pendingRefresh and needReload are set before the request, so the next 101
                // response recomputes the price in bindCommodity and rebuilds the fragments.
                if (!choseCommodityId.isEmpty()) {
                    commodityId = choseCommodityId;
                    pendingRefresh = true;
                    needReload = true;
                    requestCommodityDetail();
                }
            } else {
                // 多科：本地计算总价，不调用接口
                totalPrice = 0;
                // With several subjects, every chosen class type is priced in every chosen subject
                // that has it, and the sum is shown without a request. Example: Basic at 100 in A
                // and 150 in B shows 250.0.
                for (int j = 0; j < chapterItems.size(); j++) {
                    if (chapterItems.get(j).isChoose()) {
                        for (int k = 0; k < courseGroups.size(); k++) {
                            if (courseGroups.get(k).isChoose()) {
                                for (int i = 0; i < commodityData.getList().get(k).getBanxinglist().size(); i++) {
                                    if (chapterItems.get(j).getTitle()
                                            .equals(commodityData.getList().get(k).getBanxinglist().get(i).getTitle())
                                            && commodityData.getList().get(k).getBanxinglist().get(i).getPrice() != null
                                            && !commodityData.getList().get(k).getBanxinglist().get(i).getPrice().isEmpty()) {
                                        totalPrice = Double.parseDouble(
                                                commodityData.getList().get(k).getBanxinglist().get(i).getPrice())
                                                + totalPrice;
                                    }
                                }
                            }
                        }
                    }
                }
                // The sum is shown as a double, such as 250.0, even when only one subject had a
                // price.
                priceText.setText(String.valueOf(totalPrice));
            }
        } else if (type == SET_QUESTION_NUMBER_TWO) {
            // 板型切换：从板型列表找商品ID，触发接口重新获取
            for (int j = 0; j < chapterItems.size(); j++) {
                // Same lookup as in the single-subject branch: the first matching id wins, and a
                // reload follows.
                if (chapterItems.get(j).isChoose()) {
                    for (int k = 0; k < courseGroups.size(); k++) {
                        if (courseGroups.get(k).isChoose()) {
                            for (int i = 0; i < commodityData.getList().get(k).getBanxinglist().size(); i++) {
                                if (chapterItems.get(j).getTitle()
                                        .equals(commodityData.getList().get(k).getBanxinglist().get(i).getTitle())) {
                                    choseCommodityId = commodityData.getList().get(k).getBanxinglist().get(i).getId();
                                    break;
                                }
                            }
                        }
                        if (!choseCommodityId.isEmpty()) break;
                    }
                }
                if (!choseCommodityId.isEmpty()) break;
            }
            if (!choseCommodityId.isEmpty()) {
                commodityId = choseCommodityId;
                pendingRefresh = true;
                needReload = true;
                requestCommodityDetail();
            }
        } else if (type == 3) {
            // 服务端选课数据返回后，刷新价格显示
            totalPrice = 0;
            // count counts priced matches across all chosen subjects. The label is replaced only
            // when count exceeds one, so a single-subject reload keeps the price that
            // bindCommodity set.
            int count = 0;
            for (int j = 0; j < chapterItems.size(); j++) {
                if (chapterItems.get(j).isChoose()) {
                    for (int k = 0; k < courseGroups.size(); k++) {
                        if (courseGroups.get(k).isChoose()) {
                            for (int i = 0; i < commodityData.getList().get(k).getBanxinglist().size(); i++) {
                                if (chapterItems.get(j).getTitle()
                                        .equals(commodityData.getList().get(k).getBanxinglist().get(i).getTitle())
                                        && commodityData.getList().get(k).getBanxinglist().get(i).getPrice() != null
                                        && !commodityData.getList().get(k).getBanxinglist().get(i).getPrice().isEmpty()) {
                                    totalPrice = Double.parseDouble(
                                            commodityData.getList().get(k).getBanxinglist().get(i).getPrice())
                                            + totalPrice;
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
            if (count > 1) {
                priceText.setText(String.valueOf(totalPrice));
            }
        }
    }

    /**
     * Used only in the buy branch of onClick.
     */
    private Intent orderIntent;

    /**
     * 分享到微信
     *
     * @param type        0:好友，其他:朋友圈
     * @param imageUrl    网页地址，标题和描述都为空时为本地图片路径
     * @param title       标题
     * @param description 描述
     * @param defImageRid 缩略图资源，0 时使用默认图片
     */
    public void shareToWeChat(int type, String imageUrl, String title, String description, int defImageRid) {
        // Stops with a toast when the installed check fails, so wxApi.sendReq is not reached.
        if (!isWeChatInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        // A non-empty title or description makes a web-page share whose URL is imageUrl and whose
        // thumbnail comes from a resource. Otherwise imageUrl is read as a local image file.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = imageUrl;
            msg = new WXMediaMessage(webPage);

            // A resource id of 0 selects applog as the thumbnail. The bitmap is recycled only
            // after setThumbImage has received it, so that order must stay.
            if (defImageRid == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), defImageRid);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        } else {
            msg = new WXMediaMessage();
            // If the file cannot be read, the message is sent without a media object.
            attachThumbnail(msg, imageUrl);
        }

        msg.title = title;
        msg.description = description;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
        req.message = msg;
        // Type 0 shares to a chat session; any other value shares to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口发送数据到微信
        wxApi.sendReq(req);
    }


    @Override
    protected void onRequestFailed(int requestCode) {
        // Shown for every request code, including the collect calls 102 and 103. Confirming it
        // closes the loading dialog and finishes the activity.
        showConfirmDialog("该课程未有相关内容！", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int flag, View v) {

                dismissLoadingDialog();
                finish();
            }
        });
    }

    @Override
    protected void onSuccess2(String result, int requestCode) throws Exception {
        super.onSuccess2(result, requestCode);
        JSONObject jsonObject;
        switch (requestCode) {
            case 101://获取课程详情
                jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                commodityData = gson.fromJson(jsonObject.toString(), CommodityData.class);
                // The detail is used only when errcode parses to 0 and errmsg is 'ok'; otherwise
                // nothing is updated. A non-numeric errcode throws out of this method.
                if (commodityData != null && Integer.parseInt(commodityData.getErrcode()) == 0 && commodityData.getErrmsg().equals("ok")) {
                    // bindCommodity runs before setupFragments and the class-type pass, so its
                    // pending price pass sees the new list together with the old selection lists.
                    bindCommodity();
                    setupFragments();
                    //显示班型
                    if (commodityData.getList() != null && commodityData.getList().size() > 0) {
                        classStateLayout.setVisibility(View.VISIBLE);

                        for (int i = 0; i < commodityData.getList().size(); i++) {
                            for (int j = 0; j < commodityData.getList().get(i).getBanxinglist().size(); j++) {
                                // Finds the class type whose id equals the product's own id and
                                // copies its title, and its subject's title, to the labels.
                                // refreshChapterSelection reads those labels to set the first-time
                                // choices.
                                if (commodityData.getList().get(i).getBanxinglist().get(j).getId().equals(commodityData.getId())) {
                                    selectedTitle = commodityData.getList().get(i).getBanxinglist().get(j).getTitle();
                                    selectedItemText.setText(selectedTitle);
                                    courseGroupText.setText(commodityData.getList().get(i).getTitle());
                                    break;
                                }

                            }
                        }
                        // Rebuilds the class types from the subject flags. courseGroups is created
                        // here on the first successful response only.
                        refreshChapterSelection();


                    } else {
                        // Without a list, the whole selector row is hidden and the selection lists
                        // are not built.
                        classStateLayout.setVisibility(View.GONE);

                    }
                }
                break;
            case 102:
                jsonObject = new JSONObject(result);
                // Only a success toast is shown. An error reply shows no message and leaves the
                // box as the user set it.
                if (jsonObject.getInt("errcode") == 0 && jsonObject.getString("errmsg").equals("ok")) {
                    ToastUtils.makeText(activityContext, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 103:
                jsonObject = new JSONObject(result);
                if (jsonObject.getInt("errcode") == 0 && jsonObject.getString("errmsg").equals("ok")) {
                    ToastUtils.makeText(activityContext, "取消成功", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }


    }

    private void attachThumbnail(WXMediaMessage msg, String filePath) {
        FileInputStream fis = null;
        Bitmap bmp = null;
        try {
            // A missing file is only logged; bmp stays null, and the method returns without
            // setting media on msg.
            fis = new FileInputStream(filePath);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    //界面切换
    private FragmentManager supportFragmentManager;
    /**
     * Shared between setupFragments and switchTab; each of them begins a fresh transaction before
     * using it.
     */
    private FragmentTransaction fragmentTransaction;

    private void switchTab(int position) {
        // Tab clicks before the first successful detail response do nothing, because
        // setupFragments sets both fields.
        if (supportFragmentManager == null || fragments == null) {
            return;
        }
        fragmentTransaction = supportFragmentManager.beginTransaction();
        if (position == 0) {
            fragmentTransaction.hide(fragments[1]);
            fragmentTransaction.show(fragments[0]);
            // commitAllowingStateLoss lets a tab switch commit even after the activity state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(fragments[0]);
            fragmentTransaction.show(fragments[1]);
            fragmentTransaction.commitAllowingStateLoss();

        }

    }

    @Override
    public void showProgress(String message) {
        // Overrides the base showProgress to show a custom dialog with the message; only the
        // cancel button closes it.
        View view = View.inflate(activityContext, R.layout.dialog_need_buy, null);
        TextView textView = (TextView) view.findViewById(R.id.id_message);
        textView.setText(message);
        final CustomDialog needBuyDialog = new CustomDialog(activityContext, 0, 0, view,
                R.style.MyDialogStyle);
        needBuyDialog.show();

        needBuyDialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needBuyDialog.dismiss();
            }
        });
        needBuyDialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onVerticalScroll(int scrollY) {
        // This is the top of the in-page tab holder within its parent. Once the scroll offset
        // reaches it, the strip moves into topTabContainer, and it moves back below that point.
        // Example: with the holder at 600 px, a scrollY of 650 pins the strip, and 599 or 0 unpins
        // it.
        int mHeight=stickyTabContainer.getTop();
        if (scrollY > 0 && scrollY >= mHeight) {
            // The parent check keeps the view from being removed and added again on every scroll
            // event, since a view can have only one parent.
            if (tabContainer.getParent() != topTabContainer) {
                stickyTabContainer.removeView(tabContainer);
                topTabContainer.addView(tabContainer);
            }
        } else {
            if (tabContainer.getParent() != stickyTabContainer) {
                topTabContainer.removeView(tabContainer);
                stickyTabContainer.addView(tabContainer);
            }
        }
    }
}
