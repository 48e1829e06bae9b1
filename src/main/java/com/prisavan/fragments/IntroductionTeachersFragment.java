/*
 * Shows the teachers of the goods passed as the "commodityData" JSON argument in a list with an
 * empty view. A tap on a row opens the teacher detail page with that teacher's id.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.activities.TeacherDetailsActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan_health.R;
import com.google.gson.Gson;

import app.adapter.TeacherAdapter;

/**
 * The teachers tab of a course: the teachers of the goods passed as "commodityData" (JSON); a
 * row opens the teacher's page. Without goods data the list is empty.
 */
public class IntroductionTeachersFragment extends BaseFragmentNew {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction_teachers, container, false);
        ListView listView = rootView.findViewById(R.id.listview);
        // While the adapter has no teachers, the list shows the no_data view instead of rows.
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        TeacherAdapter adapter = new TeacherAdapter(getContext());
        listView.setAdapter(adapter);
        // Gson returns null for a null string, so missing arguments and a missing "commodityData"
        // key both leave the adapter without teachers.
        CommodityData commodity = getArguments() == null ? null
                : new Gson().fromJson(getArguments().getString("commodityData"), CommodityData.class);
        if (commodity != null) {
            adapter.setTeachers(commodity.getTeacherList());
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows come from the adapter, so the tapped position is read back from it and cast to
            // the teacher type.
            CommodityData.TeacherBean teacher = (CommodityData.TeacherBean) adapter.getItem(position);
            startActivity(new Intent(getContext(), TeacherDetailsActivity.class)
                    .putExtra("teacher_ID", teacher.getTeacherId()));
        });
        return rootView;
    }
}
