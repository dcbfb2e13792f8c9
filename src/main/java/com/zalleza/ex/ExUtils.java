/*
 * Hands stack-trace logging to SdkAdapter.printThrowableInfo unchanged.
 */
package com.zalleza.ex;

import com.zalleza.apiadapter.xiaomi.SdkAdapter;

public class ExUtils {
    /**
     * Logs the whole stack trace as one entry, as SdkAdapter does.
     */
    public static void printThrowableInfo(Throwable throwable) {
        SdkAdapter.printThrowableInfo(throwable);
    }
}
