/*
 * Shows one page of module icons in a five-column grid and routes taps by the same rule as the
 * home page. It has no push, or a push whose isUrl is "-1", opens the module's screen through
 * ModuleNavigator. Any other push goes through JumpUtil.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HomeIconAdapter;

/**
 * One page of the home-page module icons (five a row) when a home page has more modules than fit
 * one row; a tap opens the module as the home page's own icon row does.
 */
@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragmentNew {
    /**
     * Null when the framework recreates the fragment through the no-argument constructor.
     * onCreateView then substitutes an empty list, so a recreated page shows no icons.
     */
    private List<Model> models;
    private MainActivity activity;

    @SuppressLint("ValidFragment")
    public IconPageFragment(List<Model> models, MainActivity activity) {
        this.models = models;
        this.activity = activity;
    }

    public IconPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (models == null) {
            models = new ArrayList<>();
        }
        // When no activity was passed in, the host is used if it is a MainActivity. Otherwise it
        // stays null and ModuleNavigator receives null.
        if (activity == null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_icon_page, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.icon_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        HomeIconAdapter adapter = new HomeIconAdapter(models);
        adapter.setOnItemClickListener((v, position) -> {
            // The tapped model comes from the same list the adapter displays, so positions match.
            Model model = models.get(position);
            if (model.getPush() == null || "-1".equals(model.getPush().getIsUrl())) {
                new ModuleNavigator(model.getModule(), model.getTitle(), activity).startTargetActivity();
            } else {
                JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(model.getPush().toString()));
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }
}
