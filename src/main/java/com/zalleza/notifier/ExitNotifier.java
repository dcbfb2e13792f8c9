/*
 * Callback contract telling the game whether exit succeeded or failed.
 */
package com.zalleza.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
