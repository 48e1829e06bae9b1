/*
 * Shows the withdrawal tab of an account detail screen. It uses the hosting
 * AccountDetailActivity's accountList through adapter type 2. List gestures are forwarded to the
 * activity, which ends the loading indicators through finishLoad.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;

import app.adapter.AccountDetailAdapter;

public class AccountWithdrawalFragment extends Fragment implements XListView.XListViewListener{
    public XListView listView;
    public AccountDetailAdapter adapter;
    private View rootView;
    private AccountDetailActivity activity;

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.id_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        if(adapter == null){
            // Built once and reused when the view is recreated.
            adapter = new AccountDetailAdapter(getActivity(),activity.accountList,2);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        activity.onLoadMore();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only AccountDetailActivity can host this fragment because of this cast.
        activity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        initListView();
        return rootView;
    }
    @Override
    public void onRefresh() {
        // Refresh always reopens load-more.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }
    public void finishLoad(boolean isEmpty){
        listView.stopRefresh();
        listView.stopLoadMore();
        // The refresh time is updated only when the caller reports an empty result.
        if(isEmpty){
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
