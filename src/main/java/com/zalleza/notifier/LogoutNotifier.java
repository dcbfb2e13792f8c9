/*
 * Single-callback contract telling the game that logout has completed.
 */
package com.zalleza.notifier;

public interface LogoutNotifier {
    void onSuccess();
}
