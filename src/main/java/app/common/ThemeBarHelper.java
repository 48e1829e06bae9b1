/*
 * Switches the main activity's header view between two title bar styles. Each style applies one
 * drawable to both the background view and the title bar layout and toggles the split line under
 * the status bar. The dark style hides the line, the white style shows it, and both methods do
 * nothing when the header view is null.
 */
package app.common;

import android.view.View;

import com.prisavan.activities.MainActivity;
import com.prisavan_health.R;

public class ThemeBarHelper {
    /**
     * 应用主题色标题栏背景，并隐藏分割线
     * @param activity 主活动
     * @param view 头部视图
     */
    public static void applyDarkTitleBar(MainActivity activity, View view) {
        if (view != null) {
            // The view passed in must contain main_view_background, title_bar_rl and
            // state_bar_split_line, because each lookup result is used directly without a null
            // check.
            view.findViewById(R.id.main_view_background).setBackground(
                    activity.getResources().getDrawable(
                            R.drawable.shape_theme_bar_title
                    )
            );
            view.findViewById(R.id.title_bar_rl).setBackground(
                    activity.getResources().getDrawable(
                            R.drawable.shape_theme_bar_title
                    )
            );
            // GONE rather than INVISIBLE, so the hidden line takes no layout space.
            view.findViewById(R.id.state_bar_split_line).setVisibility(View.GONE);
        }
    }

    /**
     * 应用白色主题标题栏背景，并显示分割线
     * @param activity 主活动
     * @param view 头部视图
     */
    public static void applyWhiteTitleBar(MainActivity activity, View view) {
        if (view != null) {
            view.findViewById(R.id.main_view_background).setBackground(
                    activity.getResources().getDrawable(
                            R.drawable.shape_white_theme_bar_title
                    )
            );
            view.findViewById(R.id.title_bar_rl).setBackground(
                    activity.getResources().getDrawable(
                            R.drawable.shape_white_theme_bar_title
                    )
            );
            // VISIBLE undoes the GONE set by applyDarkTitleBar, so the two methods can be called
            // alternately on the same header.
            view.findViewById(R.id.state_bar_split_line).setVisibility(View.VISIBLE);
        }
    }
}
