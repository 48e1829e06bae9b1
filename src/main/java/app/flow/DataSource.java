package app.flow;

/**
 * A source of values of type T; its users only carry the type.
 */
public interface DataSource<T> {
}
