/*
 * Robolectric tests of UserAdapter.login against a local PlatformServer. The login result set on
 * MiCommplatform is checked by the server and its outcome arrives asynchronously, so verified
 * logins are waited for with Recorder.await before the user, the age and the adult flag are
 * checked.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zalleza.Recorder;
import com.zalleza.TestPlatform;
import com.zalleza.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MiCommplatform sdk = MiCommplatform.getInstance();
    private HttpServer server;
    private Activity activity;
    private Recorder game;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and folder, and tearDown stops the server so the fixed
        // port from server_url is free for the next test.
        server = TestPlatform.start(folder.getRoot().toPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = Recorder.register();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginIsVerifiedByTheServerAndLogoutClearsTheUser() throws Exception {
        // Account 1001 is adult and aged 18 in TestPlatform, so the checks below expect the adult
        // flag and age 18.
        sdk.setLoginResult(0, new MiAccountInfo(1001, "Aria", "session-1"));
        UserAdapter.getInstance().login(activity);
        assertTrue(game.await("login success 1001"));
        assertEquals("Aria", game.user.getUserName());
        assertEquals("session-1", game.user.getChannelToken());
        // The game token must be neither empty nor the session, while the session itself is kept
        // as the channel token.
        assertNotEquals("", game.user.getToken());
        assertNotEquals("session-1", game.user.getToken());
        assertTrue(ExtendAdapter.getInstance().isAdultChannel());
        assertEquals(18, ExtendAdapter.getInstance().getAgeChannel());
        UserInfo user = UserAdapter.getInstance().getUserInfo(activity);
        assertEquals("1001", user.getUID());
        assertEquals("18", user.getAge());
        assertEquals("1001", Utiles.getUid(activity));

        // last() is checked without awaiting, so logout must report at once; getUserInfo then
        // returns null.
        UserAdapter.getInstance().logout(activity);
        assertEquals("logout success", game.last());
        assertNull(UserAdapter.getInstance().getUserInfo(activity));
    }

    @Test
    public void aMinorIsNoAdultAndAgeZero() throws Exception {
        sdk.setLoginResult(0, new MiAccountInfo(1002, "Bo", "session-2"));
        UserAdapter.getInstance().login(activity);
        assertTrue(game.await("login success 1002"));
        assertFalse(ExtendAdapter.getInstance().isAdultChannel());
        // For a minor, getAgeChannel is expected to give 0 rather than the account's age of 12.
        assertEquals(0, ExtendAdapter.getInstance().getAgeChannel());
        assertEquals("0", UserAdapter.getInstance().getUserInfo(activity).getAge());
    }

    @Test
    public void refusedOrUnreachableVerificationFails() throws Exception {
        // There are three ways to fail: an account the server doesn't know (999), an empty session
        // and a stopped server. Events are cleared between them so each await sees a new login
        // failed.
        sdk.setLoginResult(0, new MiAccountInfo(999, "Eve", "session-3"));
        UserAdapter.getInstance().login(activity);
        assertTrue(game.await("login failed"));
        game.events.clear();
        sdk.setLoginResult(0, new MiAccountInfo(1001, "Aria", ""));
        UserAdapter.getInstance().login(activity);
        assertTrue(game.await("login failed"));
        game.events.clear();
        server.stop(0);
        sdk.setLoginResult(0, new MiAccountInfo(1001, "Aria", "session-1"));
        UserAdapter.getInstance().login(activity);
        assertTrue(game.await("login failed"));
    }

    @Test
    public void sdkErrorCodesFailOrCancel() {
        // The results are checked without awaiting, so these codes must end the login at once;
        // only -12 is expected to cancel.
        for (int code : new int[]{-102, -18006, -12, -7}) {
            sdk.setLoginResult(code, null);
            UserAdapter.getInstance().login(activity);
        }
        assertEquals("[login failed, login failed, login cancel, login failed]", game.events.toString());
    }
}
