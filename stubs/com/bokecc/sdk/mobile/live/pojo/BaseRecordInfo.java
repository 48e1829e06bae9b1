// Stand-in for the CC live SDK's BaseRecordInfo: a record's title and description.
package com.bokecc.sdk.mobile.live.pojo;

public class BaseRecordInfo {
    private String title;
    private String description;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
