/*
 * Tells the monitor which event category to leave out. Only the exact string ot_quality matches,
 * and null never does.
 */
package com.xiaomi.onetrack.util;

public class EventUtil {
    private static final String QUALITY_EVENT = "ot_quality";

    /**
     * The SDK's own quality events, which the monitor never counts.
     */
    public static boolean isQualityEvent(String category) {
        return QUALITY_EVENT.equals(category);
    }
}
