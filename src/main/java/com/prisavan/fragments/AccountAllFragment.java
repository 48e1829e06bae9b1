/*
 * Shows the "all records" tab of an account detail screen. The list and its adapter, type 1, use
 * the hosting AccountDetailActivity's accountList. Pull-to-refresh and load-more are forwarded to
 * that activity, which calls finishLoad when data arrives.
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

public class AccountAllFragment extends Fragment implements XListView.XListViewListener{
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
            // The adapter is created only once, so a recreated view reuses it and the shared list.
            adapter = new AccountDetailAdapter(getActivity(),activity.accountList,1);
        }
        listView.setAdapter(adapter);
    }
    @Override
    public void onLoadMore() {
        activity.onLoadMore();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by AccountDetailActivity.
        activity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        initListView();
        return rootView;
    }
    @Override
    public void onRefresh() {
        // Load-more is re-enabled on every refresh.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }
    public void finishLoad(boolean isEmpty) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if(isEmpty){
            // The refresh time is stamped only when isEmpty is true.
            listView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }
}
