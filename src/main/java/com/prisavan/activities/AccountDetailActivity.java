/*
 * Loads the promotion account records page by page for the selected tab, and refreshes whichever
 * of the two fragments is shown. selectTab sets type to 1 or 2, clears accountList, swaps the
 * fragment and reloads from page 1. onRefresh and onLoadMore set pageIndex before calling load.
 * onJsonSuccess merges each page into accountList, then updates the visible fragment's adapter,
 * footer and pull-to-load state. onError2 steps the page back, so the next load-more asks for the
 * same page again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisavan.App;
import com.prisavan.bean.AccountDetailData;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "账户明细" of the promotion account: tab 1 all records (AccountAllFragment), tab 2 withdrawals
 * (AccountWithdrawalFragment). Both tabs show accountList, which this screen loads page by page.
 */
public class AccountDetailActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;
    private static final int LOAD = 1;
    /**
     * Shared by both tabs and cleared on every tab switch, so one tab's records never show under
     * the other.
     */
    public final List<AccountDetailData.ListBean> accountList = new ArrayList<>();
    private final AccountAllFragment allFragment = new AccountAllFragment();
    private final AccountWithdrawalFragment withdrawalFragment = new AccountWithdrawalFragment();
    private TextView allTab, withdrawalTab;
    /**
     * Sent as the "type" parameter. It also decides which fragment onJsonSuccess and onError2
     * update.
     */
    private int type = 1;
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        allTab = findViewById(R.id.account_tab_all);
        withdrawalTab = findViewById(R.id.account_tab_withdrawal);
        allTab.setOnClickListener(v -> selectTab(1));
        withdrawalTab.setOnClickListener(v -> selectTab(2));
        selectTab(1);
    }

    private void selectTab(int tab) {
        type = tab;
        allTab.setSelected(tab == 1);
        withdrawalTab.setSelected(tab == 2);
        accountList.clear();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.account_detail_fl, tab == 1 ? allFragment : withdrawalFragment)
                .commitNow();
        onRefresh();
    }

    public void onRefresh() {
        pageIndex = 1;
        load();
    }

    public void onLoadMore() {
        pageIndex++;
        load();
    }

    private void load() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("type", String.valueOf(type));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // The loading dialog is shown only for page 1. Later pages rely on the list's own
        // load-more indicator.
        requestApiFull(App.apiHost + "/fanli/getAccountDetail", "【推荐有礼】账户明细", params, LOAD, true, pageIndex == 1);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int code) {
        if (code != LOAD) {
            return;
        }
        List<AccountDetailData.ListBean> page = new ArrayList<>();
        JSONArray list = json.optJSONArray("list");
        // When errcode is nonzero or the list is missing, page stays empty. On page 1 this leaves
        // accountList empty, and on later pages it ends loading with no new rows.
        if (json.optInt("errcode") == 0 && list != null) {
            page = new Gson().fromJson(list.toString(), new TypeToken<List<AccountDetailData.ListBean>>() {
            }.getType());
        }
        if (pageIndex == 1) {
            accountList.clear();
        }
        accountList.addAll(page);
        // A short page means there is nothing more. For example, 7 rows is less than 10, so the
        // footer shows (if any rows exist) and pull-to-load is disabled. A full page of 10 keeps
        // loading enabled, even if the next page comes back empty.
        boolean last = page.size() < PAGE_SIZE;
        // If the fragment's adapter is not created yet, the rows are still kept in accountList but
        // no view is touched.
        if (type == 1 && allFragment.adapter != null) {
            allFragment.adapter.setShowFooter(last && !accountList.isEmpty());
            allFragment.adapter.notifyDataSetChanged();
            allFragment.listView.setPullLoadEnable(!last);
            allFragment.finishLoad(page.isEmpty());
        } else if (type == 2 && withdrawalFragment.adapter != null) {
            withdrawalFragment.adapter.setShowFooter(last && !accountList.isEmpty());
            withdrawalFragment.adapter.notifyDataSetChanged();
            withdrawalFragment.listView.setPullLoadEnable(!last);
            withdrawalFragment.finishLoad(page.isEmpty());
        }
    }

    @Override
    protected void onError2(int code) {
        // For example, if page 3 fails, pageIndex goes back to 2, so the next onLoadMore requests
        // 3 again. Page 1 is never decremented.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (type == 1 && allFragment.listView != null) {
            allFragment.finishLoad(false);
        } else if (type == 2 && withdrawalFragment.listView != null) {
            withdrawalFragment.finishLoad(false);
        }
    }
}
