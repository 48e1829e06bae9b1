package com.prisavan.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;

/**
 * 直播 tab: the live modules of the exam now chosen on the main screen (the list, purchase check
 * and room entry of the home live-module page), under the title of that exam.
 */
public class LiveFragmentNew extends HomeLiveModuleFragment {
    /** The exam picked in the category popup, or null for the home course's exam. */
    public BuyedCategory.ListBean selectedCategory;
    public int currentFound;
    public int currentPosition;
    public TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments default to the home course's category; selectCategory writes into this
        // same bundle, so it must exist.
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
            setArguments(args);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setPadding(0, 24, 0, 24);
        // The selected exam's title, or the home course's exam title while nothing is selected.
        titleView.setText(selectedCategory != null ? selectedCategory.getTitle() : App.getInstance().homeCourses.getExamTitle());
        root.addView(titleView);
        // The inherited live-module view fills all the space under the title.
        root.addView(super.onCreateView(inflater, container, savedInstanceState),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Shows the live modules of another exam: the view is built again for its category. */
    public void selectCategory(BuyedCategory.ListBean category) {
        selectedCategory = category;
        // The new id goes into the arguments so that the rebuilt view loads this category.
        getArguments().putString("categoryId", category.getCategoryId());
        if (isAdded()) {
            // Detaching and then attaching destroys the view and runs onCreateView again with the
            // new arguments and title; commitNow finishes both before returning. When the fragment
            // is not added, only the stored values change, and the next onCreateView uses them.
            getParentFragmentManager().beginTransaction().detach(this).commitNow();
            getParentFragmentManager().beginTransaction().attach(this).commitNow();
        }
    }
}
