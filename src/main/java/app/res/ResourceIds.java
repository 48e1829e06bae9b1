/*
 * Holds fixed integer constants named after compat notification text appearances, compat
 * notification action styles and the coordinator layout widget style, with no behavior of its own.
 */
package app.res;

@SuppressWarnings("all")
public final class ResourceIds {
    public final static int TextAppearance_Compat_Notification = 2131952020;
    public final static int TextAppearance_Compat_Notification_Info = 2131952021;
    public final static int TextAppearance_Compat_Notification_Line2 = 2131952023;
    public final static int TextAppearance_Compat_Notification_Time = 2131952026;
    public final static int TextAppearance_Compat_Notification_Title = 2131952028;
    public final static int Widget_Compat_NotificationActionContainer = 2131952263;
    public final static int Widget_Compat_NotificationActionText = 2131952264;
    public final static int Widget_Support_CoordinatorLayout = 2131952390;
}
