package app.marker

import app.result.ResultSource

/**
 * 标记结果
 */
interface ResultMarker<R> : TypedMarker<R>, ResultSource<R>
