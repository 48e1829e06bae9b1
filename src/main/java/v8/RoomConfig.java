package v8;

/**
 * What VloudRtcEngine sends when it joins a room (VloudClient.joinRoom): room, user and the
 * client's description.
 */
public class RoomConfig {
    /**
     * Plain holder: every field starts null until the caller sets it.
     */
    public String roomId;
    public String userId;
    public String platform;
    public String sdkVersion;
    public String comments;
    public String appId;
    public String userSig;
    public String nickName;
    public String serverUrl;
    public String roomName;
    public String customData;
    public String businessInfo;
    public String recordId;
    public String deviceModel;
    public String osVersion;
    public String networkType;
    public String region;
    public String scene;
}
