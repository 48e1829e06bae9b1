/*
 * Renders a free live's HTML introduction, kept under "details" in the arguments, as styled text
 * in a plain TextView.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The introduction (HTML) of a free live on its detail page.
 */
public class LiveDetailsPresentationFragment extends Fragment {

    /**
     * Fragments are re-created by the framework through the no-argument constructor, and the
     * details then come back from the saved arguments.
     */
    public LiveDetailsPresentationFragment() {
    }

    public LiveDetailsPresentationFragment(String details) {
        Bundle args = new Bundle();
        // The text goes into the arguments rather than a field, so it survives re-creation.
        args.putString("details", details);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        String details = getArguments() == null ? null : getArguments().getString("details");
        // Null or absent details show an empty text. Legacy mode renders the HTML the same way the
        // older single-argument fromHtml did.
        textView.setText(details == null ? "" : Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY));
        return textView;
    }
}
