// Stand-in for the CC live SDK's CCStreamPlayerCallback (player events; no member is called here).
package com.bokecc.common.stream;

public interface CCStreamPlayerCallback {
}
