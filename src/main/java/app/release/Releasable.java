package app.release;

/**
 * Something that holds resources until it is released.
 */
public interface Releasable {
    /**
     * Frees the resources held; repeat calls are left to each implementer.
     */
    void release();
}
