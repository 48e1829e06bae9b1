// Stand-in for the CC live SDK's JsonStream: opens a replay's JSON files.
package com.bokecc.sdk.mobile.live.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class JsonStream {
    /** A UTF-8 reader of the file. */
    public static Reader getFileReader(String path) throws IOException {
        return new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
    }
}
