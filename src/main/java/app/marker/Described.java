package app.marker;

/**
 * Marker for a described type; it has no members.
 */
public interface Described {
}
