/*
 * Reads the ClassListBaen from the fragment arguments as a JSON string, flattens its three levels
 * into a TreePoint list and an id map, and gives both to a TreeAdapter that also holds the host
 * activity. A row tap is forwarded to the adapter's onItemClick by position. When the arguments or
 * the chapter list are missing, no adapter is set and the list's empty view shows.
 */
package com.prisavan.baijiayun.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapters.TreeAdapter;

/**
 * The chapter tree (chapters, sections, knowledge points) of a BaijiaYun lecture course as one list;
 * the section holding the point now playing starts open. A tap on a point makes the host play it.
 */
public class BJYTvListFragment extends BaseFragmentNew {
    public TreeAdapter treeAdapter;
    private final List<TreePoint> treePoints = new ArrayList<>();
    private final HashMap<String, TreePoint> pointMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container, false);
        // The shared layout also holds an expandable list; it is hidden so that only the flat
        // ListView appears.
        view.findViewById(R.id.course_shipingclass_list_elvs).setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.course_shipingclass_lv);
        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(view.findViewById(R.id.nodownvideo));
        Bundle args = getArguments();
        // Gson returns null for a null JSON string, so a missing "ClassListBaen" argument also
        // leaves classList null.
        ClassListBaen classList = args == null ? null
                : new Gson().fromJson(args.getString("ClassListBaen"), ClassListBaen.class);
        if (classList != null && classList.getFst() != null) {
            String kpid = args.getString("kpid");
            buildTreePoints(classList, kpid);
            // The host is cast to BJYTvActivity, so any other host activity throws
            // ClassCastException; "tag" defaults to 1 when absent.
            treeAdapter = new TreeAdapter(new CipherSharedPreferences(context, null, Context.MODE_PRIVATE), classList,
                    args.getString("module"), context, treePoints, pointMap, args.getString("courseId"),
                    args.getInt("tag", 1), (BJYTvActivity) getActivity(), kpid);
            listView.setAdapter(treeAdapter);
            // The position is a row of the adapter's own list, so the adapter decides what a tap
            // on it means.
            listView.setOnItemClickListener((parent, v, position, id) -> treeAdapter.onItemClick(position));
        }
        return view;
    }

    /** Flattens the tree in display order (each node after its parent) and opens the path to kpid. */
    private void buildTreePoints(ClassListBaen classList, String kpid) {
        treePoints.clear();
        pointMap.clear();
        // ++id pre-increments, so ids start at 1001 and one counter runs across all levels; for
        // example, one chapter with one section of two points gives 1001, 1002, 1003 and 1004,
        // which are unique keys in pointMap.
        int id = 1000;
        for (int i = 0; i < classList.getFst().size(); i++) {
            ClassListBaen.FstBean chapter = classList.getFst().get(i);
            // The indexes i, j and k count positions within a node's own level, not in the flat
            // list.
            TreePoint chapterPoint = add(new TreePoint(String.valueOf(++id), chapter.getName(), "0", "0", i, null));
            // A null section or point list skips that level instead of failing.
            for (int j = 0; chapter.getSnd() != null && j < chapter.getSnd().size(); j++) {
                ClassListBaen.FstBean.SndBean section = chapter.getSnd().get(j);
                TreePoint sectionPoint = add(new TreePoint(String.valueOf(++id), section.getName(),
                        chapterPoint.getID(), "0", j, null, true));
                for (int k = 0; section.getTrd() != null && k < section.getTrd().size(); k++) {
                    ClassListBaen.FstBean.SndBean.TrdBean point = section.getTrd().get(k);
                    add(new TreePoint(String.valueOf(++id), point.getName(), sectionPoint.getID(), "1", k, point));
                    // A match opens only the chapter and the section that hold the point; an empty
                    // kpid opens nothing, and several matches open every matching path.
                    if (!TextUtils.isEmpty(kpid) && kpid.equals(point.getId())) {
                        chapterPoint.setExpand(true);
                        sectionPoint.setExpand(true);
                    }
                }
            }
        }
    }

    /**
     * Keeps the list and the map in step, so every row can be found both by display order and by
     * id.
     */
    private TreePoint add(TreePoint point) {
        treePoints.add(point);
        pointMap.put(point.getID(), point);
        return point;
    }
}
