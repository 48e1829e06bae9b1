// Stand-in for the CC live SDK's SupZipTool: unpacks a downloaded replay archive. The stand-in unpacks a plain zip.
package com.bokecc.sdk.mobile.live.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

public class SupZipTool {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_FILE = 1;
    public static final int ERROR_BAD_ENTRY = 2;
    public static final int ERROR_IO = 3;

    /** Unpacks zipPath into destDir; returns SUCCESS or an error code. */
    public static int decompressZipDecAndSplitFile(String zipPath, String destDir) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return ERROR_NO_FILE;
        }
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return ERROR_BAD_ENTRY;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
            return SUCCESS;
        } catch (IOException e) {
            return ERROR_IO;
        }
    }

    public static String getResultMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case ERROR_NO_FILE:
                return "archive not found";
            case ERROR_BAD_ENTRY:
                return "archive entry outside the target folder";
            default:
                return "archive could not be read";
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
