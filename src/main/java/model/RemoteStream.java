/*
 * Plain holder of one stream's identity (user id, stream id, numeric uid) and its role and state
 * flags, filled through setters by whoever reports the stream. The remote, local and muted flags
 * have setters but no getters, so outside this class they show only through toString.
 */
package model;

/** A user's stream in a live room, as the stream managers report it. */
public class RemoteStream {
    private String userId;
    private String streamId;
    private int uid;
    private boolean remote;
    private boolean local;
    private boolean teacher;
    private boolean student;
    private boolean muted;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public boolean isStudent() {
        return student;
    }

    public void setStudent(boolean student) {
        this.student = student;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        // Text for logs; uid and the student flag are left out, so two entries that differ only in
        // those print the same.
        return "RemoteStream{userId=" + userId + ", streamId=" + streamId + ", teacher=" + teacher + ", local=" + local
                + ", remote=" + remote + ", muted=" + muted + "}";
    }
}
