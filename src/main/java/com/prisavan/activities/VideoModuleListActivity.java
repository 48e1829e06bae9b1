/*
 * Shows the videos of one course module as an expandable list, either two levels deep (group,
 * video) or three levels deep (group, section, video), and sends a tapped video to a player
 * activity. onCreate reads the launch extras, builds both lists over the same onelist, then
 * requests /video/getvideolist or, for module "14", /knowPoint/getlist. onJsonSuccess parses the
 * reply into onelist and sends message 1; its handler shows the list that matches grade and
 * schedules the poll runnable. poll marks downloaded videos every 5 seconds until onDestroy
 * removes it. A video that needs share-unlocking opens a dialog that shares an image to WeChat,
 * asks the server to unlock the module 5 seconds later, and reloads on success.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ShareHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ChildModuleAdapter;
import app.adapter.TwoLevelAdapter;
import app.adapter.VideoModuleAdapter;

import studyrecord.StudyRecordManager;
import download.BaijiayunDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as group-expand and child-click listener for the three-level list only; the two-level list
 * gets its own anonymous child listener in initView. activityContext, uiHandler, wxApi, appKey and
 * requestApiFull are not declared here and come from BaseActivity.
 */
public class VideoModuleListActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener {


    /**
     * Only 2 and 3 are acted on: they choose the visible list, the parser and how deep poll walks.
     * Any other value, such as 0 when a reply lacks "grade", leaves both lists as they were.
     */
    private int grade = 2;//要显示的级别：二级或三级
    private TextView tvTitle;
    /**
     * These four are static, so every instance of this activity shares them and each initData call
     * overwrites them; the play methods read them when building the player Intent.
     */
    public static String memberSystemid;
    public static String title;
    public static String moduleid;
    public static String koucourseId;
    /**
     * Stays null until a video-list reply sets it, so both adapters are built with null and get
     * the server value only through setKeyword or setModuleName. "1" lets share-unlock videos play
     * without the dialog; the knowPoint reply never sets it.
     */
    private String isshare;
    /**
     * Two-level list, shown when grade is 2; the three-level list below is shown when grade is 3.
     * Both use the same R.id.novideomodule empty view.
     */
    private ExpandableListView expandablelistview;
    private ExpandableListView threeLevelListview;
    private VideoModuleAdapter threeLevelAdapter;
    private TwoLevelAdapter adapter;
    /**
     * Backing data of both adapters. The parsers clear and refill this same list object in place,
     * so notifyDataSetChanged shows new data without re-creating the adapters.
     */
    private ArrayList<VideolistOne> onelist = new ArrayList<>();
    /**
     * Indices of the last tapped group, second-level item and third-level item. The click
     * listeners store them before calling the update*Check methods, which read them back instead
     * of taking parameters.
     */
    public static int threeLevelGroupPositon;
    public static int twoLevelChildPositon;
    public static int fourthLevelChildPositon;
    /**
     * Throttle example: with time at 10000, a tap at 11500 is ignored (1500 is not above 2000),
     * and a tap at 12100 opens the player and moves time to 12100. Only taps that open a player
     * update it.
     */
    private long time = 0;//上次点击播放的时间



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView so the title is known when the view is filled. Module "14"
        // loads /knowPoint/getlist and every other module loads /video/getvideolist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_module);
        //初始化数据
        initData(getIntent());
        //初始化控件
        initView();
        //加载数据
        if (TextUtils.equals("14", moduleid)) {
            request(TWO_LEVEL_KNOW_POINT_CODE);
        } else {
            request(TWO_LEVEL_VIDEO_CODE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 5-second poll so it no longer touches the adapters once the activity is gone.
        if (poll != null) {
            uiHandler.removeCallbacks(poll);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves three-level child clicks unhandled here; that list's selection
        // arrives through VideoModuleAdapter's ChildClickListener set in initView.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //展开当前group,其它的收起
        for (int i = 0; i < onelist.size(); i++) {
            if (i != groupPosition) {
                threeLevelListview.collapseGroup(i);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the same request choice as onCreate, but only when StudyRecordManager
        // reports that a refresh is due, so a resume does not always start a network request.
        if (StudyRecordManager.getInstance().shouldRefresh(activityContext)){
            //加载数据
            if (TextUtils.equals("14", moduleid)) {
                request(TWO_LEVEL_KNOW_POINT_CODE);
            } else {
                request(TWO_LEVEL_VIDEO_CODE);
            }
        }
    }
    /**
     * 初始化数据
     *
     * @param intent
     */
    private void initData(Intent intent) {
        // kousource defaults to 1 and grade to 2 when the extras are absent. Module "14" forces
        // grade 3 because its /knowPoint/getlist reply is parsed into three levels and that
        // response path never sets grade.
        kousource = intent.getIntExtra("Videosource", 1);
        memberSystemid = intent.getStringExtra("videoProductID");
        title = intent.getStringExtra("moduletitle");
        moduleid = intent.getStringExtra("moduleid");
        koucourseId = intent.getStringExtra("courseId");
        grade = intent.getIntExtra("grade", 2);
        if (TextUtils.equals("14", moduleid)) {
            grade = 3;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {

        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(title);
        expandablelistview = (ExpandableListView) findViewById(R.id.second_level_exlistview);
        // Group indicators, dividers and child dividers are removed; the three-level list gets the
        // same treatment below.
        expandablelistview.setGroupIndicator(null);
        expandablelistview.setDividerHeight(0);
        expandablelistview.setChildDivider(null);
        //设置 没有内容时的 空视图
        expandablelistview.setEmptyView(findViewById(R.id.novideomodule));
        // Both adapters wrap the same onelist, so one parse feeds whichever list grade makes
        // visible.
        adapter = new TwoLevelAdapter(activityContext, onelist, isshare);
        expandablelistview.setAdapter(adapter);
        expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions go into the static fields first because updateTwoLevelCheck reads
                // them from there. Returning true marks the click as handled.
                threeLevelGroupPositon = groupPosition;
                twoLevelChildPositon = childPosition;
                //播放视屏
                dealTwolevelItemClick(groupPosition, childPosition);
                //更新二级视屏列表 选择状态
                updateTwoLevelCheck();
                return true;
            }
        });

        threeLevelListview = (ExpandableListView) findViewById(R.id.three_level_exlistview);
        threeLevelListview.setGroupIndicator(null);
        threeLevelAdapter = new VideoModuleAdapter(activityContext, onelist, isshare);
        threeLevelListview.setAdapter(threeLevelAdapter);
        threeLevelListview.setOnGroupExpandListener(this);
        threeLevelListview.setOnChildClickListener(this);
        threeLevelAdapter.setChildClickListener(new VideoModuleAdapter.ChildClickListener() {
            @Override
            public void onChildSelected(int groupPosition, int childPosition, int thirdChildPosition, ChildModuleAdapter adapter) {
                // All three indices are stored before playing and before updateThreeLevelCheck,
                // which reads them back.
                threeLevelGroupPositon = groupPosition;
                twoLevelChildPositon = childPosition;
                fourthLevelChildPositon = thirdChildPosition;

                //播放视屏
                dealThreelevelItemClick(groupPosition, childPosition, thirdChildPosition);
                //更新三级视屏列表 选择状态
                updateThreeLevelCheck();


            }
        });
        threeLevelListview.setGroupIndicator(null);
        threeLevelListview.setDividerHeight(0);
        threeLevelListview.setChildDivider(null);
        // Opens the first group of the three-level list up front; the two-level list opens its
        // first group only in showTwoLevelList, after data arrives.
        threeLevelListview.expandGroup(0);
        threeLevelListview.setDrawSelectorOnTop(true);
        //设置 没有内容时的 空视图
        threeLevelListview.setEmptyView(findViewById(R.id.novideomodule));

    }

    /*判断是否安装微信*/
    private boolean isWxAvailable() {
        // Creates a fresh API object and registers appKey on each call just to ask whether WeChat
        // is installed; sending goes through the inherited wxApi instead.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
        wxapi.registerApp(appKey);
        boolean isInstalled = wxapi.isWXAppInstalled();
        return isInstalled;
    }

    /*更新二级视屏列表 选择状态*/
    private void updateTwoLevelCheck() {
        if (onelist == null) {
            return;
        }

        //处理除当前点击之外的所有的带有选择状态的对象的选中状态
        for (int i = 0; i < onelist.size(); i++) {
            if (onelist.get(i).getOnelist() != null) {
                for (int j = 0; j < onelist.get(i).getOnelist().size(); j++) {
                    onelist.get(i).getOnelist().get(j).setIscheck(false);
                }
            }
        }

        //设置当前对象的选中状态
        int threeLevelGroupPositon = VideoModuleListActivity.threeLevelGroupPositon;
        // The stored positions must index an existing item in a group whose second-level list is
        // non-null, as they do when they come straight from a click.
        onelist.get(threeLevelGroupPositon).getOnelist().get(twoLevelChildPositon).setIscheck(true);
        expandablelistview.expandGroup(threeLevelGroupPositon);
        adapter.setKeyword(isshare);
        adapter.notifyDataSetChanged();

    }


    /*更新三级视屏列表 选择状态*/
    private void updateThreeLevelCheck() {
        if (onelist == null) {
            return;
        }

        //处理除当前点击之外的所有的带有选择状态的对象的选中状态
        for (int i = 0; i < onelist.size(); i++) {
            if (onelist.get(i).getOnelist() != null) {
                for (int j = 0; j < onelist.get(i).getOnelist().size(); j++) {
                    if (onelist.get(i).getOnelist().get(j).getTwolist() != null) {
                        for (int k = 0; k < onelist.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            onelist.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                        }
                    }
                }
            }
        }

        //设置当前对象的选中状态
        int threeLevelGroupPositon = VideoModuleListActivity.threeLevelGroupPositon;
        onelist.get(threeLevelGroupPositon).getOnelist().get(twoLevelChildPositon).getTwolist().get(fourthLevelChildPositon).setIscheck(true);
        threeLevelAdapter.setModuleName(isshare);
        threeLevelAdapter.notifyDataSetChanged();

    }

    private void showUnlockDialog() {
        //解锁视频提示界面
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        // Outside taps and the back key cannot close it, so the user leaves only through the share
        // button or the close icon.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//设置按返回键不收起
        View modifyPayPasswordLayout = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_problem_popw, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, unpadded decor view sized to the display lets the inflated layout fill
        // the whole screen.
        window.getDecorView().setBackgroundColor(0x00000000);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        lp = window.getAttributes();
        lp.height = defaultDisplay.getHeight();
        lp.width = defaultDisplay.getWidth();
        window.setAttributes(lp);

        modifyPayPasswordLayout.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share is posted 100 ms later and the dialog is dismissed at once.
                // requestSharingUnlock runs 5000 ms after the tap whatever happened to the share,
                // because no share result reaches this code.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_wx, null);
                        // The bundled share image is saved through ShareHelper under
                        // "/SignShare.png". The returned path goes out with an empty title and
                        // description, so shareToWeChat sends it as an image message, not a web
                        // page.
                        shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, ShareHelper.saveBitmapToShareDir(mutableBitmap,"/SignShare.png"), "", "", 0);
                    }
                }, 100);

                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSharingUnlock();

                    }
                }, 5000);
            }
        });
        modifyPayPasswordLayout.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; nothing is unlocked.
                dialog.dismiss();
            }
        });
        dialog.setContentView(modifyPayPasswordLayout);
        dialog.show();
    }



    /**
     * 状态栏
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Same request choice as onCreate and onResume. It is called after a successful unlock so the
     * list is fetched again with the new isshare value.
     */
    private void onRefresh() {
        if (TextUtils.equals("14", moduleid)) {
            request(TWO_LEVEL_KNOW_POINT_CODE);
        } else {
            request(TWO_LEVEL_VIDEO_CODE);
        }
    }

    public void requestSharingUnlock() {
        // Sends the course id, the account uid and session id, and the module id to
        // /knowPoint/sharingUnlock. The loading dialog is hidden on every outcome.
        Map<String, String> params = new HashMap<>();
        params.put("courseid", koucourseId);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("module", moduleid);
        showLoading(true);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.serverUrl + "/knowPoint/sharingUnlock", "【章节课】分享解锁免费视频", params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when "errcode" is absent, so a reply without it
                            // takes the success branch. Any other code shows the failure message.
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                showMessageDialog("恭喜你，解锁成功");
                                onRefresh();
                            } else {
                                showMessageDialog("解锁失败");
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON ends with the network_error toast; a Volley
                            // error only hides the loading dialog.
                            e.printStackTrace();
                            dismissLoadingDialog();
                            toastResource(R.string.network_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * Self-reposting timer: each run marks every list item whose vid matches a finished download,
     * redraws the visible adapter and posts itself again 5000 ms later. It only sets flags to
     * true, so an item stays marked until the list is parsed again.
     */
    private Runnable poll = new Runnable() {

        @Override
        public void run() {

            // For kousource 3 the finished list comes from BaijiayunDownloadManager and is matched
            // on getVodid; for any other source it comes from DownloadVideoManager and is matched
            // on getUrlid. Both are compared with the item's getVid.
            if (VideoModuleListActivity.kousource==3){
                List<BaijiayunDownloadInfo> list = BaijiayunDownloadManager.getInstance(activityContext).getDownloadedList();
                for (int i = 0; i < list.size(); i++) {
                    // Walks second-level items for grade 2 and third-level items for grade 3. The
                    // cost is downloads times items; for example, 20 downloads over 300 videos is
                    // 6000 comparisons every 5 seconds.
                    if (grade==2){
                        for (int j = 0; j < onelist.size(); j++) {
                            if (onelist.get(j).getOnelist()!=null){
                                for (int k = 0; k < onelist.get(j).getOnelist().size(); k++) {
                                    VideolistTwo onewolist = onelist.get(j).getOnelist().get(k);
                                    if (TextUtils.equals(list.get(i).getVodid(), onewolist.getVid())) {
                                        //下载视频标记
                                        onewolist.setDown(true);
                                    }
                                }
                            }
                        }

                    } else if (grade==3) {
                        for (int j = 0; j < onelist.size(); j++) {
                            if (onelist.get(j).getOnelist()!=null) {
                                for (int k = 0; k < onelist.get(j).getOnelist().size(); k++) {
                                    if (onelist.get(j).getOnelist().get(k).getTwolist()!=null){
                                        for (int y = 0; y < onelist.get(j).getOnelist().get(k).getTwolist().size(); y++) {
                                            VideolistThree onethreelist = onelist.get(j).getOnelist().get(k).getTwolist().get(y);
                                            if (TextUtils.equals(list.get(i).getVodid(), onethreelist.getVid())) {
                                                //下载视频标记
                                                onethreelist.setDown(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                List<DownloadVideoInfo> list = DownloadVideoManager.getInstance().getFinished();
                for (int i = 0; i < list.size(); i++) {
                    if (grade==2){
                        for (int j = 0; j < onelist.size(); j++) {
                            if (onelist.get(j).getOnelist()!=null){
                                for (int k = 0; k < onelist.get(j).getOnelist().size(); k++) {
                                    VideolistTwo onewolist = onelist.get(j).getOnelist().get(k);
                                    if (TextUtils.equals(list.get(i).getUrlid(), onewolist.getVid())) {
                                        //下载视频标记
                                        onewolist.setDown(true);
                                    }
                                }
                            }
                        }

                    } else if (grade==3) {
                        for (int j = 0; j < onelist.size(); j++) {
                            if (onelist.get(j).getOnelist()!=null) {
                                for (int k = 0; k < onelist.get(j).getOnelist().size(); k++) {
                                    if (onelist.get(j).getOnelist().get(k).getTwolist()!=null){
                                        for (int y = 0; y < onelist.get(j).getOnelist().get(k).getTwolist().size(); y++) {
                                            VideolistThree onethreelist = onelist.get(j).getOnelist().get(k).getTwolist().get(y);
                                            if (TextUtils.equals(list.get(i).getUrlid(), onethreelist.getVid())) {
                                                //下载视频标记
                                                onethreelist.setDown(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only the adapter of the visible list is refreshed, with isshare passed in first.
            if (grade == 2) {
                adapter.setKeyword(isshare);
                adapter.notifyDataSetChanged();
            }else if (grade == 3) {
                threeLevelAdapter.setModuleName(isshare);
                threeLevelAdapter.notifyDataSetChanged();
            }
            uiHandler.postDelayed(this, 5000);// 5s更新一次
        }
    };


    /**
     * 二级视屏列表请求接口
     *
     * @param requestCode
     */
    private void request(int requestCode) {

        // Builds the parameter map for the chosen request code and fires it through
        // requestApiFull; the reply returns to onJsonSuccess with the same code.
        Map<String, String> map = new HashMap<>();
        switch (requestCode) {
            case TWO_LEVEL_VIDEO_CODE:
                // The video list sends moduleid as "type" and also sends the device IP and a fixed
                // "from" value; the knowPoint list sends only the course id and account.
                map.put("uid", App.loadAccount(activityContext).getUid());
                map.put("sessionid", App.loadAccount(activityContext).getSessionid());
                map.put("courseid", koucourseId);
                map.put("type", moduleid);
                map.put("ip", NetworkUtils.getIpAddress());
                map.put("from", "androidapp");
                showLoading(true);
                requestApiFull(App.serverUrl + "/video/getvideolist", "【动态视频】获取视频列表",
                        map, requestCode, true, false);
                break;

            case TWO_LEVEL_KNOW_POINT_CODE:
                map.put("courseid", koucourseId);
                map.put("sessionid", App.loadAccount(activityContext).getSessionid());
                map.put("uid", App.loadAccount(activityContext).getUid());
                showLoading(true);
                requestApiFull(App.serverUrl + "/knowPoint/getlist", "【章节课】获取章节考点列表",
                        map, requestCode, true, false);
                break;

        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        super.onJsonSuccess(jsonObject, requestCode);

        // For the video list, grade, memberSystemid and isshare come from the reply and grade
        // picks the parser. The knowPoint list reads its "fst" array with parseTwoLevelJson and
        // keeps the grade set in initData.
        switch (requestCode) {
            //二级视频
            case TWO_LEVEL_VIDEO_CODE:
                if (jsonObject.has("list")) {
                    //当前 二级或者三级 的级别
                    grade = jsonObject.optInt("grade");
                    memberSystemid = jsonObject.optString("memberSysId");
                    isshare = jsonObject.optString("isshare");
                    JSONArray onearray = jsonObject.optJSONArray("list");
                    if (grade==2){
                        parseTwoLevelGson(onearray);
                    }else if (grade == 3){
                        parseThreeLevelGson(onearray);
                    }

                }
                // Message 1 is sent even when "list" is missing, so the current onelist is simply
                // redrawn.
                uiHandler.sendEmptyMessage(1);
                break;

            case TWO_LEVEL_KNOW_POINT_CODE:
                if (jsonObject.has("fst")) {
                    JSONArray fstArray = jsonObject.optJSONArray("fst");
                    parseTwoLevelJson(fstArray);
                }
                uiHandler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Handles message 1 from onJsonSuccess: shows the list for the current grade, hides
            // the other, refreshes its adapter and schedules poll 5000 ms later. Each data load
            // schedules poll again.
            case 1:
                if (grade == 2) {
                    expandablelistview.setVisibility(View.VISIBLE);
                    threeLevelListview.setVisibility(View.GONE);
                    showTwoLevelList();

                } else if (grade == 3) {
                    expandablelistview.setVisibility(View.GONE);
                    threeLevelListview.setVisibility(View.VISIBLE);
                    refreshThreeLevel();

                }
                uiHandler.postDelayed(poll, 5000);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * 显示两级　基础结构
     */
    private void showTwoLevelList() {
        // Passes isshare to the adapter, redraws, then opens the first group.
        adapter.setKeyword(isshare);
        adapter.notifyDataSetChanged();
        //展开第一个
        expandablelistview.expandGroup(0);
    }


    /**
     * 刷新三级视频 列表
     */
    private void refreshThreeLevel() {

        threeLevelAdapter.setModuleName(isshare);
        threeLevelAdapter.notifyDataSetChanged();
    }

    /*
    *视屏播放*/
        public void dealThreelevelItemClick(int groupPosition, int twoLevelChildPositon, int fourthLevelChildPositon) {
            // Looks up the tapped third-level video and picks the player. Module "14" opens
            // TvActivity, or BJYTvActivity when kousource is 3; other modules open ViewVideoAct,
            // or BJYViewVideoAct when kousource is 3.
            final VideolistThree videolistThree =  onelist.get(groupPosition).getOnelist().get(twoLevelChildPositon).getTwolist().get(fourthLevelChildPositon);
            Class target = ViewVideoAct.class;
            if (TextUtils.equals("14",moduleid)){
                target = TvActivity.class;
                if (kousource ==3){
                    target = BJYTvActivity.class;
                }else{
                    target = TvActivity.class;
                }
            } else {
                if (kousource ==3){
                    target = BJYViewVideoAct.class;
                }else{
                    target = ViewVideoAct.class;
                }
            }
            // Access rules, checked in order: isbuy 1 plays; otherwise isfree 1 plays, isfree 2
            // plays only when isshare is "1" and else opens the unlock dialog, and any other
            // isfree plays. For example, isbuy 0, isfree 2 and isshare "0" shows the dialog, while
            // the same video with isbuy 1 plays.
            if (videolistThree.getIsbuy()==1){//已购买的视频，放成公开课一样免费看
                long millis = System.currentTimeMillis();
                //间隔两秒取一次点，其余次数不作响应
                if (millis - time > 2000) {
                    time = millis;
                    // Every play path sends the same extras: the module title, memberSystemid, the
                    // module id, the course id, the video title as videohistoryTitle, its vid as
                    // kpid, and isHomeVideo true.
                    Intent i = new Intent(activityContext, target);
                    i.putExtra("title", title);
                    i.putExtra("memberSystemid", memberSystemid);
                    i.putExtra("module", moduleid);
                    i.putExtra("videohistoryTitle", videolistThree.getTitle());
                    i.putExtra("isHomeVideo", true);
                    i.putExtra("kpid", videolistThree.getVid());
                    i.putExtra("courseId", koucourseId);
                    startActivity(i);
                }
            }else {
                if (videolistThree.getIsfree() == 1) {//免费视屏
                    long millis = System.currentTimeMillis();
                    //间隔两秒取一次点，其余次数不作响应
                    if (millis - time > 2000) {
                        time = millis;
                        Intent i = new Intent(activityContext, target);
                        i.putExtra("title", title);
                        i.putExtra("memberSystemid", memberSystemid);
                        i.putExtra("module", moduleid);
                        i.putExtra("videohistoryTitle", videolistThree.getTitle());
                        i.putExtra("isHomeVideo", true);
                        i.putExtra("kpid", videolistThree.getVid());
                        i.putExtra("courseId", koucourseId);
                        startActivity(i);
                    }
                } else if (videolistThree.getIsfree() == 2) {//1公开课2分享解锁的视屏
                    if (TextUtils.equals("1", isshare)) {//如果之前已被解锁
                        long millis = System.currentTimeMillis();
                        //间隔两秒取一次点，其余次数不作响应
                        if (millis - time > 2000) {
                            time = millis;
                            Intent i = new Intent(activityContext, target);
                            i.putExtra("title", title);
                            i.putExtra("memberSystemid", memberSystemid);
                            i.putExtra("module", moduleid);
                            i.putExtra("videohistoryTitle", videolistThree.getTitle());
                            i.putExtra("isHomeVideo", true);
                            i.putExtra("kpid", videolistThree.getVid());
                            i.putExtra("courseId", koucourseId);
                            startActivity(i);
                        }
                    } else {
                        // The dialog path leaves time unchanged, so opening the dialog is not
                        // throttled.
                        showUnlockDialog();
                    }
                } else {
                    long millis = System.currentTimeMillis();
                    //间隔两秒取一次点，其余次数不作响应
                    if (millis - time > 2000) {
                        time = millis;
                        Intent i = new Intent(activityContext, target);
                        i.putExtra("title", title);
                        i.putExtra("memberSystemid", memberSystemid);
                        i.putExtra("module", moduleid);
                        i.putExtra("videohistoryTitle", videolistThree.getTitle());
                        i.putExtra("isHomeVideo", true);
                        i.putExtra("kpid", videolistThree.getVid());
                        i.putExtra("courseId", koucourseId);
                        startActivity(i);
                    }
                }
            }

        }
        /**
         * Applies the same player choice, access rules, throttle and extras as
         * dealThreelevelItemClick to a second-level item.
         */
        public void dealTwolevelItemClick(int groupPosition, int twoLevelChildPositon) {
            final VideolistTwo videolistTwo =  onelist.get(groupPosition).getOnelist().get(twoLevelChildPositon);
            Class target = ViewVideoAct.class;
            if (TextUtils.equals("14",moduleid)){
                target = TvActivity.class;
                if (kousource ==3){
                    target = BJYTvActivity.class;
                }else{
                    target = TvActivity.class;
                }
            } else {
                if (kousource ==3){
                    target = BJYViewVideoAct.class;
                }else{
                    target = ViewVideoAct.class;
                }
            }
            if (videolistTwo.getIsbuy()==1){//已购买的视频，放成公开课一样免费看
                long millis = System.currentTimeMillis();
                //间隔两秒取一次点，其余次数不作响应
                if (millis - time > 2000) {
                    time = millis;
                    Intent i = new Intent(activityContext, target);
                    i.putExtra("title", title);
                    i.putExtra("memberSystemid", memberSystemid);
                    i.putExtra("module", moduleid);
                    i.putExtra("videohistoryTitle", videolistTwo.getTitle());
                    i.putExtra("isHomeVideo", true);
                    i.putExtra("kpid", videolistTwo.getVid());
                    i.putExtra("courseId", koucourseId);
                    startActivity(i);
                }
            }else {
                if (videolistTwo.getIsfree() == 1) {//免费视屏
                    long millis = System.currentTimeMillis();
                    //间隔两秒取一次点，其余次数不作响应
                    if (millis - time > 2000) {
                        time = millis;
                        Intent i = new Intent(activityContext, target);
                        i.putExtra("title", title);
                        i.putExtra("memberSystemid", memberSystemid);
                        i.putExtra("module", moduleid);
                        i.putExtra("videohistoryTitle", videolistTwo.getTitle());
                        i.putExtra("isHomeVideo", true);
                        i.putExtra("kpid", videolistTwo.getVid());
                        i.putExtra("courseId", koucourseId);
                        startActivity(i);
                    }
                } else if (videolistTwo.getIsfree() == 2) {//1公开课2分享解锁的视屏
                    if (TextUtils.equals("1", isshare)) {//如果之前已被解锁
                        long millis = System.currentTimeMillis();
                        //间隔两秒取一次点，其余次数不作响应
                        if (millis - time > 2000) {
                            time = millis;
                            Intent i = new Intent(activityContext, target);
                            i.putExtra("title", title);
                            i.putExtra("memberSystemid", memberSystemid);
                            i.putExtra("module", moduleid);
                            i.putExtra("videohistoryTitle", videolistTwo.getTitle());
                            i.putExtra("isHomeVideo", true);
                            i.putExtra("kpid", videolistTwo.getVid());
                            i.putExtra("courseId", koucourseId);
                            startActivity(i);
                        }
                    } else {
                        showUnlockDialog();
                    }
                } else {
                    long millis = System.currentTimeMillis();
                    //间隔两秒取一次点，其余次数不作响应
                    if (millis - time > 2000) {
                        time = millis;
                        Intent i = new Intent(activityContext, target);
                        i.putExtra("title", title);
                        i.putExtra("memberSystemid", memberSystemid);
                        i.putExtra("module", moduleid);
                        i.putExtra("videohistoryTitle", videolistTwo.getTitle());
                        i.putExtra("isHomeVideo", true);
                        i.putExtra("kpid", videolistTwo.getVid());
                        i.putExtra("courseId", koucourseId);
                        startActivity(i);
                    }
                }
            }

        }

    /**
     * 解析二级视频列表
     *
     * @param onearray
     */
    private void parseTwoLevelJson(JSONArray onearray) {
        // Builds three levels from fst, snd and trd, using "name" for titles at every level and
        // "id" for the vid. A null or empty array returns before clear, so the previous onelist
        // stays on screen.
        if (onearray == null || onearray.length() == 0) {
            return;
        }
        // Cleared in place so both adapters keep seeing the same list object.
        onelist.clear();

        for (int jj = 0; jj < onearray.length(); jj++) {
            JSONObject oneobj = onearray.optJSONObject(jj);
            VideolistOne videolistone = new VideolistOne();
            videolistone.setOne(oneobj.optString("name"));
            videolistone.setJindu(oneobj.optString("jindu"));
            JSONArray twoarray = oneobj.optJSONArray("snd");

            ArrayList<VideolistTwo> twolist = new ArrayList<>();
            if (twoarray != null && twoarray.length() != 0) {
                for (int ii = 0; ii < twoarray.length(); ii++) {
                    JSONObject twoobj = twoarray.optJSONObject(ii);
                    VideolistTwo videolistTwo = new VideolistTwo();
                    videolistTwo.setTwo(twoobj.optString("name"));
                    // The first section of the first group starts expanded, and the first video
                    // below it starts checked.
                    if (jj == 0 && ii == 0) {
                        videolistTwo.setExpland(true);
                    }
                    JSONArray threearray = twoobj.optJSONArray("trd");
                    ArrayList<VideolistThree> threelist = new ArrayList<>();
                    if (threearray != null && threearray.length() != 0) {
                        for (int i = 0; i < threearray.length(); i++) {
                            JSONObject threeob = threearray.optJSONObject(i);
                            VideolistThree videolistThree = new VideolistThree();
                            // Fields are copied by hand with optString and optInt, so a missing
                            // key gives "" or 0. With isfree 0 and isbuy 0, a video falls into the
                            // "any other isfree" branch that plays.
                            videolistThree.setVid(threeob.optString("id"));
                            videolistThree.setTitle(threeob.optString("name"));
                            videolistThree.setIsfree(threeob.optInt("isfree"));
                            videolistThree.setIsbuy(threeob.optInt("isbuy"));
                            videolistThree.setCover(threeob.optString("cover"));
                            videolistThree.setState(threeob.optInt("state"));

                            if (jj == 0 && ii == 0 && i==0) {
                                videolistThree.setIscheck(true);
                            }
                            threelist.add(videolistThree);
                        }
                        // A list is attached only when the array is non-empty, so a section
                        // without trd or a group without snd keeps the bean's own default.
                        videolistTwo.setTwolist(threelist);
                    }
                    twolist.add(videolistTwo);
                }
                videolistone.setOnelist(twolist);
            }
            onelist.add(videolistone);
        }
    }

    /**
     * 解析三级视频 列表
     *
     * @param onearray
     */
    private void parseThreeLevelGson(JSONArray onearray) {
        // Same shape and defaults as parseTwoLevelJson, but it reads the keys one/onelist and
        // two/twolist and maps each third-level object with Gson, so VideolistThree's field names
        // must match the reply's keys.
        if (onearray == null || onearray.length() == 0) {
            return;
        }
        onelist.clear();
        for (int i = 0; i < onearray.length(); i++) {
            JSONObject oneobj = onearray.optJSONObject(i);
            VideolistOne videolistOne = new VideolistOne();
            videolistOne.setOne(oneobj.optString("one"));
            videolistOne.setJindu(oneobj.optString("jindu"));
            JSONArray twoarray = oneobj.optJSONArray("onelist");
            ArrayList<VideolistTwo> twolist = new ArrayList<>();
            if (twoarray!=null&&twoarray.length()!=0){
                for (int j = 0; j < twoarray.length(); j++) {
                    JSONObject twoobj = twoarray.optJSONObject(j);
                    VideolistTwo videolistTwo = new VideolistTwo();
                    videolistTwo.setTwo(twoobj.optString("two"));
                    if (i == 0 && j == 0) {
                        videolistTwo.setExpland(true);
                    }
                    JSONArray threearray = twoobj.optJSONArray("twolist");
                    ArrayList<VideolistThree> threelist = new ArrayList<>();
                    if (threearray != null && threearray.length() != 0) {
                        for (int k = 0; k < threearray.length(); k++) {
                            JSONObject threeob = threearray.optJSONObject(k);
                            VideolistThree threenet = new Gson().fromJson(threeob.toString(), VideolistThree.class);

                            if (i == 0 && j == 0 && k == 0) {
                                threenet.setIscheck(true);
                            }
                            threelist.add(threenet);
                        }
                        videolistTwo.setTwolist(threelist);
                    }
                    twolist.add(videolistTwo);
                }
                videolistOne.setOnelist(twolist);
            }
            onelist.add(videolistOne);
        }
    }

    /**
     * 解析课程表
     *
     * @param onearray
     */
    private void parseTwoLevelGson(JSONArray onearray) {

        // Two levels only: each group's "onelist" objects become VideolistTwo through Gson, and no
        // item is set as expanded or checked here.
        if (onearray == null || onearray.length() == 0) {
            return;
        }
        onelist.clear();
        for (int i = 0; i < onearray.length(); i++) {
            JSONObject jsonObject = onearray.optJSONObject(i);
            VideolistOne videolistone = new VideolistOne();
            videolistone.setOne(jsonObject.optString("one"));
            videolistone.setJindu(jsonObject.optString("jindu"));
            JSONArray onelistarr = jsonObject.optJSONArray("onelist");
            ArrayList<VideolistTwo> onewolist = new ArrayList<>();
            if (onelistarr != null && onelistarr.length() != 0) {
                VideolistTwo videolistTwoonelist = null;
                for (int j = 0; j < onelistarr.length(); j++) {
                    JSONObject jsonObject2 = onelistarr.optJSONObject(j);
                    videolistTwoonelist = new Gson().fromJson(jsonObject2.toString(), VideolistTwo.class);
                    onewolist.add(videolistTwoonelist);
                }
                videolistone.setOnelist(onewolist);
            }
            onelist.add(videolistone);
        }
    }
    /**
     * Request codes that route replies to the matching case in request and onJsonSuccess; they
     * only need to differ from each other.
     */
    private final static int TWO_LEVEL_VIDEO_CODE = 543306566;
    private final static int TWO_LEVEL_KNOW_POINT_CODE = 25139;
    /**
     * Set from the "Videosource" extra, default 1. The value 3 selects BaijiayunDownloadManager in
     * poll and the BJY player activities; every other value selects the other path.
     */
    public static int kousource;

    /**
     * 分享好友
     *
     * @param flag   0 分享到会话，其它分享到朋友圈
     * @param uri    跳转链接，无标题和内容时为本地图片路径
     * @param title  分享的标题
     * @param model  分享的内容
     * @param imgurl 缩略图资源id，0 时使用应用图标
     */
    public void shareToWeChat(int flag, String uri, String title, String model, int imgurl) {
        // Without WeChat installed, it shows a long toast and sends nothing.
        if (!isWxAvailable()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXMediaMessage msg;
        // An empty title and description mean uri is a local file path sent as an image message.
        // Otherwise uri becomes the web page URL, and the thumbnail comes from resource imgurl, or
        // from the app icon when imgurl is 0.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(model)) {
            msg = new WXMediaMessage();
            setThumbImage(msg, uri);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = uri;
            msg = new WXMediaMessage(webpage);
            if (imgurl == 0) {
                Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.applog);
                msg.setThumbImage(mutableBitmap);
                mutableBitmap.recycle();
            } else {
                Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), imgurl);
                msg.setThumbImage(mutableBitmap);
                mutableBitmap.recycle();
            }
        }

        msg.title = title;
        msg.description = model;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a chat session; any other value sends to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 设置图片消息内容及缩略图
     */
    private void setThumbImage(WXMediaMessage msg, String uri) {
        // Decodes the whole file, attaches it as the image object and attaches a 150 by 150 scaled
        // copy as the thumbnail. The scaling ignores aspect ratio, so a 1080 by 1920 image is
        // squeezed into a square.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(uri);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file is not found or cannot be decoded, no image is attached.
        if (bitmap == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        // The full-size bitmap is recycled only after both the image object and the thumbnail have
        // been set from it.
        bitmap.recycle();
    }

}
