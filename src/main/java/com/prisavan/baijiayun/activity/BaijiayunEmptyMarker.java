/*
 * Declares an empty marker interface with no methods in this package.
 */
package com.prisavan.baijiayun.activity;

public interface BaijiayunEmptyMarker {}
