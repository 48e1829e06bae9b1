package app.marker

/**
 * 最简单的标记类型
 */
interface PlainMarker : Marker
