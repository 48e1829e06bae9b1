/*
 * Draws a bar chart from the labels and values given to the constructor, and shows a small popup
 * with a bar's value and unit when it is tapped. unitType is used both for the chart's Y title
 * and, through unitForCode, for the unit text in the popup. The popup is sized ahead of time so
 * that showPopup can place it above the tapped point, and each tap closes it again after three
 * seconds.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.StudentAnalysisHistogram;
import com.prisavan_health.R;

/**
 * 柱状图Fragment
 */
@SuppressLint("ValidFragment")
public class HistoGramFragment extends BaseFragmentNew {
    private String unit;
    private HistogramPopup popup;
    private Thread thread;
    private StudentAnalysisHistogram histogram;
    private float[] values;
    private String[] labels;
    private int unitType;

    /**
     * Builds an empty chart with a null context and unit code 1.
     */
    public HistoGramFragment() {
        this(null, new String[0], new float[0], 1);
    }

    /**
     * The labels array sets the bar count in onCreateView, so it should have as many entries as
     * values.
     */
    public HistoGramFragment(Context context, String[] labels, float[] values, int unitType) {
        this.context = context;
        this.labels = labels;
        this.values = values;
        this.unitType = unitType;
    }

    /**
     * Codes 1, 10 and 100 map to fixed unit strings. Any other code returns the unit set by an
     * earlier call, or null before any call.
     */
    public String unitForCode(int code) {
        if (code == 1) {
            unit = "小时";
        }
        if (code == 10) {
            unit = "%";
        }
        if (code == 100) {
            unit = "道";
        }
        return unit;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_histogram_newreport, null);
        histogram = view.findViewById(R.id.staticview);
        float[] xValues = values;
        String[] titles = labels;
        popup = new HistogramPopup(context);
        histogram.setYtitleString(unitType);
        histogram.setNum(titles.length);
        histogram.setData(xValues);
        histogram.setxTitleString(titles);
        histogram.setOnChartClickListener(new StudentAnalysisHistogram.OnChartClickListener() {
            @Override
            public void onChartClick(int location, float x, float y, float numValue) {
                // Value text plus unit, e.g. 2.5 with code 1 becomes the formatted number followed
                // by the hour unit.
                showPopup(histogram, DateStringUtils.formatNumber(numValue) + unitForCode(unitType), x, y);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 3000 ms after the tap.
                        popup.dismiss();
                    }
                }, 3000);

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
        }
    }


    private void showPopup(View view, String text, float x, float y) {
        int[] location2 = new int[2];
        view.getLocationOnScreen(location2);
        if (popup != null) {
            // An open popup is dismissed first, so the new text and position take effect.
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup.setValue(text);
            // Offsets example: x=200 and popup width 80 give 200-40+8=168. With histogram height
            // 400, y=150 and popup height 60, -400+150-60-5=-315, which moves the popup up from
            // the chart's bottom so that its bottom edge sits 5 px above the touch point.
            popup.showAsDropDown(histogram, (int) (x - popup.getWidth() / 2 + 8), (int) (-histogram.getHeight() + y - popup.getHeight() - 5));
        }
    }

    private class HistogramPopup extends PopupWindow {
        private TextView myv;
        private int measuredHeight;
        private int measuredWidth;
        private View rootView;


        public HistogramPopup(Context context) {
            super(context);
            rootView = LayoutInflater.from(context).inflate(R.layout.toast_histogram, null);
            // Measuring with (0,0) (UNSPECIFIED) gives the content's natural size before it is
            // ever shown. The getHeight and getWidth overrides return this size so that showPopup
            // can place the popup on its first display.
            rootView.measure(0, 0);
            measuredHeight = rootView.getMeasuredHeight();
            measuredWidth = rootView.getMeasuredWidth();
            myv = rootView.findViewById(R.id.my);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的高度
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体外部可触摸
            setOutsideTouchable(true);
            // 设置允许获取焦点
            setFocusable(true);

            // A background drawable is set, made transparent so only the layout's own look shows,
            // and outside touches can close the popup.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 加载popupWindow的布局文件
            setContentView(rootView);
        }

        public void setValue(String value) {
            if (myv != null) {
                myv.setText("我的：" + value);
            }
        }


        @Override
        public int getHeight() {
            return measuredHeight;
        }

        @Override
        public int getWidth() {
            return measuredWidth;
        }
    }
}
