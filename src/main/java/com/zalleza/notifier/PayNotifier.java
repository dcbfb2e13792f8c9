/*
 * Callback contract for payment outcomes, each keyed by the game's own cpOrderId.
 */
package com.zalleza.notifier;

public interface PayNotifier {
    void onSuccess(String orderId, String cpOrderId, String extrasParams);

    void onFailed(String cpOrderId, String message, String trace);

    void onCancel(String cpOrderId);
}
