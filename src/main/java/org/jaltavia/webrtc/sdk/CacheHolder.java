/*
 * Package-private holder for a single array of boxed long values in the field cache.
 */
package org.jaltavia.webrtc.sdk;

class CacheHolder {
    Long cache[];
}
