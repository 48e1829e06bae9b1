package app.marker;

/**
 * Marker for a tagged type; it has no members.
 */
public interface Tagged {
}
