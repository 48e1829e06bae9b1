package com.prisavan;

/**
 * Mutable global share and follow settings; empty strings and -1 mean not set.
 */
public class ShareConfig {
    public static boolean isFollow = false;
    public static String followTitle = "关注示例公众号";
    public static String followTip = "点击，关注公众号免费领取考试通关资料";
    public static String textColor = "#000";
    public static String followUrl = "http://wap.example/page/activity/guanzhu.html?";
    public static String xmlId = "placeholder_mini_program_id";
    public static String xmlPath = "";
    /**
     * The GH_ paths end in "?" so that query parameters can be appended directly.
     */
    public static String GH_NOTICE = "/group_sign/pages/signTotal/signTotal?";
    public static String GH_LESSON = "/group_assemble/pages/freelesson/freelesson?";
    public static String GH_KEFU = "/group_admin/pages/toService/toService?";
    public static String GH_SHARE = "";
    public static String miniShareImage = "";
    public static String miniShareDes = "";
    public static String miniShareTitle = "";
    public static int noticeId = -1;
    /** WeChat app id, filled from the server's pay parameters (WX_APP_ID). */
    public static String shareUrl = "";
    /** WX_SECRET, app_wx_parent_key and app_tx_parent_key of the same reply. */
    public static String shareImageUrl = "";
    public static String shareDesc = "";
    public static String shareTitle = "";
    /** Mini-program page path that query parameters are appended to; empty means not set. */
    public static String servicePath = "";
}
