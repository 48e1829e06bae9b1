package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.fragments.FeaturedCourseTwoFragment;
import com.prisavan_health.R;

/** "More" of the home page's best sellers: the course shop of the exam on its own screen. */
public class FeaturedCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_course);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FeaturedCourseTwoFragment.newInstance())
                    .commit();
        }
    }
}
