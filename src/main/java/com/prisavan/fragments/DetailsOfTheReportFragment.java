/*
 * Shows a report's unmastered items as an expandable list and opens a practice paper through
 * PaperLoader when a group or a knowledge-point child is tapped. The list and report id come in
 * through the two-argument constructor, while the no-argument one starts with an empty list.
 * onCreateView sets context before setupList because the adapter and every PaperLoader use it.
 * onGroupExpand keeps at most one group open.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.DetailsReport;
import com.prisavan.utils.PaperLoader;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ReportExpandableAdapter;

@SuppressLint("ValidFragment")
public class DetailsOfTheReportFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ReportExpandableAdapter.OnChildClickListener {
    private ExpandableListView listView;
    private ReportExpandableAdapter adapter;
    private Context context;
    private List<DetailsReport.UnMasterListBean> list;
    /**
     * Null when built with the no-argument constructor; setupList then falls back to the app's
     * first course id if one is set.
     */
    private String reportId;

    public DetailsOfTheReportFragment() {
        this.list = new ArrayList<DetailsReport.UnMasterListBean>();
    }

    @SuppressLint("ValidFragment")
    public DetailsOfTheReportFragment(List<DetailsReport.UnMasterListBean> list, String reportId) {
        this.list = list;
        this.reportId = reportId;
    }

    private void initView(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.class_list_elv);
    }

    //列表数据类型适配
    private void setupList() {
        // The fallback applies only when no report id was given and a first course is loaded;
        // otherwise reportId stays as passed in.
        if (TextUtils.isEmpty(reportId) && App.getInstance().firstCourse != null) {
            reportId = App.getInstance().firstCourse.getId();
        }
        listView.setOnGroupExpandListener(this);
        adapter = new ReportExpandableAdapter(context, list);
        listView.setAdapter(adapter);
        adapter.setOnChildClickListener(this);
    }

    @Override
    public void onGroupClick(int i) {
        // Indexes outside the list are ignored instead of throwing.
        if (i < 0 || i >= list.size()) {
            return;
        }
        // 智能刷题-报告练习
        PaperLoader paperLoader = new PaperLoader((BaseActivity) context, 31, "智能刷题", reportId);
        // The group's id, as a string, is the paper to resume, together with type 31 and reportId.
        paperLoader.loadLastPaper(String.valueOf(list.get(i).getId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_of_the_report_fragment_layout, container, false);
        // Assigned before setupList, which passes it to the adapter; later clicks cast it to
        // BaseActivity.
        this.context = getActivity();
        initView(view);
        setupList();
        return view;
    }

    @Override
    public void onGroupExpand(int i) {
        // Collapses every other group, so expanding group 2 closes groups 0, 1 and any after it,
        // leaving only the new one open.
        for (int m = 0; m < list.size(); m++) {
            if (m != i) {
                listView.collapseGroup(m);
            }
        }
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // This assumes groupPosition and childPosition are valid indexes into the group and child
        // lists, and that the group's child list is not null.
        DetailsReport.UnMasterListBean.KnowPointListBean knowPointListBean = list.get(groupPosition).getKnowPointList().get(childPosition);
        // A null entry at that child position is skipped.
        if (knowPointListBean != null) {
            //  报告里的试题标记识别类型为17
            PaperLoader paperLoader = new PaperLoader((BaseActivity) context, 17, "考点练习", reportId, knowPointListBean.getId());
            // The child's unit id is the paper key, and its own id goes to PaperLoader as an extra
            // argument.
            paperLoader.loadLastPaper(String.valueOf(knowPointListBean.getUnitId()));
        }
    }
}
