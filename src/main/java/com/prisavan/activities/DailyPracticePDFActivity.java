/*
 * Shows a titled screen whose fragment container ft_pdf holds a HandOutFragment. The intent's
 * "paperid" and "kejianurl" extras are passed on to the fragment as its arguments.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.HandOutFragment;
import com.prisavan_health.R;

public class DailyPracticePDFActivity extends BaseActivity {

    private TextView titleView;

    private HandOutFragment handOutFragment;
    private FragmentManager fragmentManager = null;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dailypractice_pdf);

        titleView = findViewById(R.id.id_title);
        titleView.setText(getIntent().getStringExtra("title"));

        handOutFragment = new HandOutFragment();
        fragmentManager= getSupportFragmentManager();
        Bundle b = new Bundle();
        b.putString("paperid", getIntent().getStringExtra("paperid"));
        b.putString("kejianurl", getIntent().getStringExtra("kejianurl"));
        handOutFragment.setArguments(b);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace leaves only this fragment in the container; a new fragment is made on every
        // onCreate, including recreation.
        fragmentTransaction.replace(R.id.ft_pdf,handOutFragment);
        fragmentTransaction.commit();
    }
}
