package app.result;

/**
 * Marker for a type that yields results of type R; it has no members.
 */
public interface ResultSource<R> {
}
