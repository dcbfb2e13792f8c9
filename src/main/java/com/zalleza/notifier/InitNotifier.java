/*
 * Callback contract telling the game whether initialization succeeded or failed.
 */
package com.zalleza.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
