package h5;

/**
 * Argument and state checks of the player views.
 */
public class Preconditions {

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns its argument, so a check can sit inside an assignment. The exceptions carry no
     * message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
