package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens WeChat mini-program pages (service, sign-in, official-account and course pages) through
 * the WeChat SDK. The mini program is the one given, or ShareConfig.xmlId when none is.
 */
public class JumpUtils {

    /** Makes sure the WeChat API object exists and is registered with the app's WeChat id. */
    public static void init(Context context) {
        // Created once per process; later calls reuse BaseActivity.wxApi and BaseActivity.appKey.
        if (BaseActivity.wxApi == null) {
            BaseActivity.appKey = context.getString(R.string.wx_app_id);
            BaseActivity.wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), BaseActivity.appKey);
            BaseActivity.wxApi.registerApp(BaseActivity.appKey);
        }
    }

    /** Opens path in the mini program userName (null: ShareConfig.xmlId); false when WeChat can't. */
    public static boolean openMiniProgram(Activity activity, String path, String userName) {
        init(activity);
        // Without WeChat the user sees a toast and the caller gets false, and no request is built.
        if (!BaseActivity.wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Only null falls back to ShareConfig.xmlId; an empty userName is passed on as it is.
        req.userName = userName == null ? ShareConfig.xmlId : userName;
        req.path = path;
        // Always the released mini program, never a development or preview build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // true only means the request was handed to WeChat, not that the page opened.
        return BaseActivity.wxApi.sendReq(req);
    }

    /**
     * This method and all the open and jump methods below make the same call.
     */
    public static boolean openUrl(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean openPage(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean open(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean jump(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean openWeChatLink(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean openWeixinOffAcc(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }

    public static boolean openOfficialAccount(Activity activity, String path, String userName) {
        return openMiniProgram(activity, path, userName);
    }
}
