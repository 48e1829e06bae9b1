// Stand-in for the CC live SDK's JsonTextReader.
package com.bokecc.sdk.mobile.live.util.json;

public class JsonTextReader {
}
