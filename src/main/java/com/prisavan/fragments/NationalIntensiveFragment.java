/*
 * Builds a collapsible three-level course tree inside a ListView from a ClassListBaen passed as
 * JSON in the fragment arguments. onCreateView reads the arguments, and initView passes them on.
 * buildTreePoints flattens the fst/snd/trd levels into TreePoint rows with generated IDs, and
 * refreshTree indexes those rows by ID in pointMap and sorts them by parent links. The same
 * treePoints list and pointMap go to CourseTreeAdapter, which handles clicks and expansion, so the
 * tree has to be built before the adapter is created. When allowed, selectCurrentPosition then
 * opens the branch that holds the activity's current knowledge point.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.activities.TvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;
import com.google.gson.Gson;

import tree.TreePointUtil;

import app.adapter.CourseTreeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NationalIntensiveFragment extends BaseFragmentNew {
    private View rootView;

    private String courseId;//课程ID
    private ClassListBaen classListBean;//整个数据
    /**
     * Created in onCreate and passed to the adapter, so it has to exist before onCreateView builds
     * the adapter.
     */
    public CipherSharedPreferences treeHelper;//菜单记录
    private ListView classListView;

    /**
     * Flat rows of every tree level; the adapter is given this same list, so the in-place sort in
     * refreshTree changes what the list shows.
     */
    private List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Maps a TreePoint ID to its point; the comparator uses it to walk parent links, and
     * refreshTree fills it.
     */
    private HashMap<String, TreePoint> pointMap = new HashMap<>();
    private TvActivity activity;
    public CourseTreeAdapter treeAdapter;
    /**
     * Read from the "tag" argument (default 1) and only passed on to the adapter.
     */
    private int tag4;
    private boolean isUpdateDataSet;
    /**
     * Taken from the arguments and passed to the adapter; selectCurrentPosition matches
     * activity.kpId instead.
     */
    private String kpid;//知识点id
    private String module;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TvActivity; any other host makes this cast throw ClassCastException.
        activity = (TvActivity) getActivity();
        treeHelper = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container, false);
        if (getArguments() != null) {
            // With no "ClassListBaen" string, Gson returns null for the null input, the bean stays
            // null and initView sets no adapter.
            classListBean = new Gson().fromJson(getArguments().getString("ClassListBaen"), ClassListBaen.class);
            kpid = getArguments().getString("kpid");
            courseId = getArguments().getString("courseId");
            // The key is "isUpDataSet" and a missing value means true, so selection runs unless
            // the caller turns it off.
            isUpdateDataSet = getArguments().getBoolean("isUpDataSet", true);
            tag4 = getArguments().getInt("tag", 1);
            module = getArguments().getString("module");
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending handler work so no queued message reaches this fragment after it is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView(View rootView) {
        // The layout holds two list views; this screen hides one and uses the plain ListView.
        rootView.findViewById(R.id.course_shipingclass_list_elvs).setVisibility(View.GONE);
        classListView = (ListView) rootView.findViewById(R.id.course_shipingclass_lv);
        classListView.setVisibility(View.VISIBLE);
        // With no adapter set (null bean), AdapterView treats the list as empty, so the
        // nodownvideo view shows.
        classListView.setEmptyView(rootView.findViewById(R.id.nodownvideo));
        if (classListBean != null) {
            // Has to run before the adapter is built: refreshTree skips notifyDataSetChanged while
            // treeAdapter is null, and the adapter receives the list already sorted.
            buildTreePoints();
            treeAdapter = new CourseTreeAdapter(treeHelper, classListBean, module,
                    context, treePoints, pointMap, courseId, tag4, activity, kpid);
            classListView.setAdapter(treeAdapter);
            // Clicks go to the adapter by raw row position, since the expansion state lives there.
            classListView.setOnItemClickListener((parent, view, position, id) -> treeAdapter.onItemClick(position));
            if (activity != null && isUpdateDataSet) {
                selectCurrentPosition();
            }
        }
    }

    /**
     * Finds the third-level item whose ID equals activity.kpId, expands its first-level and
     * second-level rows, then clears autoPlayNext on the activity.
     */
    private void selectCurrentPosition() {
        int fristposition = 0;
        int position = 0;
        for (int i = 0; i < classListBean.getFst().size(); i++) {
            for (int j = 0; j < classListBean.getFst().get(i).getSnd().size(); j++) {
                for (int k = 0; k < classListBean.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    // getId() must not return null here, or equals throws. The break leaves only
                    // the k loop, so scanning continues and a later match overwrites the result.
                    if (classListBean.getFst().get(i).getSnd().get(j).getTrd().get(k).getId().equals(activity.kpId)) {
                        // For first-level i and second-level j, the second expanded position is i
                        // + j + 1; for example, i = 1 and j = 2 give 4. With no match at all, both
                        // values stay 0.
                        position = i + j + 1;
                        fristposition = i;
                        break;
                    }
                }
            }

        }
        treeAdapter.expandItem(fristposition);
        treeAdapter.expandItem(position);
        activity.autoPlayNext = false;
    }

    //生成treePoints集合
    private void buildTreePoints() {
        // IDs start at 1001 and rise by one per row in depth-first order. Example: one fst with
        // two snd of one trd each gives 1001 (parent 0), 1002 (parent 1001), 1003 (parent 1002),
        // 1004 (parent 1001), 1005 (parent 1004). Only third-level rows carry the trd object.
        treePoints.clear();
        int fristId = 0;
        int intId = 1000;
        for (int i = 0; i < classListBean.getFst().size(); i++) {
            intId += 1;
            treePoints.add(new TreePoint(intId + "", classListBean.getFst().get(i).getName(), 0 + "", "0", i, null));
            for (int j = 0; j < classListBean.getFst().get(i).getSnd().size(); j++) {
                if (j == 0) {
                    // At j == 0, intId still holds the first-level ID just added, so fristId
                    // becomes the parent for every snd in this group.
                    fristId = intId;
                }
                intId += 1;
                treePoints.add(new TreePoint(intId + "", classListBean.getFst().get(i).getSnd().get(j).getName(), fristId + "", "0", j, null, true));
                int secondId = 0;
                for (int k = 0; k < classListBean.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (k == 0) {
                        // In the same way, intId still equals the current second-level ID when k
                        // == 0.
                        secondId = intId;
                    }
                    intId += 1;
                    treePoints.add(new TreePoint(intId + "", classListBean.getFst().get(i).getSnd().get(j).getTrd().get(k).getName(), secondId + "", "1", k, classListBean.getFst().get(i).getSnd().get(j).getTrd().get(k)));
                }
            }
        }
        // refreshTree then sorts by parent links and DISPLAY_ORDER, which here are distinct within
        // each parent, so the result does not depend on the shuffled order.
        Collections.shuffle(treePoints);//打乱集合顺序
        refreshTree();
    }

    //刷新树
    public void refreshTree() {
        // Every point has to be in the map before sorting, because the comparator looks up parents
        // by ID.
        for (TreePoint tp : treePoints) {
            pointMap.put(tp.getID(), tp);
        }
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint lhs, TreePoint rhs) {
                // Same level and same parent sorts by DISPLAY_ORDER. Otherwise both sides climb to
                // their parents until they meet, and a child sorts after its own parent, so each
                // row follows its parent and comes before that parent's next sibling.
                int left = TreePointUtil.getLevel(lhs, pointMap);
                int right = TreePointUtil.getLevel(rhs, pointMap);
                if (left == right) {
                    //level相等
                    if (lhs.getPARENTID().equals(rhs.getPARENTID())) {
                        //父节点相同, 根据DISPLAY_ORDER排序
                        return lhs.getDISPLAY_ORDER() <= rhs.getDISPLAY_ORDER() ? -1 : 1;
                    } else {
                        //父节点不相同, 根据父节点的COMPARATOR排序
                        return compare(TreePointUtil.getTreePoint(lhs.getPARENTID(), pointMap), TreePointUtil.getTreePoint(rhs.getPARENTID(), pointMap));
                    }
                } else if (left > right) {
                    //level不相等, 让level大的去跟level小的父节点比较
                    if (lhs.getPARENTID().equals(rhs.getID())) {
                        //level大的父节点是level小的, 则level大的排后面
                        return 1;
                    } else {
                        //level大的父节点不是level小的, 让大的父节点跟小的比较
                        return compare(TreePointUtil.getTreePoint(lhs.getPARENTID(), pointMap), rhs);
                    }
                } else {
                    //level不相等, 让level大的去跟level小的父节点比较
                    if (rhs.getPARENTID().equals(lhs.getID())) {
                        //level大的父节点是level小的, 则level大的排后面
                        return -1;
                    } else {
                        //level大的父节点不是level小的, 让大的父节点跟小的比较
                        return compare(lhs, TreePointUtil.getTreePoint(rhs.getPARENTID(), pointMap));
                    }
                }
            }
        });
        // Null during the first build from initView, because the adapter is created afterwards;
        // later calls refresh the visible list.
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }
}
