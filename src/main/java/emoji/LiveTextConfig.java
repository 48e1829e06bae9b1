package emoji;

/** The chat panel's emoji as an array (the empty-chat hint of the live rooms shows one of them). */
public final class LiveTextConfig {
    /**
     * Reading Emojicon.DATA first runs Emojicon's static block, so the array is always filled.
     */
    public static final Emojicon[] emojis = Emojicon.DATA.toArray(new Emojicon[0]);

    private LiveTextConfig() {
    }
}
