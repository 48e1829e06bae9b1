package holder;

import com.prisavan.zhanshi.fragment.ChatFragment;

/** The live chat fragment now shown, for the chat input screen that sends through it. */
public class FragmentHolder {
    /**
     * Static: holds the fragment until another one or null is set.
     */
    public static ChatFragment current;
}
