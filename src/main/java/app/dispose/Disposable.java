package app.dispose;

/**
 * Something that can be disposed of once and tells whether it has been.
 */
public interface Disposable {
    void dispose();

    /**
     * True once dispose has been called.
     */
    boolean isDisposed();
}
