/*
 * Shows the playback page's catalog from JSON in the fragment arguments. When a full FreeVideo is
 * present it shows an expandable chapter list; otherwise it shows a flat video list. Both lists
 * set itemClicked and then pass the chosen video's id to the hosting PlayFreeVideoActivityNew. In
 * the chapter list, opening one group collapses every other, so at most one chapter stays
 * expanded.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.FreeVideo;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.List;

import app.adapter.ChapterExpandableAdapter;
import app.adapter.FreeVideoAdapter;
import app.adapter.VideoCatalogAdapter;

/**
 * 播放页目录
 */
@SuppressLint("ValidFragment")
public class FreeCatalogFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ChapterExpandableAdapter.ChildClickListener {

    /**
     * Public flag set to true on every video pick from either list; nothing in this class resets
     * it.
     */
    public boolean itemClicked = false;
    private ExpandableListView catalogListView;
    private FreeVideo freeVideo;
    private String courseKpId;
    private int expandIndex;
    private ListView videoListView;
    private PlayFreeVideoActivityNew playActivity;
    private Context activityContext;
    private VideoCatalogAdapter catalogAdapter;
    private List<FreeVideo.ListBean.Video> videoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        activityContext = getActivity();
        // The cast requires the host activity to be PlayFreeVideoActivityNew, because both click
        // paths call into it.
        playActivity = (PlayFreeVideoActivityNew) getActivity();
        // With no arguments, the inflated layout is returned with neither list set up.
        if (getArguments() == null) {
            return view;
        }
        FreeVideo.ListBean listBean = new Gson().fromJson(getArguments().getString("videoList"), FreeVideo.ListBean.class);
        if (listBean != null && listBean.getVideoList() != null) {
            this.videoList = listBean.getVideoList();
        }
        // A non-null freeVideo selects the chapter view below; otherwise the flat list built from
        // videoList is used.
        freeVideo = new Gson().fromJson(getArguments().getString("freeVideo"), FreeVideo.class);
        courseKpId = getArguments().getString("kpid");
        // -1 means no chapter opens at start; any other value is expanded once the adapter is
        // attached.
        expandIndex = getArguments().getInt("expandIndex", -1);
        catalogListView = view.findViewById(R.id.catalog_list_elv);
        videoListView = view.findViewById(R.id.freelistvideo_lv);
        if (freeVideo != null) {
            videoListView.setVisibility(View.GONE);
            catalogListView.setVisibility(View.VISIBLE);
            catalogListView.setOnGroupExpandListener(this);
            catalogAdapter = new VideoCatalogAdapter(activityContext, freeVideo.getList(), courseKpId);
            catalogAdapter.setOnChildClickListener(this);
            catalogListView.setAdapter(catalogAdapter);
            if (expandIndex != -1 && !catalogListView.isGroupExpanded(expandIndex))
                catalogListView.expandGroup(expandIndex);
        } else {
            catalogListView.setVisibility(View.GONE);
            videoListView.setVisibility(View.VISIBLE);
            videoListView.setAdapter(new FreeVideoAdapter(videoList, courseKpId));
            // The click position i indexes videoList directly, so the adapter must show that list
            // in the same order.
            videoListView.setOnItemClickListener((adapterView, view1, i, l) -> {
                itemClicked = true;
                playActivity.playVideoById(videoList.get(i).getId());
            });

        }
        return view;
    }


    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group of freeVideo.getList() except the one just opened.
        for (int i = 0; i < freeVideo.getList().size(); i++) {
            if (i != groupPosition) {
                catalogListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onChildSelected(int i, int childPosition) {
        // Looks up the video through the adapter by group and child position, then passes group
        // index i along with the id.
        FreeVideo.ListBean.Video video = catalogAdapter.getChild(i, childPosition);
        itemClicked = true;
        playActivity.playVideoAt(video.getId(), i);
    }

    @Override
    public void onSubChildClick(int i, int childPosition, int subChildPosition) {
    }
}
