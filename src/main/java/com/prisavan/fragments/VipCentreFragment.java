/*
 * Shows one page of a VIP centre grid with up to two modules of one category from the host
 * VipCentreActivity's vipCentreAllData. A tap opens either a question-bank course screen or a
 * screen chosen by ModuleNavigator. The arguments give the category index, the page number, and
 * the categoryId and courseId passed on when navigating. loadModules runs inside onCreateView, so
 * vipCentreAllData must be filled before the view is created.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisavan.activities.QuestionBankCourseActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.VipCentreAdapter3;

public class VipCentreFragment extends BaseFragmentNew {

    private VipCentreActivity activity;
    private View rootView;
    private MyGridView gridView;
    private VipCentreAdapter3 gridAdapter;
    private List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList;

    /**
     * Page index from the "position" argument: page n shows modules 2n and 2n+1 of the category at
     * listPosition.
     */
    private int page = 0;
    private int listPosition = 0;

    private String categoryId;
    private String courseId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre, null);
        activity = (VipCentreActivity) getActivity();
        loadModules();
        return rootView;
    }

    private void loadModules() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            courseId = getArguments().getString("courseId");
            page = getArguments().getInt("position");
            listPosition = getArguments().getInt("listPosition");
        }
        // Reusing the list but clearing it keeps a repeated call from adding the same modules
        // twice.
        if (moduleList == null) {
            moduleList = new ArrayList<>();
        } else {
            moduleList.clear();
        }
        // Each page shows up to two modules
        if (page * 2 < activity.vipCentreAllData.getList().get(listPosition).getModuleList().size())
            moduleList.add(activity.vipCentreAllData.getList().get(listPosition).getModuleList().get(page * 2));
        // With five modules, page 2 gets only index 4, because 5 is not below 5, and page 3 gets
        // none.
        if (page * 2 + 1 < activity.vipCentreAllData.getList().get(listPosition).getModuleList().size())
            moduleList.add(activity.vipCentreAllData.getList().get(listPosition).getModuleList().get(page * 2 + 1));

        gridView = rootView.findViewById(R.id.id_my_grid);
        gridAdapter = new VipCentreAdapter3(activity);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setModules(moduleList);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap needs a non-empty module string. If isUpdate is "1", it opens
                // QuestionBankCourseActivity with categoryId, courseId and vipCenterPage true.
                // Otherwise a ModuleNavigator is built from the first comma-separated number in
                // module and the title, given courseId, and started. A null or empty isUpdate
                // takes that same navigator path.
                if (moduleList.get(position).getModule() != null) {
                    if (!moduleList.get(position).getModule().isEmpty()) {
                        if (moduleList.get(position).getIsUpdate() != null) {
                            if (!moduleList.get(position).getIsUpdate().isEmpty()) {
                                if (moduleList.get(position).getIsUpdate().equals("1")) {
                                    startActivity(new Intent(activity, QuestionBankCourseActivity.class).
                                            putExtra("categoryId", categoryId).
                                            putExtra("courseId", courseId).putExtra("vipCenterPage", true)
                                    );
                                } else {
                                    ModuleNavigator moduleNavigator = null;
                                    if (moduleList.get(position).getModule().contains(",")) {
                                        String[] module = moduleList.get(position).getModule().split(",");
                                        // For a module of "12,7" the navigator gets 12; a part
                                        // that is not a number makes Integer.parseInt throw
                                        // NumberFormatException.
                                        moduleNavigator = new ModuleNavigator(Integer.parseInt(module[0])
                                                , moduleList.get(position).getTitle(), activity);

                                    } else {
                                        moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleList.get(position).getModule())
                                                , moduleList.get(position).getTitle(), activity);

                                    }
                                    moduleNavigator.setCourseId(courseId);
                                    moduleNavigator.startTargetActivity();
                                }
                            } else {
                                ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleList.get(position).getModule().split(",")[0])
                                        , moduleList.get(position).getTitle(), activity);
                                moduleNavigator.setCourseId(courseId);
                                moduleNavigator.startTargetActivity();
                            }
                        } else {
                            ModuleNavigator moduleNavigator = new ModuleNavigator(Integer.parseInt(moduleList.get(position).getModule().split(",")[0])
                                    , moduleList.get(position).getTitle(), activity);
                            moduleNavigator.setCourseId(courseId);
                            moduleNavigator.startTargetActivity();
                        }
                    }
                }
            }
        });
    }


}
