package com.prisavan.utils;

import com.prisavan.activities.BaseActivity;
import com.tencent.mm.opensdk.constants.Build;

/**
 * Whether a WeChat function has to be left out of a screen (true = hide it): type 0 is WeChat
 * login and sharing, type 1 WeChat Pay. They are out when WeChat is not installed (or too old to
 * pay).
 */
public class WxFunctionUtil {

    public static boolean isFunctionEnabled(int type) {
        // With no API object or no WeChat installed, every type is hidden.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            return true;
        }
        // With WeChat installed only type 1 can be hidden: when its supported API level is below
        // the SDK's pay minimum. Type 0 and other types are shown.
        return type == 1 && BaseActivity.wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT;
    }

    public static boolean isFunctionEnabledOrForced(int type, boolean forcedOff) {
        // forcedOff hides the function whatever WeChat's state.
        return forcedOff || isFunctionEnabled(type);
    }

    public static boolean isFunctionOpen(int type) {
        return isFunctionEnabled(type);
    }

    public static boolean isHidden(int type) {
        return isFunctionEnabled(type);
    }

    public static boolean isFeatureDisabled(int type) {
        return isFunctionEnabled(type);
    }
}
