/*
 * Sends the channel login to the platform server and turns the JSON answer into a verified
 * UserInfo. login starts a new thread on each call, and request does blocking HTTP on that thread.
 * Every outcome is posted through mainHandler, so notifier callbacks always run on the main
 * thread. request is static and reads server_url from AppConfig on every call, so a changed
 * setting takes effect at the next request.
 */
package com.zalleza.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalleza.entity.UserInfo;
import com.zalleza.notifier.LoginNotifier;
import com.zalleza.utility.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the platform server named by server_url in the settings. Requests run on a thread of
 * their own; answers reach the caller on the main thread.
 */
public class Connect {
    private static final String TAG = "channel.connect";
    /**
     * Bound to the main looper, so a posted callback runs there whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class ConnectHolder {
        private static Connect connect = new Connect();
    }

    public static Connect getInstance() {
        return ConnectHolder.connect;
    }

    /**
     * Sends the SDK account (uid, user name, session token) to the server's /login. A code 0
     * answer gives onSuccess with the user that the server verified; any other code, or no
     * answer, gives onFailed with the server's message and code ("-1" when it cannot be reached).
     */
    public void login(Activity activity, final UserInfo sdkUser, final LoginNotifier notifier) {
        // A new thread for each call, so two logins in a row run at once and their answers can
        // arrive in either order.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each value is URL-encoded and a null becomes empty, so a user name
                    // containing & or = cannot split the form.
                    String body = "uid=" + encode(sdkUser.getUID())
                            + "&userName=" + encode(sdkUser.getUserName())
                            + "&token=" + encode(sdkUser.getToken());
                    JSONObject answer = new JSONObject(request("/login", body));
                    // A missing code counts as -1, so such an answer goes to onFailed.
                    int code = answer.optInt("code", -1);
                    if (code != 0) {
                        // For example, {"code":5,"message":"bad token"} gives onFailed("bad
                        // token", "5").
                        answerFailed(notifier, answer.optString("message"), String.valueOf(code));
                        return;
                    }
                    // getJSONObject throws when data is missing, and the catch turns that into
                    // onFailed with code -1; the fields inside use optString, so absent ones
                    // become empty strings.
                    JSONObject data = answer.getJSONObject("data");
                    final UserInfo verified = new UserInfo();
                    verified.setUID(data.optString("uid"));
                    verified.setUserName(data.optString("userName"));
                    verified.setToken(data.optString("token"));
                    verified.setChannelToken(data.optString("channelToken"));
                    verified.setRealName(data.optString("realName"));
                    verified.setAge(data.optString("age"));
                    verified.setExtra(data.optString("extra"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.onSuccess(verified);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "login verification failed: " + e);
                    // Any failure ends here with the fixed prefix and code -1: a server that
                    // cannot be reached, an error status, or text that is not JSON.
                    answerFailed(notifier, "登录验证失败:" + e.getMessage(), "-1");
                }
            }
        }.start();
    }

    private void answerFailed(final LoginNotifier notifier, final String message, final String code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifier.onFailed(message, code);
            }
        });
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Reads the whole answer of the server at path as text: a GET when form is null, else a
     * form POST. Throws when the server cannot be reached or answers with an error status.
     */
    public static String request(String path, String form) throws Exception {
        // server_url and path are joined by plain concatenation, so a path starting with a slash
        // needs a server_url with no trailing slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppConfig.getInstance().getConfigValue("server_url") + path).openConnection();
        // Ten seconds for the connect and for each read, so a silent server ends in an exception
        // instead of holding the thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and its stream closed before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getInputStream throws on an error status, so the caller gets an exception, not the error
        // body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Collects raw bytes and decodes them once at the end, so a multi-byte UTF-8 character
            // split across two reads stays whole.
            while ((n = in.read(buf)) > 0) {
                text.write(buf, 0, n);
            }
            return text.toString("UTF-8");
        } finally {
            // Runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
