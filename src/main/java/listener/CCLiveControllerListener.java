package listener;

/**
 * What the CC live media controller asks of its screen: move the video and the slides between the
 * frames, and report fullscreen and play changes.
 */
public interface CCLiveControllerListener {
    /** videoInMain: the video takes the main area; isFull: the controller is fullscreen. */
    void onSwitchWindow(boolean videoInMain, boolean isFull);

    /** fullscreen: fullscreen on; videoInMain: the video takes the large frame. */
    void onFullscreenLayout(boolean fullscreen, boolean videoInMain);

    /**
     * fullscreen is the state just entered.
     */
    void onFullscreenChanged(boolean fullscreen);

    /**
     * playing is the new play state.
     */
    void onPlayingChanged(boolean playing);
}
