/*
 * Robolectric tests of how MonitorConfigManager decides, per app id, whether to record stats and
 * event failures. Each test writes a JSON config into the registered OneTrackProvider, calls
 * setupMonitorConfig and then queries shouldRecordStats and shouldRecordEventFailed. The manager
 * is a shared singleton, so each test uses its own app id to keep from seeing another test's
 * state.
 */
package com.xiaomi.onetrack.monitor.config;

import com.miui.analytics.OneTrackProvider;
import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.config.AppConfigManager;
import com.xiaomi.onetrack.util.DateUtil;
import com.xiaomi.onetrack.util.PermissionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonitorConfigManagerTest {
    /**
     * Grants both ot_monitor and ot_failed; passing a PermissionManager with only one of them
     * turns the other kind off, even when the config enables it.
     */
    private static final PermissionManager BOTH = new PermissionManager("ot_monitor", "ot_failed");
    private final MonitorConfigManager manager = MonitorConfigManager.getInstance();
    private OneTrackProvider provider;

    @Before
    public void setUp() {
        AppInfo.init(RuntimeEnvironment.getApplication());
        // Registering the provider under its authority lets the manager's provider reads resolve
        // inside Robolectric.
        provider = Robolectric.setupContentProvider(OneTrackProvider.class, OneTrackProvider.AUTHORITY);
    }

    @Test
    public void providerConfigTurnsRecordingOn() {
        provider.putMonitorConfig("app-provider", "{\"monitor\":1,\"failed\":1}");
        manager.setupMonitorConfig("app-provider", BOTH, true);
        assertTrue(manager.shouldRecordStats("app-provider", "click"));
        assertTrue(manager.shouldRecordEventFailed("app-provider", "click"));
        // Even with both flags set to 1, events named ot_quality are expected never to be
        // recorded.
        assertFalse(manager.shouldRecordStats("app-provider", "ot_quality"));
        assertFalse(manager.shouldRecordEventFailed("app-provider", "ot_quality"));
    }

    @Test
    public void withoutTheLocalFlagTheConfigComesFromAppConfigManager() throws Exception {
        provider.putMonitorConfig("app-sdk", "{\"monitor\":1,\"failed\":1}");
        AppConfigManager.getInstance().setMonitorConfig("app-sdk", new JSONObject("{\"monitor\":1,\"failed\":0}"));
        // With false, the flags come from AppConfigManager's config (failed 0), not from the
        // provider's (failed 1), so only stats stay on.
        manager.setupMonitorConfig("app-sdk", BOTH, false);
        assertTrue(manager.shouldRecordStats("app-sdk", "click"));
        assertFalse(manager.shouldRecordEventFailed("app-sdk", "click"));
    }

    @Test
    public void aPassedDeadlineOrAMissingPermissionTurnsRecordingOff() {
        // A dl of one day in the past turns both kinds off, while a dl two days ahead,
        // getDateBefore(-2), keeps them on; the second case therefore tests the missing permission
        // on its own.
        provider.putMonitorConfig("app-late", "{\"monitor\":1,\"failed\":1,\"dl\":\"" + DateUtil.getDateBefore(1) + "\"}");
        manager.setupMonitorConfig("app-late", BOTH, true);
        assertFalse(manager.shouldRecordStats("app-late", "click"));
        assertFalse(manager.shouldRecordEventFailed("app-late", "click"));
        provider.putMonitorConfig("app-due", "{\"monitor\":1,\"failed\":1,\"dl\":\"" + DateUtil.getDateBefore(-2) + "\"}");
        manager.setupMonitorConfig("app-due", new PermissionManager("ot_failed"), true);
        assertFalse(manager.shouldRecordStats("app-due", "click"));
        assertTrue(manager.shouldRecordEventFailed("app-due", "click"));
    }

    @Test
    public void theProviderConfigIsCachedForThirtyMinutes() {
        provider.putMonitorConfig("app-cached", "{\"monitor\":1,\"failed\":1}");
        manager.setupMonitorConfig("app-cached", BOTH, true);
        // The provider now says 0 and 0, but after checkUpdateMonitorConfig and
        // loadLocalMonitorConfig the first values must still hold, because the cached config has
        // not yet expired.
        provider.putMonitorConfig("app-cached", "{\"monitor\":0,\"failed\":0}");
        manager.checkUpdateMonitorConfig("app-cached");
        manager.loadLocalMonitorConfig("app-cached", BOTH, true);
        assertTrue(manager.shouldRecordStats("app-cached", "click"));
        assertTrue(manager.shouldRecordEventFailed("app-cached", "click"));
    }

    @Test
    public void failedTicketsRunOutAtHundredAnEventAndThousandInAll() {
        provider.putMonitorConfig("app-ticket", "{\"monitor\":1,\"failed\":1}");
        manager.setupMonitorConfig("app-ticket", BOTH, true);
        assertTrue(manager.shouldRecordEventFailed("app-ticket", "e0"));
        // Counting the tickets for e0: after 99 updates the check still passes; the 100th update
        // exhausts e0, while e1 is unaffected.
        for (int i = 0; i < 99; i++) {
            manager.updateReportOTFailedTicket("app-ticket", "e0");
        }
        assertTrue(manager.shouldRecordEventFailed("app-ticket", "e0"));
        manager.updateReportOTFailedTicket("app-ticket", "e0");
        assertFalse(manager.shouldRecordEventFailed("app-ticket", "e0"));
        assertTrue(manager.shouldRecordEventFailed("app-ticket", "e1"));
        // Events e0 to e9 each take 100 updates, 1000 in all, so even e10, which was never
        // reported, is refused by the overall limit.
        for (int event = 1; event < 10; event++) {
            for (int i = 0; i < 100; i++) {
                manager.updateReportOTFailedTicket("app-ticket", "e" + event);
            }
        }
        assertFalse(manager.shouldRecordEventFailed("app-ticket", "e10"));
    }
}
