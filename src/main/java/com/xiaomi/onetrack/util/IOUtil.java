/*
 * Closes a resource without throwing: null is ignored and a failed close is only logged through
 * Logger.
 */
package com.xiaomi.onetrack.util;

import java.io.Closeable;

public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.error("IOUtil", "close error: " + e);
        }
    }
}
