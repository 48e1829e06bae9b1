package com.prisavan.emojiUtil;
public class EmojiconGridFragment extends androidx.fragment.app.Fragment {
}
