package app.flow;

/**
 * A receiver of results of type T; its users only carry the type.
 */
public interface ResultCallable<T> {
}
