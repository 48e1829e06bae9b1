/*
 * Holds one error report; ReportTask reads every field except extra into its URL. The copy
 * constructor copies all eight fields.
 */
package app.proxy;

public class RoomStatus {
    public String appId;
    public String roomId;
    public String userId;
    public int rtcType;
    public String signature;
    public String extra;

    RoomStatus() {}

    RoomStatus(RoomStatus other) {
        appId = other.appId;
        roomId = other.roomId;
        userId = other.userId;
        rtcType = other.rtcType;
        signature = other.signature;
        extra = other.extra;
        errorCode = other.errorCode;
        errorMessage = other.errorMessage;
    }


    public int errorCode;
    public String errorMessage;
}
