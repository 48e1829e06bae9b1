package com.prisavan.activities;

import android.os.Bundle;

/**
 * Rating of a recorded lesson after watching: the same form and request as the live-class rating
 * (LiveEvaluationActivity), with the lesson's "type" extra sent as its evaluation type.
 */
public class VideoEvaluationActivity extends LiveEvaluationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, where the parent form reads "liveType" as the
        // evaluation type.
        getIntent().putExtra("liveType", getIntent().getStringExtra("type"));
        super.onCreate(savedInstanceState);
    }
}
