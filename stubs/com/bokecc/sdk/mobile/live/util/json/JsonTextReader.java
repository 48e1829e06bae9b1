// Stand-in for the CC live SDK's JsonTextReader: reads JSON text from a reader.
package com.bokecc.sdk.mobile.live.util.json;

import java.io.IOException;
import java.io.Reader;

public class JsonTextReader {
    private final Reader in;

    public JsonTextReader(Reader in) {
        this.in = in;
    }

    /** The whole remaining text, trimmed; the reader is closed after. */
    public String readString() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                sb.append(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return sb.toString().trim();
    }
}
