// Stand-in for the CC live SDK's RoomInfo: the room's name, records and document display mode.
package com.bokecc.sdk.mobile.live.pojo;

public class RoomInfo {
    private String name;
    private BaseRecordInfo baseRecordInfo;
    private RecordInfo recordInfo;
    private int documentDisplayMode;

    public void setName(String name) {
        this.name = name;
    }

    public BaseRecordInfo getBaseRecordInfo() {
        return baseRecordInfo;
    }

    public void setBaseRecordInfo(BaseRecordInfo baseRecordInfo) {
        this.baseRecordInfo = baseRecordInfo;
    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setReCordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    public void setDocumentDisplayMode(int documentDisplayMode) {
        this.documentDisplayMode = documentDisplayMode;
    }
}
