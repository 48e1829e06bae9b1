/*
 * Shows a grid of module icons and opens the matching screen when one is tapped. The constructor
 * receives the module list and host activity. onCreateView uses 5 columns when the home course's
 * template id is 1 and 4 otherwise. A tap maps the tapped view back to its adapter position in
 * modules and starts a ModuleNavigator with that module's numeric code and title. The no-argument
 * constructor leaves modules and activity null; modules then becomes an empty list, so the grid
 * has no items.
 */
package com.prisavan.fragments.module2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.StudyModuleMsg;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ModuleIconAdapter;

@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragmentNew {

    private RecyclerView recyclerView;
    private ModuleIconAdapter adapter;
    private List<StudyModuleMsg.Module> modules;
    private MainActivity activity;

    @SuppressLint("ValidFragment")
    public IconPageFragment(List<StudyModuleMsg.Module> list, MainActivity pActivity) {
        this.modules = list;
        this.activity = pActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_icon_page, null);
        recyclerView = view.findViewById(R.id.icon_rv);
        HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
        GridLayoutManager layoutManager;
        // Example: template id 1 gives a 5-column grid; a null homeSelectCourse or any other id
        // gives 4.
        if (homeSelectCourse != null && homeSelectCourse.getTemplateId() == 1) {
            layoutManager = new GridLayoutManager(context, 5);
        } else {
            layoutManager = new GridLayoutManager(context, 4);
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Guards the no-argument constructor path so the adapter never receives null.
        if (modules == null) {
            modules = new ArrayList<>();
        }
        adapter = new ModuleIconAdapter(modules);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnModuleClickListener(new ModuleIconAdapter.OnModuleClickListener() {
            @Override
            public void onItemClick(View view) {

                // The position comes from the recycler, so it indexes the same modules list the
                // adapter shows. getModule must hold a numeric string, because Integer.valueOf
                // throws NumberFormatException otherwise.
                int position = recyclerView.getChildAdapterPosition(view);
                //跳转activity
                new ModuleNavigator(Integer.valueOf(modules.get(position).getModule()), modules.get(position).getTitle(), activity).startTargetActivity();

            }

            @Override
            public void onItemLongClick(View view) {

            }
        });

        return view;
    }

    public IconPageFragment() {
    }

}
