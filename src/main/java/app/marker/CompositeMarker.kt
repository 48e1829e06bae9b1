/*
 * Joins the Described, Marker and Tagged contracts into one generic marker interface.
 */
package app.marker

interface CompositeMarker<T> : Described, Marker, Tagged
