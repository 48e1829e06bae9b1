package errors;

/**
 * Rethrows any throwable unchanged (unchecked exceptions and errors as they are, checked ones
 * wrapped in a RuntimeException).
 */
public class ErrorUtils {

    /**
     * Never returns. The return type lets callers write "throw rethrow(e)" so the compiler sees
     * the path end.
     */
    public static RuntimeException rethrow(Throwable error) {
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
        throw new RuntimeException(error);
    }
}
