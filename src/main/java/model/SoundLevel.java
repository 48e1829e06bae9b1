package model;

/** A speaker's sound level, 0-100; an empty user id is the local microphone. */
public class SoundLevel {
    private String userId;
    /**
     * Stored as given; nothing here enforces the 0-100 range.
     */
    private float level;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
