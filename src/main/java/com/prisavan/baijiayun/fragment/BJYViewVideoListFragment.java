/*
 * The selection lives in the static indices first, second and third on ViewVideoAct. The click
 * handlers here write them, and the mark methods read them and update the *_old copies.
 * onCreateView reads the list, depth and share flag from the arguments, and initViews shows only
 * the list view for that depth and wires its adapter and click handler. A tap stores the indices,
 * puts the tapped item on the host as currentOne, currentTwo or currentThree, marks it, and then
 * asks the host for the video through play. The public mark methods re-mark whatever the static
 * indices point to, so they also work after the indices change outside this fragment.
 */
package com.prisavan.baijiayun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.VideoChapterAdapter;
import app.adapter.VideoListAdapter2;
import app.adapter.VideoListAdapter3;

/**
 * The catalogue of a BaijiaYun recorded-video module at the depth the "gradle" argument gives (1 a
 * flat list, 2 chapters with lessons, 3 chapters, sections and lessons). The host activity picks
 * the video; a tap here asks it for the tapped lesson, and the marks follow the selection indices
 * kept on ViewVideoAct.
 */
public class BJYViewVideoListFragment extends BaseFragmentNew {
    /**
     * Cast from getActivity, so this fragment only works inside BJYViewVideoAct.
     */
    private BJYViewVideoAct activity;
    /**
     * Shared with the adapters; the mark methods set the ischeck flags on these same items.
     */
    private ArrayList<VideolistOne> videoList;
    /**
     * Depth of the catalogue, 2 when no "gradle" argument was given; a value outside 1 to 3 hides
     * all three lists.
     */
    private int displayLevel = 2;
    private ListView firstListView;
    private ExpandableListView secondListView;
    private ExpandableListView thirdListView;
    private VideoListAdapter3 firstLevelAdapter;
    private VideoListAdapter2 secondLevelAdapter;
    private VideoChapterAdapter chapterAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_video_list_fragment_layout, container, false);
        activity = (BJYViewVideoAct) getActivity();
        // Without arguments nothing is wired, and all three lists keep the visibility set in the
        // layout.
        if (getArguments() != null) {
            videoList = (ArrayList<VideolistOne>) getArguments().getSerializable("beanlist");
            displayLevel = getArguments().getInt("gradle", 2);
            initViews(view, getArguments().getString("isshare"));
        }
        return view;
    }

    private void initViews(View view, String shareFlag) {
        firstListView = view.findViewById(R.id.first_listview);
        secondListView = view.findViewById(R.id.second_level_exlistview);
        thirdListView = view.findViewById(R.id.three_level_exlistview);
        firstListView.setVisibility(displayLevel == 1 ? View.VISIBLE : View.GONE);
        secondListView.setVisibility(displayLevel == 2 ? View.VISIBLE : View.GONE);
        thirdListView.setVisibility(displayLevel == 3 ? View.VISIBLE : View.GONE);
        // A null list leaves the chosen view visible but without an adapter or listeners.
        if (videoList == null) {
            return;
        }
        if (displayLevel == 1) {
            firstListView.setEmptyView(view.findViewById(R.id.relayout_live));
            firstLevelAdapter = new VideoListAdapter3(context, videoList);
            firstListView.setAdapter(firstLevelAdapter);
            firstListView.setOnItemClickListener((parent, v, position, id) -> {
                // Stored before marking, because markCheckedLevelOne reads the selection back from
                // ViewVideoAct.
                ViewVideoAct.first = position;
                activity.currentOne = videoList.get(position);
                markCheckedLevelOne();
                play(activity.currentOne.getVid(), activity.currentOne.getTitle());
            });
        } else if (displayLevel == 2) {
            secondListView.setGroupIndicator(null);
            secondListView.setEmptyView(view.findViewById(R.id.relayout_live));
            secondLevelAdapter = new VideoListAdapter2(context, videoList, shareFlag);
            secondListView.setAdapter(secondLevelAdapter);
            // group and child index the chapter list and that chapter's lessons; for example,
            // group 1, child 0 is the first lesson of the second chapter.
            secondListView.setOnChildClickListener((parent, v, group, child, id) -> {
                ViewVideoAct.first = group;
                ViewVideoAct.second = child;
                activity.currentTwo = videoList.get(group).getOnelist().get(child);
                markCheckedLevelTwo();
                play(activity.currentTwo.getVid(), activity.currentTwo.getTitle());
                // Returning true marks the child click as handled.
                return true;
            });
            // Opens the chapter of the current selection as soon as the list is shown.
            expand(secondListView);
        } else if (displayLevel == 3) {
            thirdListView.setGroupIndicator(null);
            thirdListView.setEmptyView(view.findViewById(R.id.relayout_live));
            chapterAdapter = new VideoChapterAdapter(context, videoList, shareFlag);
            thirdListView.setAdapter(chapterAdapter);
            // The adapter reports the three indices itself: a chapter, a section within it, and a
            // lesson within that section.
            chapterAdapter.setChildClickListener((group, child, i) -> {
                ViewVideoAct.first = group;
                ViewVideoAct.second = child;
                ViewVideoAct.third = i;
                activity.currentThree = videoList.get(group).getOnelist().get(child).getTwolist().get(i);
                markCheckedLevelThree();
                play(activity.currentThree.getVid(), activity.currentThree.getTitle());
            });
            expand(thirdListView);
        }
    }

    /**
     * Every depth ends here: the title goes onto the host, and the host's requestVideoUrl is
     * called with its own course id and module plus the lesson's vid.
     */
    private void play(String vid, String title) {
        MainActivity.spareFlag = false;
        activity.historyTitle = title;
        activity.requestVideoUrl(activity.courseId, activity.module, vid, true);
    }

    /** Opens the chapter holding the selected lesson. */
    private void expand(ExpandableListView listView) {
        // The index is static and may come from a different list; an index past the end of this
        // one leaves every chapter closed.
        if (ViewVideoAct.first < videoList.size()) {
            listView.expandGroup(ViewVideoAct.first);
        }
    }

    /** Marks the selected lesson of a flat list. */
    public void markCheckedLevelOne() {
        // Returns unchanged when this is not a flat list, so there is no adapter, or the index is
        // out of range, for example first = 5 with 3 items.
        if (firstLevelAdapter == null || ViewVideoAct.first >= videoList.size()) {
            return;
        }
        // Every flag is cleared before one is set, so exactly one item ends up marked.
        for (VideolistOne one : videoList) {
            one.setIscheck(false);
        }
        ViewVideoAct.frist_old = ViewVideoAct.first;
        videoList.get(ViewVideoAct.first).setIscheck(true);
        firstLevelAdapter.notifyDataSetChanged();
    }

    /** Marks the selected lesson of a two-level list and opens its chapter. */
    public void markCheckedLevelTwo() {
        VideolistTwo selected = selectedTwo();
        if (secondLevelAdapter == null || selected == null) {
            return;
        }
        // Clears the flags of every lesson in every chapter, because the old mark may sit in a
        // different chapter from the new one.
        for (VideolistOne one : videoList) {
            if (one.getOnelist() != null) {
                for (VideolistTwo two : one.getOnelist()) {
                    two.setIscheck(false);
                }
            }
        }
        ViewVideoAct.frist_old = ViewVideoAct.first;
        ViewVideoAct.second_old = ViewVideoAct.second;
        selected.setIscheck(true);
        expand(secondListView);
        secondLevelAdapter.notifyDataSetChanged();
    }

    /** Marks the selected lesson of a three-level list and opens its chapter. */
    public void markCheckedLevelThree() {
        VideolistTwo section = selectedTwo();
        // Stops when the indices do not reach a lesson: there is no chapter adapter, no such
        // section, a section without lessons, or a lesson index past its end.
        if (chapterAdapter == null || section == null || section.getTwolist() == null
                || ViewVideoAct.third >= section.getTwolist().size()) {
            return;
        }
        // Walks all three levels to clear the old marks, skipping chapters or sections whose lists
        // are null.
        for (VideolistOne one : videoList) {
            if (one.getOnelist() != null) {
                for (VideolistTwo two : one.getOnelist()) {
                    if (two.getTwolist() != null) {
                        for (VideolistThree three : two.getTwolist()) {
                            three.setIscheck(false);
                        }
                    }
                }
            }
        }
        ViewVideoAct.frist_old = ViewVideoAct.first;
        ViewVideoAct.second_old = ViewVideoAct.second;
        ViewVideoAct.third_old = ViewVideoAct.third;
        // section is the item at first/second, so this marks the lesson at third within it.
        section.getTwolist().get(ViewVideoAct.third).setIscheck(true);
        expand(thirdListView);
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves first and second to an item of the second level and returns null if either index
     * runs past its list or the chapter has no list; both the two-level and the three-level
     * marking rely on this lookup.
     */
    private VideolistTwo selectedTwo() {
        if (videoList == null || ViewVideoAct.first >= videoList.size()) {
            return null;
        }
        List<VideolistTwo> lessons = videoList.get(ViewVideoAct.first).getOnelist();
        if (lessons == null || ViewVideoAct.second >= lessons.size()) {
            return null;
        }
        return lessons.get(ViewVideoAct.second);
    }
}
