package emoji;

import java.util.ArrayList;
import java.util.List;

/** One emoji of the chat panel (as text, drawn by the system font). */
public class Emojicon {

    /** The panel's emoji: the Unicode emoticons block U+1F600..U+1F64F. */
    public static final List<Emojicon> DATA = new ArrayList<>();

    static {
        // 80 code points. Each is above U+FFFF, so every string is a surrogate pair of length 2.
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            DATA.add(new Emojicon(new String(Character.toChars(cp))));
        }
    }

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
