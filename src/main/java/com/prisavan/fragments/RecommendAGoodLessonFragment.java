/*
 * Shows one level of a lesson catalogue whose data belongs to the hosting
 * RecommendAGoodLessonActivity. When the "grade" argument is "1" it shows a flat list of the
 * activity's first-level lessons; otherwise it shows an expandable tree of activity.treeNodes.
 * Taps go back to the activity through selectFirstLevel or onNodeClick. After the activity changes
 * its data it calls refreshFirstLevelList or refreshNodeList, and only the one matching the
 * current mode has an adapter to update.
 */
package com.prisavan.fragments;

import tree.ExpandableNode;
import tree.BaseListAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.activities.RecommendAGoodLessonActivity;
import com.prisavan_health.R;

import app.adapter.CatalogAdapter;
import app.adapter.LessonListAdapter;

public class RecommendAGoodLessonFragment extends BaseFragmentNew {

    private CatalogAdapter catalogAdapter;
    private ListView firstLevelList, secondLevelList;
    private RecommendAGoodLessonActivity activity;
    private LessonListAdapter lessonAdapter;
    private String grade;

    /**
     * 通知列表更新数据
     */
    public void refreshFirstLevelList() {
        // lessonAdapter exists only in the flat mode, so in tree mode this call does nothing.
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    public void refreshNodeList() {
        // Feeds the tree adapter the activity's current treeNodes and the grade as an integer;
        // grade must be numeric. Does nothing in flat mode.
        if (catalogAdapter != null) {
            catalogAdapter.updateNodes(activity.treeNodes, Integer.valueOf(grade));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by RecommendAGoodLessonActivity; any
        // other host throws ClassCastException.
        activity = (RecommendAGoodLessonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_a_goodlesson, container, false);
        loadArguments(getArguments());
        initViews(view);
        return view;
    }

    private void loadArguments(Bundle extras) {
        // getArguments() must be non-null. Only "grade" is kept; the other keys are read and their
        // values dropped.
        grade = extras.getString("grade");
        extras.getString("module");
        extras.getString("videoProductID");
        extras.getString("kpid");
        extras.getString("courseId");
    }

    private void initViews(View view) {
        firstLevelList = view.findViewById(R.id.first_listview);
        secondLevelList = view.findViewById(R.id.listview);
        // Only the exact string "1" selects the flat list. Any other value, including null, builds
        // the tree, where Integer.valueOf(grade) needs a numeric grade.
        if (TextUtils.equals("1", grade)) {//有一级列表
            firstLevelList.setVisibility(View.VISIBLE);
            secondLevelList.setVisibility(View.GONE);
            lessonAdapter = new LessonListAdapter(context, activity.lessonBean.getFst());
            firstLevelList.setAdapter(lessonAdapter);
            firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    activity.selectFirstLevel(i);
                }
            });
        } else {//没有一级列表
            firstLevelList.setVisibility(View.GONE);
            secondLevelList.setVisibility(View.VISIBLE);
            catalogAdapter = new CatalogAdapter(grade, secondLevelList, context, activity.treeNodes, Integer.valueOf(grade), true);
            secondLevelList.setAdapter(catalogAdapter);
            catalogAdapter.setOnNodeClickListener(new BaseListAdapter.OnNodeClickListener() {
                @Override
                public void onNodeClick(ExpandableNode node, int position) {
                    activity.onNodeClick(node, position);
                }
            });
        }

    }

}
