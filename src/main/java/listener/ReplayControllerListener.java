package listener;

/**
 * What the CC replay media controller asks of its screen: move the video and the slides between
 * the frames, and report play/pause.
 */
public interface ReplayControllerListener {
    /** videoInMain: the video takes the main area; isFull: the controller is fullscreen. */
    void onSwitchWindow(boolean videoInMain, boolean isFull);

    /** fullscreen: fullscreen on; videoInMain: the video takes the large frame. */
    void onFullscreenLayout(boolean fullscreen, boolean videoInMain);

    /**
     * true once playback runs, false once it is paused.
     */
    void onReplayStateChanged(boolean playing);
}
