/*
 * Shows a video tree for the host ViewVideoAct as one, two or three levels, chosen by the "gradle"
 * argument. It tracks the current video in ViewVideoAct's static first, second and third indices.
 * onCreateView reads the arguments, then initViews wires only that level's list, adapter and click
 * handler. It then calls the matching select method, which finds the starting item by kpid or, if
 * kpid is empty, by the history title. Clicks store the chosen bean, id and title in the activity
 * and call fetchVideoUrl. The public update methods re-mark the checked item from the static
 * indices and copy them into frist_old, second_old and third_old.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan_health.R;

import java.util.ArrayList;

import app.adapter.VideoChapterAdapter;
import app.adapter.VideoListAdapter2;
import app.adapter.VideoListAdapter3;

public class ViewVideoListFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener {

    private ExpandableListView secondListView;
    private ExpandableListView thirdListView;
    private VideoListAdapter2 secondLevelAdapter;
    public VideoChapterAdapter secondAdapter;
    private ViewVideoAct activity;
    private String kpid;
    private String historyTitle;
    private String shareFlag;
    /**
     * Nesting depth from the "gradle" argument, default 2: 1 uses firstListView, 2 secondListView
     * and 3 thirdListView; for any other value initViews wires no list.
     */
    private int displayLevel = 2;
    private ListView firstListView;
    private VideoListAdapter3 firstLevelAdapter;

    /**
     * Root of the tree from the "beanlist" argument: each VideolistOne holds VideolistTwo children
     * in getOnelist, each of those holds VideolistThree children in getTwolist, and the loops skip
     * a child list that is null.
     */
    private ArrayList<VideolistOne> videoList;

    /**
     * With kpid set, an entry whose vid equals it is chosen; otherwise one whose title equals
     * historyTitle. With several matches the last wins, so matches at 1 and 3 leave first at 3.
     * With no match first keeps its earlier value, which is static and may come from an earlier
     * list.
     */
    private void selectFirstLevel() {
        firstLevelAdapter.notifyDataSetChanged();
        if (this.videoList == null) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            VideolistOne level1Data;
            level1Data = this.videoList.get(i);

            if (!TextUtils.isEmpty(this.kpid)) {
                if (TextUtils.equals(this.kpid, level1Data.getVid())) {
                    ViewVideoAct.first = i;
                }
            } else if (!TextUtils.isEmpty(this.historyTitle)) {
                if (TextUtils.equals(level1Data.getTitle(), this.historyTitle)) {
                    ViewVideoAct.first = i;
                }
            }
        }
        if (this.videoList.size() > 0) {
            // A carried-over first can lie past the end of this list: first 5 on a 3-entry list
            // throws, and the catch resets it to 0, which the size check above makes valid.
            try {
                activity.one = this.videoList.get(ViewVideoAct.first);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.first = 0;
                activity.one = this.videoList.get(ViewVideoAct.first);
            }

            activity.videoId = activity.one.getVid();

            this.videoList.get(ViewVideoAct.first).setIscheck(true);


        }
    }

    /**
     * Same search one level down: every child of every group is compared, and a match stores the
     * group index in first and the child index in second.
     */
    private void selectSecondLevel() {
        secondLevelAdapter.notifyDataSetChanged();
        if (this.videoList == null) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            if (this.videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < this.videoList.get(i).getOnelist().size(); j++) {
                VideolistTwo level2Data = this.videoList.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(this.kpid)) {
                    if (TextUtils.equals(this.kpid, level2Data.getVid())) {
                        ViewVideoAct.first = i;
                        ViewVideoAct.second = j;
                    }
                } else if (!TextUtils.isEmpty(this.historyTitle)) {
                    if (TextUtils.equals(level2Data.getTitle(), this.historyTitle)) {
                        ViewVideoAct.first = i;
                        ViewVideoAct.second = j;
                    }
                }
            }
        }

        if (this.videoList.size() > 0) {
            // Both indices fall back to 0, so the retry needs group 0 to have a non-empty child
            // list.
            try {
                activity.two = this.videoList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.first = 0;
                ViewVideoAct.second = 0;
                activity.two = this.videoList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second);
            }

            activity.videoId = activity.two.getVid();

            this.videoList.get(ViewVideoAct.first).getOnelist()
                    .get(ViewVideoAct.second).setIscheck(true);

            this.secondListView.expandGroup(ViewVideoAct.first);


        }
    }

    /**
     * Searches all three levels the same way, storing group, child and item indices in first,
     * second and third.
     */
    private void selectThirdLevel() {
        secondAdapter.notifyDataSetChanged();
        if (this.videoList == null) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            if (this.videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < this.videoList.get(i).getOnelist().size(); j++) {
                if (this.videoList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                for (int k = 0; k < this.videoList.get(i).getOnelist().get(j).getTwolist()
                        .size(); k++) {
                    VideolistThree level3Data = this.videoList.get(i).getOnelist().get(j).getTwolist().get(k);

                    if (!TextUtils.isEmpty(this.kpid)) {
                        if (TextUtils.equals(this.kpid, level3Data.getVid())) {
                            ViewVideoAct.first = i;
                            ViewVideoAct.second = j;
                            ViewVideoAct.third = k;

                        }
                    } else if (!TextUtils.isEmpty(this.historyTitle)) {
                        if (TextUtils.equals(level3Data.getTitle(), this.historyTitle)) {
                            ViewVideoAct.first = i;
                            ViewVideoAct.second = j;
                            ViewVideoAct.third = k;
                        }
                    }
                }
            }
        }

        if (this.videoList.size() > 0) {

            // All three indices reset to 0, so the retry needs the first child of group 0 to hold
            // at least one item.
            try {
                activity.three = this.videoList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second).getTwolist().get(ViewVideoAct.third);
            } catch (IndexOutOfBoundsException e) {

                ViewVideoAct.first = 0;
                ViewVideoAct.second = 0;
                ViewVideoAct.third = 0;
                activity.three = this.videoList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second).getTwolist().get(ViewVideoAct.third);
            }


            activity.videoId = activity.three.getVid();

            this.thirdListView.expandGroup(ViewVideoAct.first);


        }

    }

    /**
     * Unchecks every entry so that only one row stays checked, checks the one at first and saves
     * that index in frist_old; it returns early on a null or empty list.
     */
    public void updateOneLevelList() {
        if (this.videoList == null || this.videoList.size() < 1) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            this.videoList.get(i).setIscheck(false);
        }
        // Assumes first is within range; there is no bounds fallback here.
        ViewVideoAct.frist_old = ViewVideoAct.first;
        this.videoList.get(ViewVideoAct.frist_old).setIscheck(true);
        firstLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Level-two counterpart: it unchecks every child and saves first and second. It checks that
     * pair and expands its group before notifying the adapter.
     */
    public void updateTwoLevelList() {
        if (this.videoList == null || this.videoList.size() == 0) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            if (this.videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < this.videoList.get(i).getOnelist().size(); j++) {
                    this.videoList.get(i).getOnelist().get(j).setIscheck(false);
                }
            }
        }
        ViewVideoAct.frist_old = ViewVideoAct.first;
        ViewVideoAct.second_old = ViewVideoAct.second;


        this.videoList.get(ViewVideoAct.frist_old).getOnelist()
                .get(ViewVideoAct.second_old).setIscheck(true);

        this.secondListView.expandGroup(ViewVideoAct.first);

        secondLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Level-three counterpart: unchecks every item, saves all three indices and checks the item
     * they address, then notifies secondAdapter, the adapter bound to thirdListView.
     */
    public void updateThreeLevelList() {
        if (this.videoList == null || this.videoList.size() == 0) {
            return;
        }
        for (int i = 0; i < this.videoList.size(); i++) {
            if (this.videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < this.videoList.get(i).getOnelist().size(); j++) {
                if (this.videoList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                for (int k = 0; k < this.videoList.get(i).getOnelist().get(j).getTwolist()
                        .size(); k++) {
                    this.videoList.get(i).getOnelist()
                            .get(j).getTwolist().get(k).setIscheck(false);
                }
            }
        }
        ViewVideoAct.frist_old = ViewVideoAct.first;
        ViewVideoAct.second_old = ViewVideoAct.second;
        ViewVideoAct.third_old = ViewVideoAct.third;

        this.videoList.get(ViewVideoAct.frist_old).getOnelist()
                .get(ViewVideoAct.second_old).getTwolist().get(ViewVideoAct.third_old)
                .setIscheck(true);
        secondAdapter.notifyDataSetChanged();

    }


    /**
     * The host must be a ViewVideoAct, since getActivity() is cast to it; without arguments the
     * bare layout is returned and the lists, adapters and videoList stay unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.view_video_list_fragment_layout, container, false);
        this.context = getActivity();
        this.activity = (ViewVideoAct) getActivity();
        if (getArguments() == null) {
            return views;
        }
        readArguments(getArguments());
        initViews(views);
        return views;
    }

    /**
     * Registered on thirdListView; returning false leaves the child click unconsumed, and the
     * level-three choice arrives through VideoChapterAdapter's onVideoClick callback instead.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        return false;
    }

    // Keeps only the just expanded group and the selected chapter open
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < this.videoList.size(); i++) {
            if (i != groupPosition && i != ViewVideoAct.first) {
                this.thirdListView.collapseGroup(i);
            }
        }
    }

    /**
     * A missing "beanlist" leaves videoList null, which the select methods treat as nothing to
     * select.
     */
    private void readArguments(Bundle argument) {
        kpid = argument.getString("kpid");
        argument.getBoolean("isExpand", false);
        argument.getBoolean("isPushPage", false);
        historyTitle = argument.getString("videohistoryTitle");
        this.displayLevel = argument.getInt("gradle", 2);
        this.shareFlag = argument.getString("isshare");
        this.videoList = (ArrayList<VideolistOne>) argument.getSerializable("beanlist");
        argument.getString("courseId");
        argument.getString("module");


    }

    /**
     * Shows only the list for displayLevel and hides the other two, with relayout_live as the
     * empty view. The level's select method runs last because it notifies the adapter created just
     * before.
     */
    private void initViews(View views) {

        firstListView = (ListView) views.findViewById(R.id.first_listview);
        secondListView = (ExpandableListView) views.findViewById(R.id.second_level_exlistview);
        thirdListView = (ExpandableListView) views.findViewById(R.id.three_level_exlistview);
        if (this.displayLevel == 1) {
            this.firstListView.setVisibility(View.VISIBLE);
            this.secondListView.setVisibility(View.GONE);
            this.thirdListView.setVisibility(View.GONE);
            firstListView.setEmptyView(views.findViewById(R.id.relayout_live));
            firstLevelAdapter = new VideoListAdapter3(context, videoList);
            firstListView.setAdapter(firstLevelAdapter);
            // A tap makes the tapped entry current: it clears MainActivity.spareFlag, sets first
            // and the activity's bean, id and title, then calls fetchVideoUrl.
            firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    MainActivity.spareFlag = false;
                    activity.one = videoList.get(position);
                    ViewVideoAct.first = position;
                    activity.videoTitle = activity.one.getCover();
                    activity.videoId = activity.one.getVid();
                    activity.historyTitle = activity.one.getTitle();
                    activity.fetchVideoUrl(activity.courseId, activity.module, activity.videoId, true);
                }
            });
            this.selectFirstLevel();
        } else if (this.displayLevel == 2) {
            this.firstListView.setVisibility(View.GONE);
            this.secondListView.setVisibility(View.VISIBLE);
            this.thirdListView.setVisibility(View.GONE);
            secondListView.setGroupIndicator(null);
            secondListView.setDividerHeight(0);
            secondListView.setChildDivider(null);
            secondListView.setEmptyView(views.findViewById(R.id.relayout_live));
            secondLevelAdapter = new VideoListAdapter2(context, videoList, shareFlag);
            secondListView.setAdapter(secondLevelAdapter);
            // Same as the level-one handler for a child row, storing group and child in first and
            // second; returning true marks the click as handled.
            secondListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    MainActivity.spareFlag = false;
                    activity.two = videoList.get(groupPosition).getOnelist().get(childPosition);
                    ViewVideoAct.first = groupPosition;
                    ViewVideoAct.second = childPosition;
                    activity.videoTitle = activity.two.getCover();
                    activity.videoId = activity.two.getVid();
                    activity.historyTitle = activity.two.getTitle();
                    activity.fetchVideoUrl(activity.courseId, activity.module, activity.videoId, true);

                    return true;
                }

            });
            this.selectSecondLevel();
        } else if (this.displayLevel == 3) {
            this.firstListView.setVisibility(View.GONE);
            this.secondListView.setVisibility(View.GONE);
            this.thirdListView.setVisibility(View.VISIBLE);
            thirdListView.setGroupIndicator(null);
            thirdListView.setEmptyView(views.findViewById(R.id.relayout_live));
            secondAdapter = new VideoChapterAdapter(context, videoList, shareFlag);
            // 设置adapter
            thirdListView.setAdapter(secondAdapter);
            // 设置监听器
            thirdListView.setOnGroupExpandListener(this);
            thirdListView.setOnChildClickListener(this);
            // The callback gets group, child and item indices and passes the addressed video's
            // bean, id and title to the activity before fetching it.
            secondAdapter.setChildClickListener(new VideoChapterAdapter.ChildClickListener() {
                @Override
                public void onVideoClick(int groupPosition, int childPosition, int i) {
                    activity.three = videoList.get(groupPosition).getOnelist().get(childPosition).
                            getTwolist().get(i);
                    activity.videoTitle = activity.three.getCover();
                    activity.videoId = activity.three.getVid();
                    activity.historyTitle = activity.three.getTitle();
                    activity.fetchVideoUrl(activity.courseId, activity.module, activity.videoId, true);
                }
            });

            // 去掉系统自带的箭头
            thirdListView.setGroupIndicator(null);
            // 去掉条目间的距离
            thirdListView.setDividerHeight(0);
            thirdListView.setChildDivider(null);
            // Group 0 starts expanded before selectThirdLevel expands the selected group.
            thirdListView.expandGroup(0);
            thirdListView.setDrawSelectorOnTop(true);
            this.selectThirdLevel();
        }

    }
}
