/*
 * Shows agreements in two tabs, unsigned and signed, and swaps a new fragment into my_agreement_fl
 * on each tab tap while recoloring the tab text and underlines. onCreate shows the unsigned list
 * first and sets fragmentManager before initViews attaches the click listeners that use it.
 * Pressing back returns the unsigned fragment's total to the caller with result code 257.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.NotSigneFragment;
import com.prisavan.fragments.SignedFragment;
import com.prisavan_health.R;

public class MyAgreementActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout notSignedLl, signedLl;
    private TextView notSignedTv, signedTv;
    private View notSignedLine, signedLine;
    private FragmentManager fragmentManager = null;
    private SignedFragment signedFragment;
    /**
     * Points to the last unsigned fragment created here; it is not cleared when the signed tab
     * replaces it.
     */
    private NotSigneFragment notSignedFragment;


    private void initViews() {
        notSignedLl = findViewById(R.id.not_signed_ll);
        signedLl = findViewById(R.id.signed_ll);
        notSignedTv = findViewById(R.id.not_signed_tv);
        signedTv = findViewById(R.id.signed_tv);
        notSignedLine = findViewById(R.id.lineforbuypre1);
        signedLine = findViewById(R.id.lineforbuypre2);

        notSignedLl.setOnClickListener(this);
        signedLl.setOnClickListener(this);

    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Reads the total from the last unsigned fragment created, even when the signed tab is
     * showing, then sends it back with code 257 and closes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("total", notSignedFragment.getTotal());
        setResult(257, intent);
        finish();
    }

    /**
     * Each tap builds a new fragment, so tapping the current tab again reloads it. A tap on any
     * other view commits an empty transaction.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.not_signed_ll:
                notSignedFragment = new NotSigneFragment();
                notSignedTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                notSignedLine.setVisibility(View.VISIBLE);
                signedTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                signedLine.setVisibility(View.GONE);
                transaction.replace(R.id.my_agreement_fl, notSignedFragment);
                break;
            case R.id.signed_ll:
                signedFragment = new SignedFragment();
                signedTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                signedLine.setVisibility(View.VISIBLE);
                notSignedTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                notSignedLine.setVisibility(View.GONE);
                transaction.replace(R.id.my_agreement_fl, signedFragment);
                break;
        }
        //最后一步提交事务
        transaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_agreement_activity_layout);
        notSignedFragment = new NotSigneFragment();
        // Set before initViews, since the click listeners attached there call beginTransaction on
        // it.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.my_agreement_fl, notSignedFragment);
        //最后一步提交事务
        transaction.commit();
        // Listeners are attached after the first commit, so a tab tap always finds fragmentManager
        // set.
        initViews();
    }
}
