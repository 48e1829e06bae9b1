// Stand-in for the CC live SDK's CCStreamInfo: the room's stream settings, read from its JSON.
package com.bokecc.common.stream.bean;

public class CCStreamInfo {
    private String roomId;
    private int role;
    private AgoraInfo agoraInfo;

    public static class AgoraInfo {
        private String agoraAppId;
        private int agoraUid;
        private String agoraToken;
        private int pubCdnSwitch;
        private String agoRtmpCdn;
        private boolean updateRtmpLayout;

        public String getAgoraAppId() {
            return agoraAppId;
        }

        public int getAgoraUid() {
            return agoraUid;
        }

        public String getAgoraToken() {
            return agoraToken;
        }

        public int getPubCdnSwitch() {
            return pubCdnSwitch;
        }

        public String getAgoRtmpCdn() {
            return agoRtmpCdn;
        }

        public boolean isUpdateRtmpLayout() {
            return updateRtmpLayout;
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRole() {
        return role;
    }

    public AgoraInfo getAgoraInfo() {
        return agoraInfo;
    }
}
