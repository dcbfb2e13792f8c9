/*
 * Callback contract for login outcomes: the user, a failure, or a cancellation.
 */
package com.zalleza.notifier;

import com.zalleza.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}
