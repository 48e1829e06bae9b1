/*
 * Fills a seven-column grid with the emoji of Emojicon.DATA, drawn as plain text items, and
 * reports each tapped emoji. The report goes to the parent fragment if that fragment implements
 * the click listener, otherwise to the activity.
 */
package com.prisavan.emojiUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import emoji.Emojicon;

/** Grid of the panel's emoji; a tap goes to the activity (or parent fragment) listening. */
public class EmojiconGridFragment extends Fragment {

    /** An emoji was tapped. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        // With seven columns, 30 emoji fill four full rows and two cells of a fifth.
        grid.setNumColumns(7);
        List<String> texts = new ArrayList<>();
        for (Emojicon emojicon : Emojicon.DATA) {
            texts.add(emojicon.getEmoji());
        }
        grid.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, texts));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The host is looked up on every tap rather than stored. If neither the parent
            // fragment nor the activity implements the listener, the tap is dropped.
            Object host = getParentFragment() instanceof OnEmojiconClickedListener ? getParentFragment() : getActivity();
            if (host instanceof OnEmojiconClickedListener) {
                ((OnEmojiconClickedListener) host).onEmojiconClicked(Emojicon.DATA.get(position));
            }
        });
        return grid;
    }
}
