/*
 * Shows one course's live list. It reads the category, course and live ids from the intent and
 * asks LiveListFetcher for the list. When the callback delivers the list, the activity places a
 * LiveModuleListFragment in the container and loads the list's cover into the header image. The
 * extras and views must be set up before fetchLiveList runs, because the fetcher and the callback
 * use them.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.bean.LiveList;
import com.prisavan.fragments.LiveModuleListFragment;
import com.prisavan.utils.LiveListFetcher;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

public class HomeLiveListActivity extends BaseActivity {
    private String courseId; // 课程id
    private String categoryId; // 类目id
    private String liveId; // 直播列表id
    private LiveList mLiveList;
    private ImageView liveIconView;
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_live_list);
        readIntentExtras(getIntent());
        initViews();
        // The fetcher gets the ids read just above, and the callback writes into liveIconView,
        // which initViews has already looked up.
        new LiveListFetcher(this, courseId, categoryId, liveId).fetchLiveList(liveListCallback);
    }

    private LiveListFetcher.ResultCallback liveListCallback = new LiveListFetcher.ResultCallback() {
        @Override
        public void onResult(LiveList liveList) {
            mLiveList = liveList;
            contentFragment = LiveModuleListFragment.newInstance(mLiveList,1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Using replace instead of add means a repeated result swaps the fragment rather than
            // stacking a second one.
            transaction.replace(R.id.commodity_details_fl, contentFragment);
            transaction.commit();
            ImageLoadRequest loadRequest = ImageLoader2.with(activityContext).load(mLiveList.getCover());
            // The same default cover is shown while loading and when the load fails.
            loadRequest.placeholder(R.mipmap.defualt_video_cover_image);
            loadRequest.error(R.mipmap.defualt_video_cover_image);
            loadRequest.into(liveIconView);
        }
    };


    private void initViews() {
        liveIconView = (ImageView) findViewById(R.id.image_live_icon);
    }


    /**
     * 从intent提取出跳转时传来的值
     */
    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        liveId = intent.getStringExtra("liveid");
    }


}
