package com.prisavan.baijiayun.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.baijiayun.activity.BJYRecommendAGoodLessonActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan_health.R;

import app.adapter.CatalogAdapter;
import app.adapter.LessonListAdapter;

/**
 * The catalogue of a BaijiaYun video goods: grade "1" a flat list of lessons, other grades the tree
 * of nodes that the host activity builds. Taps are handed to the activity, which owns the data.
 */
public class BJYRecommendAGoodLessonFragment extends BaseFragmentNew {
    private BJYRecommendAGoodLessonActivity activity;
    private LessonListAdapter lessonAdapter;
    private CatalogAdapter catalogAdapter;
    private String grade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_a_goodlesson, container, false);
        // The cast means this fragment works only inside BJYRecommendAGoodLessonActivity.
        activity = (BJYRecommendAGoodLessonActivity) getActivity();
        grade = getArguments() == null ? null : getArguments().getString("grade");
        ListView firstLevelList = view.findViewById(R.id.first_listview);
        ListView nodeList = view.findViewById(R.id.listview);
        boolean flat = TextUtils.equals("1", grade);
        firstLevelList.setVisibility(flat ? View.VISIBLE : View.GONE);
        nodeList.setVisibility(flat ? View.GONE : View.VISIBLE);
        // If the activity has no data yet, no adapter is set. The list stays empty and the refresh
        // methods do nothing until the view is rebuilt.
        if (flat && activity.lessonBean != null) {
            lessonAdapter = new LessonListAdapter(context, activity.lessonBean.getFst());
            firstLevelList.setAdapter(lessonAdapter);
            firstLevelList.setOnItemClickListener((parent, v, position, id) -> activity.selectChapter(position));
        } else if (!flat && activity.treeNodes != null && grade != null && TextUtils.isDigitsOnly(grade)) {
            catalogAdapter = new CatalogAdapter(grade, nodeList, context, activity.treeNodes, Integer.parseInt(grade), true);
            nodeList.setAdapter(catalogAdapter);
            catalogAdapter.setOnNodeClickListener((node, position) -> activity.onNodeClick(node, position));
        }
        return view;
    }

    /** Shows the new selection of the flat list. */
    public void refreshFirstAdapter() {
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the activity's tree again (new children, new selection). */
    public void refreshLessons() {
        if (catalogAdapter != null) {
            // catalogAdapter exists only when grade passed the digit check in onCreateView.
            catalogAdapter.updateNodes(activity.treeNodes, Integer.parseInt(grade));
        }
    }
}
