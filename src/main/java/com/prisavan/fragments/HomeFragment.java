/*
 * Builds the default home page for one course. onCreateView wires the views and click rules, then
 * loadHomeData refills the shared modules list and the recommended goods. requestAdsByType fills
 * either the banner pager or the scrolling ad line. The middle-banner response is cached in
 * App.adData, so later page builds reuse it instead of requesting again. The static helpers chain
 * a WeChat flow: the attention dialog leads to the copy-success dialog, whose button copies the
 * account name and launches WeChat. openWechat sends the subscribe request, and
 * uploadNoticeAuthority reports the notification switch and stores it locally.
 */
package com.prisavan.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.BestSellerBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.TextDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.BestSellerAdapter3;
import app.adapter.HomeIconAdapter;
import dialog.CustomDialog;

/**
 * 首页（默认模板）: exam countdown, module icons and recommended goods of the chosen course, from
 * /index/getIndexData. Also holds the WeChat official-account helpers other screens share.
 */
public class HomeFragment extends BaseFragmentNew {

    /** Scene value of the WeChat subscribe-message request; sent back with the template message. */
    public static int fragmentCounter = 1;

    /** True once the view is built; the course popup only updates a loaded home page. */
    public boolean isLoaded;
    /**
     * The course this page shows. It comes from the "courseListBean" argument JSON, or App's
     * firstCourse when that is absent. Its id is sent with the home data and ad requests, and an
     * empty string is sent when it is null.
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    public TextView titleText;
    private TextView scrollText;
    private TextView examDayText;
    private RecyclerView moduleRecycler;
    private View recommendLayout;
    private BestSellerAdapter3 recommendAdapter;
    private final List<Model> modules = new ArrayList<>();
    private View admLayout;
    private ViewPager admPager;
    private ViewPagerIndicatorADM admIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_default, container, false);
        titleText = root.findViewById(R.id.home_title_tv);
        examDayText = root.findViewById(R.id.home_exam_day_tv);
        moduleRecycler = root.findViewById(R.id.home_module_rv);
        recommendLayout = root.findViewById(R.id.home_recommend_ll);
        RecyclerView recommendRecycler = root.findViewById(R.id.home_recommend_rv);
        admLayout = root.findViewById(R.id.home_adm_fl);
        admPager = root.findViewById(R.id.home_adm_vp);
        admIndicator = root.findViewById(R.id.home_adm_indicator);
        scrollText = root.findViewById(R.id.home_scroll_tv);

        // Arguments take precedence. A missing argument or one that parses to null falls back to
        // App's first course.
        if (getArguments() != null) {
            selectedCourse = new Gson().fromJson(getArguments().getString("courseListBean"), HomeSelectCourse.CourseListBean.class);
        }
        if (selectedCourse == null) {
            selectedCourse = App.getInstance().firstCourse;
        }
        HomeSelectCourse home = App.getInstance().homeCourses;
        // Title fallback: the course title, else the home data's exam title, else an empty string
        // when both are null.
        titleText.setText(selectedCourse != null ? selectedCourse.getTitle() : home != null ? home.getExamTitle() : "");

        // Four icons per row. The adapter holds the same modules list that loadHomeData clears and
        // refills.
        moduleRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        HomeIconAdapter iconAdapter = new HomeIconAdapter(modules);
        iconAdapter.setOnItemClickListener((view, position) -> {
            Model model = modules.get(position);
            // Same rule as the other home pages: no push or isUrl -1 opens the module's screen.
            if (model.getPush() == null || "-1".equals(model.getPush().getIsUrl())) {
                new ModuleNavigator(model.getModule(), model.getTitle(), (MainActivity) getActivity()).startTargetActivity();
            } else {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(model.getPush().toString()));
            }
        });
        moduleRecycler.setAdapter(iconAdapter);

        recommendRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new BestSellerAdapter3(context);
        // Opens the goods' detail screen with both its id and its course id.
        recommendAdapter.setOnItemClickListener((view, bean) -> startActivity(new Intent(context, CommodityDetailsActivity.class)
                .putExtra("id", bean.getId()).putExtra("courseId", bean.getCourseId())));
        recommendRecycler.setAdapter(recommendAdapter);

        // With no course at all the request still goes out, with an empty courseId.
        loadHomeData(selectedCourse == null ? "" : selectedCourse.getId());
        // Becomes "0" when App has no home course data yet.
        String categoryId = String.valueOf(home == null ? 0 : home.getCategoryId());
        // Reuses the cached middle-banner list when present. Otherwise it is requested, and the
        // response both fills the banner and fills the cache.
        if (App.getInstance().adData != null && App.getInstance().adData.getList() != null) {
            showAdBanners(new ArrayList<>(App.getInstance().adData.getList()));
        } else {
            loadMiddleBannerAds(categoryId);
        }
        // The scrolling line is always requested fresh and is never cached.
        requestAdsByType(categoryId, "scrollBanner", 623912);
        // Set after the requests are queued, not after they answer.
        isLoaded = true;
        return root;
    }

    public void loadMiddleBannerAds(String categoryId) {
        requestAdsByType(categoryId, "middleBanner", 0);
    }

    /** Ads of one position: middleBanner fills the banner (and App's cache), others the scrolling line. */
    public void requestAdsByType(String categoryId, String type, int code) {
        // Course id and uid are read at request time, so a later change of selectedCourse affects
        // the next request.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("market", App.channelName);
        params.put("categoryid", categoryId);
        params.put("courseid", selectedCourse == null ? "" : selectedCourse.getId());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("version", "1");
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", params, response -> {
            ADMData ads = new Gson().fromJson(response, ADMData.class);
            // A null list or a fragment whose view is gone ends the callback without touching the
            // UI.
            if (ads == null || ads.getList() == null || getView() == null) {
                return;
            }
            if ("middleBanner".equals(type)) {
                // Caches the middle-banner ads app-wide before showing them; onCreateView reads
                // this cache.
                App.getInstance().adData = ads;
                showAdBanners(new ArrayList<>(ads.getList()));
            } else {
                StringBuilder line = new StringBuilder();
                for (ADMData.ListBean ad : ads.getList()) {
                    // Titles are joined with four spaces and no leading separator, e.g. "A" and
                    // "B" become "A    B".
                    line.append(line.length() == 0 ? "" : "    ").append(ad.getTitle());
                }
                scrollText.setText(line);
                // The line is hidden when the list has no entries, since the joined text is then
                // empty.
                scrollText.setVisibility(line.length() == 0 ? View.GONE : View.VISIBLE);
            }
        }, error -> AppLogger.logWarn(tag, "ads " + type + ": " + error.getMessage()));
    }

    /** Loads the home page (modules, exam countdown, recommended goods) of one course. */
    public void loadHomeData(String courseId) {
        HomeSelectCourse home = App.getInstance().homeCourses;
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("courseId", courseId);
        // Template and category fall back to 0 when App has no home course data.
        params.put("templateId", String.valueOf(home == null ? 0 : home.getTemplateId()));
        params.put("categoryId", String.valueOf(home == null ? 0 : home.getCategoryId()));
        params.put("version", "1");
        // Every path of the request dismisses this loading indicator, on success or on network
        // error.
        showLoading(false);
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/index/getIndexData", "【首页】获取首页展示数据", params, response -> {
            dismissLoading();
            try {
                JSONObject json = new JSONObject(response);
                // A non-zero errcode shows errmsg and keeps whatever modules and goods were shown
                // before.
                if (json.optInt("errcode") != 0) {
                    ToastUtils.makeText(context, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String day = json.optString("examDay");
                // Only non-empty, all-digit text is shown, e.g. "45" shows 45 while "" or "-3"
                // shows "--". The isEmpty test is needed because isDigitsOnly returns true for an
                // empty string.
                examDayText.setText(TextUtils.isDigitsOnly(day) && !day.isEmpty() ? day : "--");
                // The list is cleared before refilling because the icon adapter shares it.
                // notifyDataSetChanged follows once it is rebuilt.
                modules.clear();
                JSONArray moduleArray = json.optJSONArray("moduleList");
                // A missing moduleList leaves the list empty rather than failing.
                for (int i = 0; moduleArray != null && i < moduleArray.length(); i++) {
                    modules.add(new Gson().fromJson(moduleArray.opt(i).toString(), Model.class));
                }
                moduleRecycler.getAdapter().notifyDataSetChanged();
                List<BestSellerBean> goods = new ArrayList<>();
                JSONArray recommend = json.optJSONArray("recommendList");
                for (int i = 0; recommend != null && i < recommend.length(); i++) {
                    goods.add(new Gson().fromJson(recommend.opt(i).toString(), BestSellerBean.class));
                }
                recommendAdapter.setItems(goods);
                // The recommend block is hidden when the response has no goods.
                recommendLayout.setVisibility(goods.isEmpty() ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            showNetworkError();
        });
    }

    /** Shows the ad banners (again after one was closed); an empty list hides the banner area. */
    public void showAdBanners(ArrayList<ADMData.ListBean> list) {
        // Visibility is set first, so an empty list hides the banner area even when the fragment
        // is detached.
        admLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        // Binding is skipped when detached because getChildFragmentManager needs an attached
        // fragment.
        if (list.isEmpty() || !isAdded()) {
            return;
        }
        admIndicator.bindAutoScroll(getChildFragmentManager(), admPager);
        admIndicator.setHomeData(list, R.layout.fragment_am, this);
        admIndicator.notifyDataChanged();
    }

    /** Tells the server whether system notifications are on ("1") or off ("0") and keeps it locally. */
    public void uploadNoticeAuthority(String status) {
        // Falls back to the application context when the fragment has none.
        Context ctx = context != null ? context : App.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(ctx).getUid());
        params.put("sessionid", App.loadAccount(ctx).getSessionid());
        params.put("market", App.channelName);
        params.put("isOpen", status);
        HttpRequestUtil.sendRequest(ctx, "HomeFragment", App.apiHost + "/userInfo/updateNoticeAuthority", "【首页】更新通知权限", params, response -> {
            try {
                // The local copy is written only after the server accepts the change with errcode
                // 0. Failures leave the stored value as it was.
                if (new JSONObject(response).optInt("errcode") == 0) {
                    CipherSharedPreferences.CipherEditor edit = new CipherSharedPreferences(ctx, null, Context.MODE_PRIVATE).edit();
                    edit.putString("isOpenNoticeAuthority", status);
                    edit.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
    }

    /** Asks WeChat for a one-time subscribe-message authorization (the reply reaches WXEntryActivity). */
    public static void openWechat(Context context) {
        // Without an API object or an installed WeChat, only the toast is shown.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        // The scene value is later sent back with the template message.
        req.scene = fragmentCounter;
        req.templateID = BaseActivity.appId;
        BaseActivity.wxApi.sendReq(req);
    }

    /** Copies the official-account name to the clipboard and opens WeChat to search it. */
    public static void copyOfficialAccount(Context context, String account) {
        // The name is copied first, so it stays on the clipboard even if launching WeChat fails.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("gzh", account));
        ToastUtils.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        try {
            // Starts WeChat's launcher activity by explicit component. NEW_TASK lets a
            // non-activity context start it, and any failure, such as WeChat not being installed,
            // shows the toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /** "Copied" dialog; its button runs the caller's go-to-WeChat action. */
    public static void showCopySuccessDialog(Context context, ButtonDialog.ButtonClickCallback goWechat) {
        TextDialog dialog = TextDialog.create(context);
        dialog.setTitleAndMessage("复制成功", "打开微信，搜索并关注公众号", 17);
        dialog.setConfirmButton("去微信", goWechat);
        dialog.setCancelButton("取消", null);
        dialog.setCancelable(true);
        dialog.show();
    }

    /** After a subscribe request: "check the message" (receive) or "confirm the authorization". */
    public static void showWechatAuthorizationDialog(Context context, String gzhName, boolean isReceive) {
        // Delegates to ModuleHomeFragment1, so both home pages show the same dialog.
        ModuleHomeFragment1.showWechatDialog(context, gzhName, isReceive);
    }

    /** The official account's QR code and name; the button goes on to the copy-success dialog. */
    public static void showWechatAttentionDialog(AppGZHInfo gzhInfo, Context context, ImageView wxImage, boolean isReceive) {
        CustomDialog dialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        dialog.show();
        NetworkImageView qrCode = dialog.findViewById(R.id.qr_code_niv);
        TextView title = dialog.findViewById(R.id.id_title);
        // Falls back to "学习助手" when there is no info or no name. The same name is the one later
        // copied.
        String name = gzhInfo == null || TextUtils.isEmpty(gzhInfo.getGzhName()) ? "学习助手" : gzhInfo.getGzhName();
        title.setText(name);
        // Without a QR URL the image view is left as inflated.
        if (gzhInfo != null && !TextUtils.isEmpty(gzhInfo.getQrCode())) {
            qrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
        }
        dialog.findViewById(R.id.btn_go).setOnClickListener(v -> {
            dialog.dismiss();
            // Chains the flow: closing this dialog opens the copy-success dialog, whose button
            // copies the name and opens WeChat.
            showCopySuccessDialog(context, (which, view) -> copyOfficialAccount(context, name));
        });
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
    }
}
