package app.marker

/**
 * 类型标记（带泛型）
 */
interface TypedMarker<R> : Marker
