// Stand-in for the Agora RTC SDK's LiveTranscoding: the layout of a mixed CDN stream.
package io.agora.rtc.live;

import java.util.ArrayList;

/**
 * Keeps fewer fields than the SDK's class and has no addUser; setUsers stores a copy of the list.
 */
public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_32000, TYPE_44100, TYPE_48000
    }

    public enum VideoCodecProfileType {
        BASELINE, MAIN, HIGH
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int audioChannel;
    }

    public int width;
    public int height;
    public int videoFramerate;
    public VideoCodecProfileType videoCodecProfile;
    public AudioSampleRateType audioSampleRate;
    public int audioBitrate;
    public int audioChannels;
    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = new ArrayList<>(users);
    }

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }
}
