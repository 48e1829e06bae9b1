// Stand-in for the CC live SDK's CCStreamPlayerCallback.
package com.bokecc.common.stream;

public interface CCStreamPlayerCallback {
}
