// Stand-in for the CC live SDK's BaseLiveManager.
package com.bokecc.common.stream;

public class BaseLiveManager {
}
