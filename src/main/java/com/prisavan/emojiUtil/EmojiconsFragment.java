package com.prisavan.emojiUtil;
public class EmojiconsFragment extends androidx.fragment.app.Fragment {
}
