package app.marker;

/**
 * Base marker type of the Kotlin marker interfaces; it has no members.
 */
public interface Marker {
}
