package com.baijiayun.blive.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A mixed stream of the room: its task id and the addresses it can be played from. */
public class MixSteamAddressBean {
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("stream_list")
    private List<String> streamList;
    /**
     * Parsed as index if present; callers may overwrite it with setIndex.
     */
    private int index;

    public String getTaskId() {
        return taskId;
    }

    public List<String> getStreamList() {
        return streamList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
