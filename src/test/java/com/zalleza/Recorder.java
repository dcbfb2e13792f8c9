/*
 * Each notifier is an anonymous class that appends a fixed text to the shared events list, so a
 * test compares the list, or its last entry, against expected strings. Login success also keeps
 * the UserInfo, and update info keeps the VersionInfo, for further checks.
 */
package com.zalleza;

import android.os.Looper;

import com.zalleza.entity.UserInfo;
import com.zalleza.entity.VersionInfo;
import com.zalleza.notifier.ExitNotifier;
import com.zalleza.notifier.InitNotifier;
import com.zalleza.notifier.LoginNotifier;
import com.zalleza.notifier.LogoutNotifier;
import com.zalleza.notifier.PayNotifier;
import com.zalleza.update.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game: it registers a notifier of each kind and serves as the update callback, and
 * writes down each call as one line, such as "pay failed cp-1 cp-1".
 */
public class Recorder implements UpdateCallback {
    /**
     * Entries are appended in call order, and tests often compare the whole list through toString,
     * for example [init success, init failed].
     */
    public final List<String> events = new ArrayList<>();
    public UserInfo user;
    public VersionInfo version;

    public static Recorder register() {
        final Recorder r = new Recorder();
        Platform.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { r.events.add("init success"); }
            public void onFailed(String message, String trace) { r.events.add("init failed"); }
        });
        Platform.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo userInfo) {
                r.user = userInfo;
                // The UID goes into the line, so await can wait for one specific account, for
                // example login success 1001.
                r.events.add("login success " + userInfo.getUID());
            }
            public void onFailed(String message, String trace) { r.events.add("login failed"); }
            public void onCancel() { r.events.add("login cancel"); }
        });
        Platform.getInstance().setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { r.events.add("logout success"); }
        });
        Platform.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(String orderId, String cpOrderId, String extras) {
                r.events.add("pay success " + orderId + " " + cpOrderId + " " + extras);
            }
            public void onFailed(String cpOrderId, String message, String trace) {
                // Records cpOrderId and then the message, so a message equal to the id gives a
                // line such as pay failed cp-1 cp-1.
                r.events.add("pay failed " + cpOrderId + " " + message);
            }
            public void onCancel(String cpOrderId) { r.events.add("pay cancel " + cpOrderId); }
        });
        Platform.getInstance().setExitNotifier(new ExitNotifier() {
            public void onSuccess() { r.events.add("exit success"); }
            public void onFailed(String message, String trace) { r.events.add("exit failed"); }
        });
        return r;
    }

    /**
     * Runs the main looper until the recorder holds event, for ten seconds at most.
     */
    public boolean await(String event) throws InterruptedException {
        // The deadline is ten seconds from now; the loop stops early once the event is present.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // The short sleep gives worker threads time to progress, and idling the main looper
            // then runs the messages they posted to it.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The event is checked once more after the loop, so a timeout returns false instead of
        // throwing.
        return events.contains(event);
    }

    public String last() {
        // Returns null when nothing has been recorded yet, so callers compare with equals called
        // on a literal.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public void onUpdateInfo(VersionInfo info) {
        version = info;
        events.add("update info");
    }

    public void onDownloadStart() { events.add("download start"); }

    public void onDownloadProgress() {
        // Consecutive progress calls collapse into one entry, so a test can expect exactly start,
        // progress, finished however many progress updates arrive.
        if (!"download progress".equals(last())) {
            events.add("download progress");
        }
    }

    public void onDownloadFinished() { events.add("download finished"); }

    public void onDownloadCancelled() { events.add("download cancelled"); }

    public void onDownloadFailed() { events.add("download failed"); }

    public void onUpdateError() { events.add("update error"); }
}
