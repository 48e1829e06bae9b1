/*
 * Unchecked exception for a cancelled operation; a null message falls back to a fixed default
 * text.
 */
package cancel;

public class OperationCanceledException extends RuntimeException {
    public OperationCanceledException() {
        this((String) null);
    }

    public OperationCanceledException(String message) {
        super(message == null ? "The operation has been canceled." : message);
    }
}
