package com.prisavan.offline;

/**
 * State of a download as stored in the download tables (StateColumnConverter, DownloadInfo.alystate).
 * The values are the stored integers: everything below FINISHED is still in progress.
 */
public enum DownloadState {
    /**
     * These integers are stored in the tables, so renumbering would misread saved rows.
     */
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4), CANCEL(5);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int value() {
        return value;
    }

    /**
     * Unknown stored values read as STOPPED instead of failing.
     */
    public static DownloadState fromValue(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return STOPPED;
    }

    /** A BaijiaYun task status code (TaskStatus.getType()) read with the same integer scale. */
    public static DownloadState fromTaskState(int taskState) {
        // The same mapping, including the STOPPED fallback for codes outside 0 to 5.
        return fromValue(taskState);
    }
}
