/*
 * Shows one list in one of two modes. When the arguments carry a course list, it is shown at once
 * with CourseAdapter; otherwise free study data is requested and shown once it arrives. onCreate
 * must read the arguments before initViews runs in onCreateView, because initViews picks the mode
 * from seckillList. In study-data mode the request goes out with action id 4900,
 * handleJsonResponse parses the "list" array into studyDataList and posts message 4900, and
 * onMessage then sets the adapter and the item clicks.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prisavan.App;
import com.prisavan.activities.StudyDataListAct;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.StudyData;
import com.prisavan.utils.DisplayUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseAdapter;
import app.adapter.StudyDataAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName SeckillDetailsFragment
 * @Description 秒杀更多fragment
 */
public class SeckillDetailsFragment extends BaseFragmentNew {

    private ListView listView;
    private TextView emptyView;
    /**
     * Non-null only when the arguments held a list under "seckilList"; this alone selects course
     * mode.
     */
    private List<CourseGood> seckillList;
    /**
     * Rebuilt from scratch on each non-empty 4900 response and read by onMessage.
     */
    private List<StudyData> studyDataList;
    /**
     * Either "秒杀" or "资料", inserted into the empty-state text.
     */
    private String contentType;

    /**
     * Pass a Serializable List of CourseGood under the key "seckilList" for course mode; any other
     * bundle leads to the study-data request.
     */
    public static SeckillDetailsFragment newInstance(Bundle bundle){
        SeckillDetailsFragment fragment = new SeckillDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 请求资料
     *
     * */
    private void loadStudyData() {
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);//渠道
        // Without home courses, the request is sent with no categoryId.
        if (App.getInstance().homeCourses != null) {
            params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }
        requestApi(App.apiHost + "/index/getStudyData", "【首页】发现页免费资料", params, 4900);
    }

    @Override
    protected void handleJsonResponse(JSONObject val, int actionId) throws Exception {
        if (actionId != 4900){
            super.handleJsonResponse(val, actionId);
        }else {
            JSONArray data = val.optJSONArray("list");
            // A missing or empty "list" keeps the previous studyDataList and posts nothing, so the
            // list view stays as it was.
            if (data != null && data.length()>0){
                studyDataList = new ArrayList<>();
                for (int i = 0;i< data.length(); i++){
                    StudyData studyData = new Gson().fromJson(data.optString(i), StudyData.class);
                    studyDataList.add(studyData);
                }
                // Parsing ends here, and the adapter is set later in onMessage when the handler
                // delivers this message.
                handler.obtainMessage(4900).sendToTarget();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // Unchecked cast; the key must match the one the caller put in the bundle passed to
            // newInstance.
            seckillList = (List<CourseGood>) getArguments().getSerializable("seckilList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill_more, container, false);
        initViews(view);
        return view;
    }

    /**
     *
     * 初始化
     * */
    private void initViews(View view) {
        listView = view.findViewById(R.id.id_list);
        emptyView = view.findViewById(R.id.no_data_tv);
        listView.setEmptyView(view.findViewById(R.id.no_content_tv));
        if (seckillList != null){
            contentType = "秒杀";
            CourseAdapter adapter = new CourseAdapter(context, seckillList,true);
            listView.setAdapter(adapter);
        }else {
            contentType = "资料";
            loadStudyData();
        }
        // In course mode this gives "暂无秒杀信息~".
        emptyView.setText(String.format("暂无%s信息~", contentType));
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what != 4900){
            super.onMessage(msg);
        } else {
            // Guards against building an adapter when no data was parsed.
            if (studyDataList != null && studyDataList.size()>0){
                StudyDataAdapter adapter = new StudyDataAdapter(studyDataList,
                        DisplayUtils.dpToPx(context, 49.0F), R.mipmap.files);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener((adapterView, view, i, l) -> {
                    // The clicked row's StudyData supplies the id and title extras for
                    // StudyDataListAct.
                    startActivity(new Intent(context, StudyDataListAct.class).putExtra("id", adapter.getItem(i).getId())
                            .putExtra("title",adapter.getItem(i).getTitle()));
                });
            }
        }
    }
}
