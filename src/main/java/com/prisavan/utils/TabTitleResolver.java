package com.prisavan.utils;

/**
 * Title of the page an ad request is made for, from its page type "1".."20" (the keys of
 * MainActivity.tabFlags, in order); "" for another type.
 */
public class TabTitleResolver {
    private static final String[] TITLES = {"首页", "考点练习", "历年真题", "模拟测试", "每日一练", "考前押题", "高频题库",
            "章节课", "精选", "我的", "推广中心", "题库", "热卖", "学习", "发现", "微课堂", "干货", "上课", "练习", "0元课"};

    public static String getTabTitle(String pageType) {
        try {
            // Type "1" maps to TITLES[0], so "3" gives 历年真题. Surrounding spaces are allowed.
            // TITLES must stay in page-type order.
            int index = Integer.parseInt(pageType.trim()) - 1;
            return index >= 0 && index < TITLES.length ? TITLES[index] : "";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }
}
