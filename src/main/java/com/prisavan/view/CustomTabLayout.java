/*
 * TabLayout whose tabs use a custom view with a title text and an image, restyled when the
 * selection changes. Each constructor registers one listener that gives the newly selected tab the
 * selected color, size and typeface and shows its image, and gives the tab losing selection the
 * unselected style with its image hidden. addTitledTabs adds one tab per title in the unselected
 * style and marks the tab at defaultPos as selected. setTabStyles only stores new styles, which
 * later selection changes and newly added tabs use.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CustomTabLayout extends TabLayout {
    private int selectedTextColor = getResources().getColor(R.color.g333333);
    private int unselectedTextColor = getResources().getColor(R.color.g999999);
    private int selectedTextStyle = Typeface.NORMAL;
    private int unselectedTextStyle = Typeface.NORMAL;

    /**
     * Sizes are in sp, as both listener branches apply them with COMPLEX_UNIT_SP.
     */
    private float selectedTextSize = 17;
    private float unselectedTextSize = 15;

    private void setupTabListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Tabs without a custom view are left untouched; a custom view must contain the
                // ids tab_text_title and tab_iv.
                if (tab.getCustomView()!=null){
                    TextView tabTextTitle = tab.getCustomView().findViewById(R.id.tab_text_title);
                    ImageView tabIv = tab.getCustomView().findViewById(R.id.tab_iv);
                    tabTextTitle.setTextColor(selectedTextColor);
                    tabTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                    tabTextTitle.setTypeface(Typeface.defaultFromStyle(selectedTextStyle));
                    tabTextTitle.setVisibility(VISIBLE);
                    tabIv.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab.getCustomView()!=null){
                    TextView tabTextTitle = tab.getCustomView().findViewById(R.id.tab_text_title);
                    ImageView tabIv = tab.getCustomView().findViewById(R.id.tab_iv);
                    tabTextTitle.setTextColor(unselectedTextColor);
                    tabTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize);
                    tabTextTitle.setTypeface(Typeface.defaultFromStyle(unselectedTextStyle));
                    tabTextTitle.setVisibility(VISIBLE);
                    // INVISIBLE rather than GONE keeps the image's space reserved.
                    tabIv.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * layoutId must hold a TextView with id tab_text_title, and a tab_iv for the listener to
     * toggle.
     */
    public void addTitledTabs(List<String> list,int layoutId,int defaultPos) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Tab tab = newTab();
            tab.setCustomView(layoutId);
            TextView tabTextTitle = tab.getCustomView().findViewById(R.id.tab_text_title);
            // Each new tab starts in the unselected style; its image keeps the layout's own
            // visibility until the listener first runs for it.
            tabTextTitle.setTextColor(unselectedTextColor);
            tabTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize);
            tabTextTitle.setTypeface(Typeface.defaultFromStyle(unselectedTextStyle));
            tabTextTitle.setText(list.get(i));
            if (i == defaultPos){
                // Adding with true selects the tab, which fires onTabSelected and applies the
                // selected style.
                addTab(tab,true);
            }else {
                addTab(tab,false);
            }
        }
    }

    /**
     * Only stores values; tabs already shown keep their look until their selection changes.
     */
    public void setTabStyles(int textSelectColor,int textUnselectColor, int styleSelected, int styleUnselected, float sizeSelected, float sizeUnselected){
        selectedTextColor = textSelectColor;
        selectedTextSize = sizeSelected;
        selectedTextStyle = styleSelected;
        unselectedTextColor = textUnselectColor;
        unselectedTextSize = sizeUnselected;
        unselectedTextStyle = styleUnselected;
    }

    public CustomTabLayout(Context context) {
        super(context);
        setupTabListener();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabListener();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTabListener();
    }
}
