/*
 * Lists the user's notices with pull-to-refresh and opens a detail screen for a tapped row.
 * Requests go out from onResume and from a pull refresh. The JSON reply for request 1538 fills the
 * shared notices list, and message 35 posted to uiHandler then hands that list to the adapter and
 * switches between the list and the empty image. Errors stop the refresh indicators and show the
 * empty image. Tapping a row reports a click status and opens the detail screen, and returning
 * from it refreshes the list.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.bean.NoticeList;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.NoticeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表页面
 */
public class NoticeActivity extends BaseActivity implements
        XListView.XListViewListener {
    /**
     * Shared by the request reply, the click handler and the adapter; onRefresh replaces it with a
     * new list, and the adapter sees the new one only once message 35 is handled.
     */
    private List<NoticeList.NoticeListBean> notices = new ArrayList<>();// 最新列表

    private XListView noticeListView;// 最新列表
    private NoticeAdapter noticeAdapter;
    private ImageView noContentImage;

    /**
     * Stops both the pull-refresh and the load-more indicators; the last refresh time is stamped
     * with the current time only on success.
     */
    private void finishRefresh(boolean refreshTime) {
        noticeListView.stopRefresh();
        noticeListView.stopLoadMore();
        if (refreshTime) {
            noticeListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void requestNotices() {
        Map<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        // Session fields come from the stored account, and masterId comes from the home courses'
        // category id.
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("masterId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApiWithCode(App.apiHost + "/notice/getNoticeList", "【通知】获取通知列表", params, 1538);
    }

    private void initListView() {
        noContentImage = (ImageView) findViewById(R.id.no_content_tv);
        noticeListView = (XListView) findViewById(R.id.notices_list_xl);
        noticeAdapter = new NoticeAdapter(NoticeActivity.this);
        noticeAdapter.setNotices(notices);
        noticeListView.setAdapter(noticeAdapter);
        noticeListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {
                        // Row position i maps to notices index i - 1, e.g. position 1 →
                        // notices[0]; position 0, or any position past the last notice, is
                        // ignored.
                        if (i - 1 < 0 || i - 1 >= notices.size()) {
                            return;
                        }
                        addInsideMessageStatus(notices.get(i-1).getRegistrationId(),
                                notices.get(i-1).getMsgId(),notices.get(i-1).getId());
                        Intent intent = new Intent(activityContext, NoticeDetailActivity.class);
                        intent.putExtra("noticeId", noticeAdapter.getItemId(i - 1));
                        // Request code 289 makes onActivityResult refresh the list when the detail
                        // screen returns, whatever its result code.
                        startActivityForResult(intent, 289);
                    }
                });

        // 最新
        noticeListView.setXListViewListener(this);
        noticeListView.setPullRefreshEnable(true);
        // Only pull refresh is enabled, which matches the empty onLoadMore.
        noticeListView.setPullLoadEnable(false);
    }

    @Override
    protected void onError2(int requestId) {
        // On an error reply the list is hidden behind the empty image, and the refresh time is
        // left unchanged.
        super.onError2(requestId);
        finishRefresh(false);
        noContentImage.setVisibility(View.VISIBLE);
        noticeListView.setVisibility(View.GONE);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 289) {
            NoticeActivity.this.onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initListView();
    }

    @Override
    public void onRefresh() {
        // Swaps in an empty list before requesting, so an empty reply shows the empty image;
        // onResume requests without this swap.
        notices = new ArrayList<>();
        requestNotices();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        requestNotices();
    }


    @Override
    protected void onJsonSuccess(JSONObject data, int requestId) {
        super.onJsonSuccess(data, requestId);
        switch (requestId) {
            case 1538: {
                finishRefresh(true);
                JSONArray noticeArray = new JSONArray();
                noticeArray = data.optJSONArray("noticeList");
                // A missing or empty noticeList leaves notices untouched, so after onResume the
                // earlier items stay shown, while after onRefresh the empty image appears.
                if (noticeArray != null && noticeArray.length() > 0) {
                    notices.clear();
                    for (int indexList = 0; indexList < noticeArray.length(); indexList++) {
                        // Each array element is parsed on its own through Gson into a notice bean.
                        NoticeList.NoticeListBean noticeList = new Gson().fromJson(noticeArray.optJSONObject(indexList).toString(), NoticeList.NoticeListBean.class);
                        notices.add(noticeList);
                    }
                }
                // UI changes are deferred to onHandlerMessage through this message, even when
                // nothing was parsed.
                uiHandler.sendEmptyMessage(35);
                break;
            }
        }
    }

    /**
     * 上报app内部推送信息的点击状态
     */
    private void addInsideMessageStatus(String registrationId,String msgId,String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("market", App.channelName);
        params.put("userid", App.loadAccount(activityContext).getUid());
        params.put("RegistrationID", registrationId);
        params.put("msg_id", msgId);
        // Sends the tapped notice's registration id and message id, with its own id as RequestId;
        // reply code 1540 has no case in onJsonSuccess, so its reply changes nothing on screen.
        params.put("type", "2");
        params.put("RequestId", requestId);
        requestApiWithCode(App.apiHost + "/index/addAppInsideMsg", "【其他】添加app内部推送信息状态", params, 1540);
    }
    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);

        switch (msg.what) {
            case 35: {
                // Shows the list only when at least one notice is held; otherwise the empty image
                // replaces it.
                if (notices != null && notices.size() > 0) {
                    noticeAdapter.setNotices(notices);
                    noContentImage.setVisibility(View.GONE);
                    noticeListView.setVisibility(View.VISIBLE);
                } else {
                    noContentImage.setVisibility(View.VISIBLE);
                    noticeListView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void sendMessage(int error, int requestId, String msg) {
        // Any reported request error ends the refresh without a new time and shows the empty
        // image, as onError2 does.
        super.sendMessage(error, requestId, msg);
        finishRefresh(false);
        noContentImage.setVisibility(View.VISIBLE);
        noticeListView.setVisibility(View.GONE);
    }
}
