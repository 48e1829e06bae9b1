/*
 * Lists the lessons of one LiveList, passed as a serialized argument, and opens a lesson's room on
 * tap through CourseOpener. The lessons are copied into a local list that both the adapter and the
 * tap handler read.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.LiveList;
import com.prisavan.utils.CourseOpener;

import java.util.ArrayList;

import app.adapter.LiveListAdapter4;

/**
 * The lessons of one live list; tapping a lesson opens its room.
 */
public class LiveModuleListFragment extends Fragment {

    /** from: 1 the home live list page, 2 the course detail page. */
    public static LiveModuleListFragment newInstance(LiveList liveList, int from) {
        LiveModuleListFragment fragment = new LiveModuleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("liveList", liveList);
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was built without newInstance, so arguments are
        // always present here.
        LiveList liveList = (LiveList) requireArguments().getSerializable("liveList");
        ArrayList<LiveList.Vip_list> lessons = new ArrayList<>();
        // A null list or null lesson list yields an empty ListView rather than an error.
        if (liveList != null && liveList.getVip_list() != null) {
            lessons.addAll(liveList.getVip_list());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new LiveListAdapter4(getContext(), lessons));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter was given this same list, so the row position indexes the tapped lesson.
            LiveList.Vip_list lesson = lessons.get(position);
            // The cast requires the host activity to be a BaseActivity. Channel number, type,
            // course id and course name are what CourseOpener uses to pick and open the room.
            new CourseOpener((BaseActivity) getActivity(), lesson.getChannelNumber(), lesson.getType(),
                    lesson.getCourseId(), lesson.getCourseName()).open();
        });
        return listView;
    }
}
