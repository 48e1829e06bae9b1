// Stand-in for the CC live SDK's CCStreamInfo.
package com.bokecc.common.stream.bean;

public class CCStreamInfo {
}
