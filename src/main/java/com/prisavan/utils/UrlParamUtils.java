package com.prisavan.utils;

import android.net.Uri;

/**
 * Query parameters of a link or mini-program path.
 */
public class UrlParamUtils {

    /** The decoded value of name in url's query, null when absent. */
    public static String getQueryParam(String url, String name) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        // Only the part after the first '?' is parsed. The dummy hierarchical base lets Uri read
        // it even for a path with no scheme.
        return q < 0 ? null : Uri.parse("x:/?" + url.substring(q + 1)).getQueryParameter(name);
    }
}
