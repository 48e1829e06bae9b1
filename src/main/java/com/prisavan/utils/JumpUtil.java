/*
 * Routes a navigation request described by a JumpParam to an app screen, a web page, a mini
 * program, a course opener or a video player. jump first stops with a toast on a null param or no
 * network, then lets a non-empty link win over any page id, then switches on pageId to either
 * launch a helper directly or build an Intent. For pageId "100" the target class and query-string
 * values come from the param and are stored in instance fields, and three flags set there decide,
 * after the switch, which launcher runs instead of the built Intent.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.activities.AboutMineActivity;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChapterListSubjectsActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.activities.HomeLiveModuleActivity;
import com.prisavan.activities.HomeVideoModuleActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.QuestionBankCourseActivity;
import com.prisavan.activities.TimeLimitActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import studyrecord.StudyRecordManager;

/**
 * One shared instance holds the per-jump fields, so the dispatch at the end of jump reads whatever
 * the most recent "100" parsing stored.
 */
public class JumpUtil {
    private static JumpUtil instance;

    private boolean isLiveRoom;
    /**
     * Filled only while parsing a "100" jump; courseId and module are shared by the live-room and
     * video-play groups, so whichever flag is set reads the same two fields.
     */
    private String courseId, channelNumber, module, courseName;

    /**
     * Set when the "100" class name contains PlayVideoByVideoSourceUtil; the strings below, with
     * module and courseId, feed VideoPlayLauncher.
     */
    private boolean isVideoPlay=false;
    private String videoId, commodityId, grade, pageTag;

    /**
     * Set when the "100" class name contains AppointmentLive; these five strings are read only in
     * that branch of the dispatch.
     */
    private boolean isAppointmentLive;
    private String startTime, endTime, liveId, attr, liveState;

    /**
     * Created on first call; later calls return the same object and its fields.
     */
    public static JumpUtil getInstance() {
        if (instance == null) {
            instance = new JumpUtil();
        }
        return instance;
    }

    /**
     * Returns true when time is earlier than or equal to the current moment, both parsed with the
     * same pattern at one-second resolution; a time one second later than now gives false. A parse
     * failure is logged and yields false, so the caller treats an unreadable time as still in the
     * future.
     */
    private boolean isNotAfterNow(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(DateStringUtils.currentDateTime());

            Date startDate = format.parse(time);

            if(startDate.getTime()<date.getTime()){
                return true;
            }else return startDate.getTime() == date.getTime();


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void jump(Context ctx, JumpParam param) {
        jump(ctx, param, null);
    }

    /**
     * Checks run in a fixed order: null param, network, link, the "-1" page id, then the page
     * switch and the final dispatch.
     */
    public void jump(Context ctx, JumpParam param, Intent callerIntent) {
        if (param == null) {
            Logger.logInfo("VolleyHttpUtil", "-----JumpParam is null------跳转参数为空");
            showToast(ctx, R.string.unknown_error);
            return;
        }
        // Offline, nothing further runs, so even a link is not opened.
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            showToast(ctx, R.string.network_error);
            return;
        }
        // The literal link "1" opens the customer-service chat; any other link goes to openLink
        // with the param's title and browser choice.
        if (!param.isEmptyLink()) {//判断链接
            if (TextUtils.equals(param.getLink(),"1")){
                openCustomerService(ctx);
            }else   openLink(ctx, param.getLink(), param.getTitle(), param.isUserBrowSer());
            return;
        }
        // A "-1" page id means stay on the current screen.
        if (TextUtils.equals("-1", param.getPageId())) {//不跳转页面
            return;
        }
        // flags of an earlier jump do not carry over
        isLiveRoom = false;
        isAppointmentLive = false;
        isVideoPlay = false;
        // Stays null for cases that launch a helper themselves ("1", "14", "16", "20", "12"), so
        // the final dispatch starts nothing for them.
        Intent intent = null;
        switch (param.getPageId()) {
            case "6":
                // Most simple pages reuse MainActivity and pick the section with the integer
                // showtag extra, e.g. pageId "2" gives showtag 5.
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 19);
                break;
            case "1":
                try {
                    if (!param.isEmptyModuleId()) {
                        // Runs only when a module id is present; a non-numeric id makes parseInt
                        // throw and a ctx that is not a BaseActivity makes the cast throw, both
                        // caught below so the jump does nothing.
                        ModuleNavigator navigator = new ModuleNavigator(Integer.parseInt(param.getModuleId()), "", (BaseActivity)ctx);
                        navigator.setCourseId(param.getCourseId());
                        navigator.setCategoryId(param.getCategoryId());
                        navigator.startTargetActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "2":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 5);
                break;
            case "3":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 6);
                break;
            case "4":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 7);
                break;
            case "5":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 8);
                break;
            case "7":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 15);
                break;
            case "8":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 2);
                break;
            case "9":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 4);
                break;
            case "10"://跳转商品详情页
                intent = new Intent(ctx, CommodityDetailsActivity.class);
                intent.putExtra("id", param.getCommodityId());
                intent.putExtra("courseId", param.getCourseId());
                intent.putExtra("categoryId", param.getCategoryId());
                break;
            case "11"://跳转咨询页
                intent = new Intent(ctx, NoticeDetailActivity.class);
                intent.putExtra("noticeId", param.getNoticeId());
                break;
            case "13":
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 9);
                intent.putExtra("courseId", param.getCourseId());
                intent.putExtra("categoryId", param.getCategoryId());
                break;
            case "14"://跳转课程频道
                // Opens a course channel from the channel number and course id with no module; ctx
                // must be a BaseActivity or the cast throws.
                new CourseOpener((BaseActivity)ctx,param.getChannelNumber(),null,param.getCourseId()).open();
                break;
            case "15":
                intent = new Intent(ctx, FreeCollarActivity.class);
                intent.putExtra("categoryId", param.getCategoryId());
                intent.putExtra("showtag", 3);
                break;
            case "16":
                // The mini program opens only when WxFunctionUtil.isFunctionEnabled(0) is false;
                // otherwise the WeChat-required prompt from StudyRecordManager is shown.
                if (!WxFunctionUtil.isFunctionEnabled(0)) {
                    String url = param.getMinProgramPath();
                    try {
                        if (!EmptyChecker.isEmpty2(url) && url.contains("url=" + "https://")) {
                            String format = "https://";
                            String content = url.substring(0, url.indexOf("url=") + "url=".length() + format.length());
                            String url_end = url.substring(content.length());
                            String encode = URLEncoder.encode(url_end, "UTF-8");
                            url = content + encode;
                        }
                    } catch (Exception e) {
                        // On an encoding failure url keeps its unencoded value and the mini
                        // program is still opened with it.
                        Logger.logError("JumpUtil url编码异常", e.getMessage());
                    }
                    JumpUtils.openMiniProgram((BaseActivity) ctx, url, null);
                }else {
                    StudyRecordManager.getInstance().showWeChatRequired(ctx);
                }
                break;
            case "17"://跳转商品详情页领取
                // Same extras as pageId "10", plus IsFreeCollarPage true to open the page in its
                // claim mode.
                intent = new Intent(ctx, CommodityDetailsActivity.class);
                intent.putExtra("id", param.getCommodityId());
                intent.putExtra("courseId", param.getCourseId());
                intent.putExtra("categoryId", param.getCategoryId());
                intent.putExtra("IsFreeCollarPage", true);
                break;
            case "18"://跳转vip专享课
                intent = new Intent(ctx, VIPCoursesActivity.class);
                intent.putExtra("CateID", param.getCategoryId());
                break;
            case "19":
                intent = new Intent(ctx, CourseCatalogueActivity.class);
                intent.putExtra("commodityId", param.getCommodityId());
                break;
            case "21":
                intent = new Intent(ctx, HomeVideoModuleActivity.class);
                intent.putExtra("categoryId", param.getCategoryId());
                intent.putExtra("courseId", param.getCourseId());
                break;
            case "22"://跳转到直播模块
                intent = new Intent(ctx, HomeLiveModuleActivity.class);
                intent.putExtra("categoryId", param.getCategoryId());
                intent.putExtra("courseId", param.getCourseId());
                break;
            case "23"://跳转题库页
                // Template 4 sends the question bank to MainActivity with showtag 19, the same
                // target as pageId "6"; other templates open QuestionBankCourseActivity with
                // category and course.
                if (MainActivity.getCourseTemplateId() == 4){
                    intent = new Intent(ctx, MainActivity.class);
                    intent.putExtra("showtag", 19);
                }else {
                    intent = new Intent(ctx, QuestionBankCourseActivity.class);
                    intent.putExtra("categoryId", param.getCategoryId());
                    intent.putExtra("courseId", param.getCourseId());
                }
                break;
            case "24":    // 限免课
                intent = new Intent(ctx, TimeLimitActivity.class);
                intent.putExtra("categoryId", param.getCategoryId());
                break;
            case "30"://跳转VIP订阅页
                intent = new Intent(ctx, VipCentreActivity.class);
                intent.putExtra("courseId", param.getCourseId());
                intent.putExtra("courseTitle", param.getTitle());
                break;
            case "33"://跳转题集列表页面
                intent = new Intent(ctx, ChapterListSubjectsActivity.class);
                intent.putExtra("categoryId", param.getCategoryId());
                break;
            case "40":
                intent = new Intent(ctx, AboutMineActivity.class);
                intent.putExtra("CategoryId", param.getCategoryId());
                break;
            case "20":
                // "20" and "12" use the same launcher and differ only in the last label argument.
                new VideoPlayLauncher(ctx, param.getCourseId(), param.getModuleId(), param.getVideoId(), param.getCommodityId(), param.getGrade(),"章节课").play();
                break;
            case "12"://跳转精讲页面
                new VideoPlayLauncher(ctx, param.getCourseId(), param.getModuleId(), param.getVideoId(), param.getCommodityId(), param.getGrade(),"精讲课堂").play();
                break;
            case "100"://任意页面
                isLiveRoom = false;
                isAppointmentLive = false;
                isVideoPlay = false;
                // A bare Intent whose target class is set by name from anyPage; an empty anyPage
                // falls back to SplashActivity in the else branch.
                intent = new Intent();
                if (!TextUtils.isEmpty(param.getAnyPage())) {
                    intent.setClassName(ctx, param.getAnyPage());
                    // Substring tests on the class name; more than one flag can be set, and the
                    // dispatch then gives live room priority over video play over appointment
                    // live.
                    if (param.getAnyPage().contains("LiveRoomUtil")){
                        isLiveRoom = true;
                    }
                    if (param.getAnyPage().contains("AppointmentLive")){
                        isAppointmentLive = true;
                    }
                    if (param.getAnyPage().contains("PlayVideoByVideoSourceUtil")){
                        isVideoPlay = true;
                    }
                    // An unresolvable class name falls back to MainActivity, but any flag already
                    // set stays set, so a helper launch still replaces this Intent.
                    if (ctx.getPackageManager().resolveActivity(intent, 0) == null) {
                        intent.setClassName(ctx, "com.prisavan.activities.MainActivity");
                    }
                    if (param.getTransmissionContent() != null &&
                            !TextUtils.isEmpty(param.getTransmissionContent())) {
                        Map<String, String> map = new HashMap<>();
                        Gson gson = new Gson();
                        // The transmission content is read as a JSON object into a HashMap, and
                        // only its "jumpUrl" value is used.
                        map = gson.fromJson(param.getTransmissionContent(), map.getClass());
                        String jumpUrl = "";
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (entry.getKey().equals("jumpUrl")) {
                                jumpUrl = entry.getValue();
                            }
                        }
                        if (!(jumpUrl == null || jumpUrl.isEmpty())) {
                            // Everything after the first "?" is the query; with no "?" indexOf
                            // gives -1 and the whole string is used, so "page?a=1&b=x=y" yields
                            // "a=1&b=x=y".
                            String Query = jumpUrl.substring(jumpUrl.indexOf("?") + 1);
                            Map<String, String> map2 = new HashMap<>();
                            if (Query.contains("&")) {
                                // Pairs without "=" are skipped, and the limit of 2 keeps later
                                // "=" in the value, so "b=x=y" maps b to "x=y".
                                String[] split = Query.split("&");
                                for (int i = 0; i < split.length; i++) {
                                    if (split[i].contains("=")) {
                                        String[] split1 = split[i].split("=", 2);
                                        map2.put(split1[0], split1[1]);
                                    }
                                }
                            } else {
                                if (Query.contains("=")) {
                                    // A single pair splits at its first "=", so "a=1" maps a to
                                    // "1".
                                    map2.put(Query.substring(0, Query.indexOf("=")), Query.substring(Query.indexOf("=") + 1));
                                }
                            }
                            if (map2.size() > 0) {
                                for (Map.Entry<String, String> entry : map2.entrySet()) {
                                    // Every pair goes in as a String extra first; for the listed
                                    // keys an all-digit value then replaces it under the same key
                                    // with an Integer, so showtag "7" arrives as int 7 while "7a"
                                    // stays a String.
                                    intent.putExtra(entry.getKey(), entry.getValue());

                                    switch (entry.getKey()) {
                                        case "isClass":
                                        case "Videosource":
                                        case "grade":
                                        case "showtag":
                                        case "groupPosition":
                                        case "childPosition":
                                        case "isShowUnit":
                                            // isNumeric accepts "" and over-long digit runs, where
                                            // parseInt throws; the catch leaves the String extra
                                            // in place.
                                            if (isNumeric(entry.getValue())) {
                                                try {
                                                    intent.putExtra(entry.getKey(), Integer.parseInt(entry.getValue()));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                    }

                                    if (isLiveRoom){
                                        if (entry.getKey().equals("channelNumber")){
                                            channelNumber = entry.getValue();
                                        }
                                        if (entry.getKey().equals("module")){
                                            module = entry.getValue();
                                        }
                                        if (entry.getKey().equals("courseId")){
                                            courseId = entry.getValue();
                                        }
                                        if (entry.getKey().equals("courseName")){
                                            courseName = entry.getValue();
                                        }
                                    }

                                    if (isAppointmentLive){
                                        if (entry.getKey().equals("startTime")){
                                            startTime = entry.getValue();
                                        }
                                        if (entry.getKey().equals("endTime")){
                                            endTime = entry.getValue();
                                        }
                                        if (entry.getKey().equals("liveId")){
                                            liveId = entry.getValue();
                                        }
                                        if (entry.getKey().equals("attr")){
                                            attr = entry.getValue();
                                        }
                                        if (entry.getKey().equals("liveState")){
                                            liveState = entry.getValue();
                                        }
                                    }
                                    if (isVideoPlay){
                                        if (entry.getKey().equals("videoId")){
                                            videoId = entry.getValue();
                                        }
                                        if (entry.getKey().equals("commodityId")){
                                            commodityId = entry.getValue();
                                        }
                                        if (entry.getKey().equals("module")){
                                            module = entry.getValue();
                                        }
                                        if (entry.getKey().equals("courseId")){
                                            courseId = entry.getValue();
                                        }
                                        if (entry.getKey().equals("grade")){
                                            grade = entry.getValue();
                                        }
                                        if (entry.getKey().equals("pageTag")){
                                            pageTag = entry.getValue();
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    intent.setClassName(ctx, "com.prisavan.loginandregister.SplashActivity");
                }
                break;
            default:
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("showtag", 1);
                break;
        }
        // A set flag sends the jump through its own launcher built from the stored fields, and the
        // Intent from the switch is then not started.
        if (isLiveRoom){
            new CourseOpener((BaseActivity)ctx,channelNumber,module,courseId,courseName).open();
        }else if (isVideoPlay){
            new VideoPlayLauncher(ctx,courseId,module,videoId,commodityId,grade,pageTag).play();
        }
        else if (isAppointmentLive){
            // Both times must have been captured; otherwise an appointment jump starts nothing.
            if (startTime != null && endTime != null){
                // A start time still in the future opens LiveDetailsActivity with liveId, attr and
                // liveState; an unparseable start time also lands here.
                if (!isNotAfterNow(startTime)){
                    Intent intent2 = new Intent(ctx, LiveDetailsActivity.class);
                    intent2.putExtra("liveId",liveId);
                    intent2.putExtra("attr", attr);
                    intent2.putExtra("liveState", liveState);
                    ctx.startActivity(intent2);
                } else if (!isNotAfterNow(endTime)){
                    new CourseOpener((BaseActivity)ctx,liveId,attr);
                }
            }
        }else {
            if (intent != null) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity, and
                // replaces any flags set earlier on this Intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Matches zero or more ASCII digits only, so "" and "007" give true while "-1" and "1.5" give
     * false.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( isNum.matches() ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 链接跳转
     *
     * @param url 链接
     */
    public void openLink(Context ctx, String url, String title, boolean browserSer) {
        // A null or empty url opens nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent;
            if (!url.contains("http")) {
                url = "https://" + url;
            }
            // browserSer true hands the url to any app handling ACTION_VIEW; false opens it in
            // AdvertisementActivity with the given title.
            if (browserSer) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                intent = new Intent(ctx, AdvertisementActivity.class);
                intent.putExtra("link", url);
                intent.putExtra("title", title);
            }
            ctx.startActivity(intent);
        }

    }

    /**
     * 打开客服
     */
    public void openCustomerService(Context ctx) {
        // Opens a fixed chat page in AdvertisementActivity, with iskefu true so that screen can
        // treat it as the customer-service chat.
        Intent intent = new Intent(ctx, AdvertisementActivity.class);
        intent.putExtra("link", "http://live.easyliao.com/live/chat.do?c=COMPANY_ID&g=GROUP_ID&config=CONFIG_ID&tag=0");
        intent.putExtra("title", "客服");
        intent.putExtra("iskefu", true);
        ctx.startActivity(intent);
    }

    private void showToast(Context ctx, int msgId) {
        // Resolves the string resource before delegating to the String overload.
        showToast(ctx, ctx.getString(msgId));
    }

    private void showToast(Context ctx, String msg) {
        ToastUtils.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
