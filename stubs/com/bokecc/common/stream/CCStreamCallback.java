// Stand-in for the CC live SDK's CCStreamCallback.
package com.bokecc.common.stream;

public interface CCStreamCallback {
}
