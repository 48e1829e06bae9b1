// Stand-in for the CC live SDK's ReplayLoginInfo: who logs in to which replay (room and record).
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayLoginInfo {
    private String roomId;
    private String userId;
    private String viewerName;
    private String viewerToken;
    private String recordId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public String getViewerToken() {
        return viewerToken;
    }

    public void setViewerToken(String viewerToken) {
        this.viewerToken = viewerToken;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
