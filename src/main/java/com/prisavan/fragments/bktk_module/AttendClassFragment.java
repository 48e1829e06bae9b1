/*
 * Home tab that shows upcoming or recorded live sessions and one featured product for the current
 * course, plus entries to the recent-live list and to product details. onResume calls loadHomeData
 * every time the fragment resumes. The Volley response fills the shared liveList, which the
 * RecentLiveAdapter shows, and fills the product views, storing the product id in goodsId for the
 * learn-now button. Tapping a live row chooses replay, pre-start or in-progress handling from the
 * row's state number and from its start and end times, checked by isPast.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RecentLiveActivity;
import com.prisavan.bean.BktkGoodsInfo;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapter.RecentLiveAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendClassFragment extends BaseFragmentNew {

    private View rootView;
    private MainActivity mainActivity;
    MyListView liveListView;
    private List<RecentLiveData.ListBeanX.ListBean> liveList;
    private RecentLiveAdapter liveAdapter;
    private RelativeLayout networkErrorLayout;
    LinearLayout liveContainer; // 直播容器
    LinearLayout goodsContainer; // 商品容器
    HomePageViewImageView coverImage; // 商品封面
    private TextView titleText, descText; // 商品标题 商品描述
    private TextView priceText; // 价格
    private TextView learnNowButton; // 立即学习
    RelativeLayout recentLiveButton; // 最近直播


    /**
     * Set to "1" when a row whose start has passed but whose end has not is opened.
     */
    private String pendingState;

    /**
     * Product id from the last goodsInfo response. It is null until one arrives, and is then
     * passed as the "id" extra by the learn-now button.
     */
    String goodsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_attendclass, container, false);
        initViews(rootView);
        // The floating ad list is fetched only while App.isLogEnabled is set and a first course is set.
        if (App.isLogEnabled && App.getInstance().firstCourse != null) {
            // 获取首页悬浮广告数据
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", App.getInstance().firstCourse.getId(), "1", "18", context);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume and shows the loading indicator. firstCourse and homeCourses
        // must be set by then, since both are dereferenced here without a null check.
        loadHomeData(true, App.getInstance().firstCourse.getId(), App.getInstance().homeCourses.getCategoryId() + "");
    }

    // 给定时间不晚于当前时间时返回 true
    private boolean isPast(String cTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isPast = false;
        try {
            // The current time is formatted by DateStringUtils and reparsed with the same pattern,
            // so both sides compare at whole-second precision. A string that fails to parse leaves
            // the result false, which treats that time as not yet reached.
            Date currentTime = sdf.parse(DateStringUtils.currentDateTime());
            String currentData = cTime;
            Date data = sdf.parse(currentData);
            if (data.getTime() < currentTime.getTime()) {
                isPast = true;
            } else if (data.getTime() == currentTime.getTime()) {
                isPast = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isPast;
    }

    private void initViews(View rootView) {
        networkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        priceText = (TextView) rootView.findViewById(R.id.id_price);
        liveContainer = (LinearLayout) rootView.findViewById(R.id.id_liner_one);
        goodsContainer = (LinearLayout) rootView.findViewById(R.id.id_liner_two);
        coverImage = (HomePageViewImageView) rootView.findViewById(R.id.id_mig);
        titleText = (TextView) rootView.findViewById(R.id.id_title_tj);
        descText = (TextView) rootView.findViewById(R.id.id_fu_title);
        liveListView = (MyListView) rootView.findViewById(R.id.id_my_list);
        recentLiveButton = (RelativeLayout) rootView.findViewById(R.id.id_recently);
        recentLiveButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(context, RecentLiveActivity.class);
                // Uses MainActivity.defaultCourse, not the App.getInstance().firstCourse that
                // onResume loads with.
                intent.putExtra("courseId", MainActivity.defaultCourse.getId());
                intent.putExtra("isTemplateOne", true);
                context.startActivity(intent);
            }
        });
        learnNowButton = (TextView) rootView.findViewById(R.id.id_learn_now);
        learnNowButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                // goodsId is null if no product has been loaded yet.
                intent.putExtra("id", goodsId);
                // 当前课程id
                intent.putExtra("courseId", MainActivity.defaultCourse.getId());
                context.startActivity(intent);

            }
        });
        // This same list object is later cleared, refilled and handed to updateData. Row clicks
        // index into it by position, so it must stay in step with the adapter's rows.
        liveList = new ArrayList<>();
        liveAdapter = new RecentLiveAdapter(getActivity(), liveList);
        liveListView.setAdapter(liveAdapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // State number 1 opens the replay, with id and attr converted to strings and
                // liveState set to 看回放.
                if (TextUtils.equals("1", String.valueOf(liveList.get(position).getStateNum()))) {
                    // 回放
                    Intent intent = new Intent(mainActivity, LiveDetailsActivity.class);
                    intent.putExtra("liveId", String.valueOf(liveList.get(position).getId()));
                    intent.putExtra("attr", String.valueOf(liveList.get(position).getAttr()));
                    intent.putExtra("liveState", "看回放");
                    startActivity(intent);
                } else {
                    // For any other state, the details screen opens with the row's own state
                    // number if the start time is still ahead; once the live has started, it opens
                    // only while the end time is still ahead. Example: with start 10:00, end 11:00
                    // and now 10:30, isPast(start) is true and isPast(end) is false, so the third
                    // branch runs. At 11:30 both are past and the tap does nothing.
                    if (!isPast(liveList.get(position).getStarttime())) {
                        Intent intent = new Intent(mainActivity, LiveDetailsActivity.class);
                        intent.putExtra("liveId", liveList.get(position).getId());
                        intent.putExtra("attr", liveList.get(position).getAttr());
                        intent.putExtra("liveState", String.valueOf(liveList.get(position).getStateNum()));
                        startActivity(intent);
                    } else {
                        if (!isPast(liveList.get(position).getEndtime())) {
                            pendingState = "1";
                            Intent intent = new Intent(mainActivity, LiveDetailsActivity.class);
                            intent.putExtra("liveId", liveList.get(position).getId());
                            intent.putExtra("attr", liveList.get(position).getAttr());
                            intent.putExtra("liveState", String.valueOf(liveList.get(position).getStateNum()));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    //首页接口
    public void loadHomeData(boolean firstLoading, String courseId, String categoryId) {
        // Without a network a toast is shown and nothing else changes; no loading indicator is
        // started.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            BaseActivity.showNetworkErrorToast(context);
            return;
        }

        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("sessionid", App.loadAccount(context).getSessionid());
        keyValues.put("uid", App.loadAccount(context).getUid());
        keyValues.put("market", App.channelName);
        keyValues.put("courseId", courseId);
        keyValues.put("categoryId", categoryId);

        // firstLoading only decides whether the loading indicator is shown; the request itself is
        // the same.
        if (firstLoading) {
            showLoading(false);
        }
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/index/getBKWIndexData", "【首页】获取帮考题库首页数据", keyValues,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so that a malformed body, which returns right
                        // away, does not leave the indicator up. In that case the views keep their
                        // previous state.
                        dismissLoading();
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        JSONArray liveArray = null;
                        String model = null;
                        // A missing liveList key leaves the live views untouched and liveArray
                        // null. A value that is present but empty or not an array hides them.
                        if (data.has("liveList")) {
                            liveArray = data.optJSONArray("liveList");
                            if (liveArray != null && liveArray.length() > 0) {
                                // 有直播
                                liveContainer.setVisibility(View.VISIBLE);
                                liveList.clear();
                                // Rows are rebuilt from scratch each time, because the list is
                                // cleared first, so repeated loads do not duplicate entries.
                                for (int i = 0; i < liveArray.length(); i++) {
                                    JSONObject json = liveArray.optJSONObject(i);
                                    Gson gson = new Gson();
                                    RecentLiveData.ListBeanX.ListBean item = gson.fromJson(json.toString(), RecentLiveData.ListBeanX.ListBean.class);
                                    liveList.add(item);
                                }
                                liveAdapter.updateData(liveList);
                                liveListView.setVisibility(View.VISIBLE);
                            } else {
                                // 没直播
                                liveContainer.setVisibility(View.GONE);
                                liveListView.setVisibility(View.GONE);
                            }
                        }

                        if (data.has("goodsInfo")) {
                            // 有商品数据
                            model = data.optString("goodsInfo");
                            // The isNull test is needed because optString turns a JSON null into
                            // the text "null", which is not empty.
                            if (!data.isNull("goodsInfo") && !TextUtils.isEmpty(model)) {
                                goodsContainer.setVisibility(View.VISIBLE);
                                Gson gson = new Gson();
                                BktkGoodsInfo item = gson.fromJson(model, BktkGoodsInfo.class);
                                // goodsInfo is taken as a string and parsed again with Gson into
                                // BktkGoodsInfo, which fills the cover, title, description and
                                // goodsId.
                                coverImage.setImageUrl(item.getCover(), App.imageLoader);
                                titleText.setText(item.getTitle());
                                descText.setText(item.getDescription());
                                goodsId = item.getId();
                                // Examples: "" or "0.00" shows 免费; "99.00" shows 99; "99.50" stays
                                // 99.50; a negative price leaves the previous text. A non-numeric
                                // price makes Double.valueOf throw NumberFormatException.
                                if (TextUtils.isEmpty(item.getPrice()) || Double.valueOf(item.getPrice()) == 0) {
                                    priceText.setText("免费");
                                } else if ((Double.valueOf(item.getPrice())) > 0) {
                                    priceText.setText(item.getPrice().replace(".00", ""));
                                }
                            } else {
                                // 没数据
                                goodsContainer.setVisibility(View.GONE);
                            }
                        }

                        // model is null only when the goodsInfo key is absent, so the error layout
                        // appears only if the response has neither a live array nor a goodsInfo
                        // key. For example, an empty object {} shows it and hides both containers.
                        if (liveArray == null && model == null) {
                            networkErrorLayout.setVisibility(View.VISIBLE);
                            liveContainer.setVisibility(View.GONE);
                            goodsContainer.setVisibility(View.GONE);
                        } else {
                            networkErrorLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley failure is handed to onRequestStart with 1, and the views are
                        // left as they were.
                        onRequestStart(1);
                    }
                });
    }
}
