/*
 * Loads a course's learning report from the server and shows it as a pie chart, percentage labels,
 * an estimated score and three tabs: unmastered, weak and mastered knowledge points. The call
 * order is onCreate, then requestReport, then showReport on a successful response, and only after
 * that do the tab clicks in onClick become active. The parsed report, the per-tab counts and the
 * fragment manager are fields shared between showReport and onClick. Each tab swaps a
 * DetailsOfTheReportFragment for its group into report_fl, or shows a no-content view when that
 * group has zero points. The share icon saves a bundled image and sends it to the WeChat timeline.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.DetailsReport;
import com.prisavan.fragments.DetailsOfTheReportFragment;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.PieChart;
import com.prisavan.view.ToastUtils;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOfTheReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "courseId" intent extra. It is sent with the report request and passed to
     * every fragment this screen creates.
     */
    private String courseId;
    private TextView titleTv;
    private ImageView shareIv;
    private PieChart pieChart;
    private TextView estimatedScoreTv;
    private LinearLayout masteredLl;
    private LinearLayout notMasteredLl;
    private LinearLayout weakLl;
    //报告详情个数
    private int unmasteredCount;
    private int weakCount;
    private int masteredCount;
    private TextView notMasteredTv,weakTv,masteredTv, defaultScoreTv;
    private TextView unmasteredTv,weakPercentTv,masteredPercentTv;
    private View reportLine1,reportLine2,reportLine3;
    /**
     * Assigned only when a response has errcode 0. onClick reads its lists again to build the
     * fragment for each tab.
     */
    private DetailsReport report;
    private FragmentManager fragmentManager = null;
    private DetailsOfTheReportFragment reportFragment;
    private TextView examinationPointsTv;
    private String courseTitle;

    /**
     * Sends the stored account's session id and uid together with courseId, and shows a loading
     * indicator first. On a response the indicator is always dismissed. With errcode 0 the whole
     * JSON is mapped to DetailsReport by Gson and displayed. Any other errcode leaves the screen
     * empty, and a JSON parse failure is only printed. A request error goes to showNetworkError.
     */
    private void requestReport() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(this.activityContext).getSessionid());
        map.put("uid", App.loadAccount(this.activityContext).getUid());
        map.put("courseId", courseId);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/myStudyCenter/findLearningReport",
                "【学习报告】获取报告详情信息", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissLoadingDialog();
                        try {
                            JSONObject itemJO = new JSONObject(s);
                            if (itemJO.optInt("errcode") == 0) {
                                report = new Gson().fromJson(itemJO.toString(), DetailsReport.class);
                                showReport(report);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> showNetworkError());
    }


    /**
     * 显示报告信息
     * @param detailsReport
     */
    private void showReport(DetailsReport detailsReport){
        AppLogger.logDebug(logTag,"initView: DetailsReport======="+ detailsReport.toString());
        pieChart = findViewById(R.id.details_pc);
        //设置数据
        percentages[0]=Integer.valueOf(detailsReport.getUnMasteredPercent().replace("%",""));
        percentages[1]=Integer.valueOf(detailsReport.getWeakPecent().replace("%",""));
        percentages[2]=Integer.valueOf(detailsReport.getMasteredPecent().replace("%",""));
        pieChart.setData(percentages);

        shareIv = findViewById(R.id.share_iv);
        // The share icon is hidden when WxFunctionUtil.isFunctionEnabled(0) returns true, and
        // shown otherwise.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            shareIv.setVisibility(View.GONE);
        } else {
            shareIv.setVisibility(View.VISIBLE);
        }
        shareIv.setOnClickListener(this);
        unmasteredTv = findViewById(R.id.unmaster_tv);
        unmasteredTv.setText(detailsReport.getUnMasteredPercent());
        weakPercentTv = findViewById(R.id.weak_1_tv);
        weakPercentTv.setText(detailsReport.getWeakPecent());
        masteredPercentTv = findViewById(R.id.master_tv);
        masteredPercentTv.setText(detailsReport.getMasteredPecent());

        notMasteredLl = findViewById(R.id.not_mastered_ll);
        estimatedScoreTv = findViewById(R.id.estimated_score_tv);
        defaultScoreTv = findViewById(R.id.estimated_defaulscore_tv);
        // A preScore above zero is shown as the number. Zero or a negative value hides it and
        // shows the default score text instead.
        if (detailsReport.getPreScore()>0){
            estimatedScoreTv.setText(String.valueOf(detailsReport.getPreScore()));
            estimatedScoreTv.setVisibility(View.VISIBLE);
            defaultScoreTv.setVisibility(View.GONE);
        } else {
            estimatedScoreTv.setVisibility(View.GONE);
            defaultScoreTv.setVisibility(View.VISIBLE);
        }

        examinationPointsTv = findViewById(R.id.examination_points_tv);
        examinationPointsTv.setText(detailsReport.getTotalKnowPointCount()+"");
        detailsReport.getTotalKnowPointCount();
        weakLl = findViewById(R.id.weak_ll);
        masteredLl = findViewById(R.id.mastered_ll);
        notMasteredTv = findViewById(R.id.not_mastered_tv);
        weakTv = findViewById(R.id.weak_tv);
        masteredTv = findViewById(R.id.mastered_tv);
        reportLine1 = findViewById(R.id.report_line1);
        reportLine2 = findViewById(R.id.report_line2);
        reportLine3 = findViewById(R.id.report_line3);
        // Tab listeners are attached only here, after a report has loaded. Later in this same
        // method fragmentManager is assigned, so both report and fragmentManager are set before
        // any tab click can arrive.
        notMasteredLl.setOnClickListener(this);
        weakLl.setOnClickListener(this);
        masteredLl.setOnClickListener(this);

        // Adds up the sizes of each group's knowPointList. Example: groups holding 3 and 2 points
        // give 5. If a group's list is null, the count is overwritten with the number of groups
        // and the loop stops; with 4 groups whose first list is null, the count is 4. The weak and
        // mastered loops follow the same rule.
        for (DetailsReport.UnMasterListBean unmasteredBean:detailsReport.getUnMasterList()){
            if (unmasteredBean.getKnowPointList()==null){
                unmasteredCount = detailsReport.getUnMasterList().size();
                break;
            }
            unmasteredCount += unmasteredBean.getKnowPointList().size();
        }
        for (DetailsReport.UnMasterListBean weakBean:detailsReport.getWeakList()){
            if (weakBean.getKnowPointList()==null){
                weakCount = detailsReport.getWeakList().size();
                break;
            }
            weakCount += weakBean.getKnowPointList().size();
        }
        for (DetailsReport.UnMasterListBean masteredBean:detailsReport.getMasterList()){
            if (masteredBean.getKnowPointList()==null){
                masteredCount = detailsReport.getMasterList().size();
                break;
            }
            masteredCount += masteredBean.getKnowPointList().size();
        }
        AppLogger.logDebug(logTag,"initView: =====未掌握====="+unmasteredCount+"====薄弱===="+weakCount+"====已掌握====="+masteredCount);
        notMasteredTv.setText("未掌握("+unmasteredCount+")");
        weakTv.setText("薄弱("+weakCount+")");
        masteredTv.setText("已掌握("+masteredCount+")");
        // 开启Fragment事务
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //默认显示第一个
        reportFragment = new DetailsOfTheReportFragment(detailsReport.getUnMasterList(),courseId);
        // For an int, this condition holds only when the count is 0. In that case no_content_tv is
        // shown, report_fl is hidden, and no transaction is committed.
        if (unmasteredCount <1 && unmasteredCount >=0){
            findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.report_fl).setVisibility(View.GONE);
        }else {
            findViewById(R.id.no_content_tv).setVisibility(View.GONE);
            findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
            transaction.replace(R.id.report_fl, reportFragment);
            transaction.commit();
        }


    }


    private void loadReport() {
        //请求报告详情数据
        requestReport();
    }

    /**
     * One array holds the three chart values. It is refilled in place each time showReport runs.
     */
    private int[] percentages= {0,0,0};


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View view) {
//      (1)开启事务，才可以操作片段：
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.not_mastered_ll:
                reportFragment = new DetailsOfTheReportFragment(report.getUnMasterList(),courseId);
                if (unmasteredCount <1 && unmasteredCount >=0){
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, reportFragment);
                }
                // The selected tab gets a visible underline and the theme_bar_title colour. The
                // other two tabs get invisible underlines and the g333333 colour.
                reportLine1.setVisibility(View.VISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                notMasteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                break;

            case R.id.weak_ll:
                reportFragment = new DetailsOfTheReportFragment(report.getWeakList(),courseId);
                if (weakCount <1 && weakCount >=0){
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, reportFragment);
                }
                reportLine1.setVisibility(View.INVISIBLE);
                reportLine2.setVisibility(View.VISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                weakTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                break;

            case R.id.mastered_ll:
                reportFragment = new DetailsOfTheReportFragment(report.getMasterList(),courseId);
                if (masteredCount <1 && masteredCount >=0){
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, reportFragment);
                }
                reportLine1.setVisibility(View.INVISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                reportLine3.setVisibility(View.VISIBLE);
                masteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));
                break;

            case R.id.share_iv:
                // 分享
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap bitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.share_wx, null);
                        shareToWeixin(1, ShareHelper.saveBitmapToShareDir(bitmap, "/" + "SignShare" + ".png"), "", "", 0);
                    }
                }, 100);

                break;

        }
        // 提交事务
        transaction.commit();
    }



    /********************* 分享微信 *********************/

    /**
     * 分享到微信
     *
     * @param scene
     * @param thumb
     */
    public void shareToWeixin(int scene, String url, String title, String description, int thumb) {
        // With WeChat absent, a toast is shown and nothing is sent.
        if (!isWeixinInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXMediaMessage msg = null;
        // When both the title and the description are empty, url is treated as a local image file
        // to attach. Otherwise url becomes a webpage link, with the app logo as its thumbnail when
        // thumb is 0, or the drawable resource id passed as thumb otherwise.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachLocalThumb(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (thumb == 0) {
                Resources res = activityContext.getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res, R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activityContext.getResources(), thumb);
                msg.setThumbImage(bitmap);
                bitmap.recycle();
            }
        }
        // Title and description are set for both message kinds, including the empty strings from
        // the image path.
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // A scene of 0 sends to a chat session, and any other value sends to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // This wxApi is a field of the class hierarchy, not the local instance that
        // isWeixinInstalled creates and discards.
        wxApi.sendReq(req);
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeixinInstalled() {
        // A new API instance is created on each call, and appKey is registered with it before it
        // is asked whether WeChat is installed.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activityContext, null);
        wxApi.registerApp(appKey);
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        return isWXAppInstalled;
    }

    /**
     * 为分享到微信设置图片和缩略图
     *
     * @param msg 分享内容
     * @param url 本地图片路径
     */
    private void attachLocalThumb(WXMediaMessage msg, final String url) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(url));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject wxImg = new WXImageObject(bmp);
        msg.mediaObject = wxImg;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_of_the_report_activity_layout);
        Intent intent = getIntent();
        // The title comes from the lowercase "coursetitle" extra. layout_left is hidden on this
        // screen.
        courseId = intent.getStringExtra("courseId");
        courseTitle = intent.getStringExtra("coursetitle");
        titleTv = findViewById(R.id.title_tv);
        findViewById(R.id.layout_left).setVisibility(View.GONE);
        titleTv.setText(courseTitle);
        // Starts the request. All other views and listeners are filled in once the response
        // arrives.
        loadReport();
    }
}
