/*
 * Runs one player's session in order: init, login, role, pay, update check and download, then the
 * monitor's counts, exit and logout. Steps that answer later block on game.await for a named event
 * before printing. Each print then empties game.events, so every printed line shows only the
 * events of its own step. The update step also reads the version that the Recorder kept, and the
 * download and APK lines depend on it.
 */
package com.zalleza.example;

import android.app.Activity;

import com.miui.analytics.OneTrackProvider;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.monitor.config.MonitorConfigManager;
import com.xiaomi.onetrack.monitor.db.MonitorDBManager;
import com.xiaomi.onetrack.monitor.model.OTMonitorInfo;
import com.xiaomi.onetrack.util.DateUtil;
import com.xiaomi.onetrack.util.PermissionManager;
import com.zalleza.Recorder;
import com.zalleza.apiadapter.xiaomi.ExtendAdapter;
import com.zalleza.apiadapter.xiaomi.PayAdapter;
import com.zalleza.apiadapter.xiaomi.SdkAdapter;
import com.zalleza.apiadapter.xiaomi.UserAdapter;
import com.zalleza.apiadapter.xiaomi.Utiles;
import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.OrderInfo;
import com.zalleza.entity.UserInfo;
import com.zalleza.entity.VersionInfo;
import com.zalleza.update.ApkDownloader;
import com.zalleza.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The game's part, under Robolectric: it registers its notifiers (Recorder), gives the stand-in
 * SDK a player's account, and calls every job, printing what each gave. Start the platform
 * server's stand-in first (README). Not part of the test run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Registered at the start of play, before any adapter call, so a notifier is in place when
     * results arrive; the update step reads game.version from it after the await.
     */
    private Recorder game;

    /**
     * Emptying the events after printing keeps each line to one job; a job that recorded nothing
     * prints the empty collection.
     */
    private void print(String job) {
        System.out.println(job + ": " + game.events);
        game.events.clear();
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = Recorder.register();
        // The account with code 0 and uid 1001 is set before login is called, and the await after
        // login waits for the success event carrying that uid.
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo(1001, "Aria", "session-aria"));

        // init's events are printed straight after the call, with no await.
        SdkAdapter.getInstance().init(activity);
        print("init");
        System.out.println("versions: sub " + SdkAdapter.getInstance().getSdkSubVersion() + ", channel "
                + SdkAdapter.getInstance().getChannelSdkVersion() + ", exit dialog " + SdkAdapter.getInstance().isShowExitDialog());

        // Login answers later, so await blocks until the success event for uid 1001 before the
        // user is read.
        UserAdapter.getInstance().login(activity);
        game.await("login success 1001");
        print("login");
        UserInfo user = UserAdapter.getInstance().getUserInfo(activity);
        // getUserInfo can be null, for example when login failed; the adult flag and age come from
        // ExtendAdapter rather than from the user.
        if (user != null) {
            System.out.println("user: uid " + Utiles.getUid(activity) + ", name " + user.getUserName() + ", realName "
                    + user.getRealName() + ", age " + user.getAge() + "; adult " + ExtendAdapter.getInstance().isAdultChannel()
                    + ", age " + ExtendAdapter.getInstance().getAgeChannel());
        }

        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("Aria the Bold");
        role.setServerName("Dawn");
        // Only the name and server name are set on the role, so the level and friend list printed
        // below show what the role holds after checkRoleInfo.
        UserAdapter.getInstance().setGameRoleInfo(activity, Utiles.checkRoleInfo(role, "0"), true);
        System.out.println("role: " + role.getGameRoleName() + " on " + role.getServerName() + ", level "
                + role.getGameRoleLevel() + ", friends " + role.getFriendlist());

        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1001");
        order.setGoodsID("gem_pack");
        order.setCount(1);
        order.setAmount(6.9);
        // The order id and extra are passed empty. The get(0) below throws if pay reported no
        // order.
        PayAdapter.getInstance().pay(activity, "", "", order, role);
        print("pay");
        System.out.println("order report delivery: " + MiCommplatform.getInstance().getReportedOrders().get(0).isDelivery()
                + "; amount in fen " + Utiles.dealMoneyToFen(order.getAmount()) + ", time " + Utiles.dateUtils("1765756800"));

        // The update check reports through the Recorder passed here; the block below is skipped
        // when no version was kept.
        UpdateManager update = new UpdateManager(activity, game);
        update.checkUpdate();
        game.await("update info");
        print("update check");
        VersionInfo version = game.version;
        if (version != null) {
            System.out.println("version: " + version.getVersionCode() + " " + version.getVersionName() + ", must "
                    + version.isMust() + ", " + version.getUpdateTime() + ", " + version.getVersionUrl());
            ApkDownloader downloader = update.getApkDownloader();
            // The file name built here must match the one used below to find the APK in the save
            // directory.
            downloader.startDownload(version.getVersionUrl(), "game-" + version.getVersionName() + ".apk");
            game.await("download finished");
            print("download");
            File apk = new File(downloader.getSaveDir(), "game-" + version.getVersionName() + ".apk");
            System.out.println("apk: " + apk + ", " + apk.length() + " bytes, " + downloader.getDownloadedMb() + " of "
                    + downloader.getTotalMb() + " MB");
        }

        // AppInfo must be set before the monitor runs, since PrefUtil opens its preferences
        // through AppInfo's context.
        AppInfo.init(activity);
        // Gives the analytics provider a monitor config for game-app in which monitor and failed
        // are both 1.
        Robolectric.setupContentProvider(OneTrackProvider.class, OneTrackProvider.AUTHORITY)
                .putMonitorConfig("game-app", "{\"monitor\":1,\"failed\":1}");
        MonitorConfigManager monitor = MonitorConfigManager.getInstance();
        // Both permissions are granted, so only the config decides. ot_quality is EventUtil's
        // quality category, which the monitor never counts.
        monitor.setupMonitorConfig("game-app", new PermissionManager("ot_monitor", "ot_failed"), true);
        System.out.println("monitor: record stats " + monitor.shouldRecordStats("game-app", "level_up")
                + ", record failed " + monitor.shouldRecordEventFailed("game-app", "level_up")
                + ", record quality " + monitor.shouldRecordStats("game-app", "ot_quality"));
        monitor.updateReportOTFailedTicket("game-app", "level_up");
        MonitorDBManager stats = MonitorDBManager.getInstance();
        // Two records share app, day (yesterday), stage and reason, with counts 2 and 1; the
        // report shows how they are stored together.
        stats.addAppStatsRecord("game-app", DateUtil.getDateBefore(1), "upload", "timeout", 2);
        stats.addAppStatsRecord("game-app", DateUtil.getDateBefore(1), "upload", "timeout", 1);
        stats.addEventStatsRecord("game-app", DateUtil.getDateBefore(1), "level_up", 4);
        OTMonitorInfo report = stats.getRequestFailedInfo();
        System.out.println("monitor report: " + report.getDate() + " " + report.getAppId() + " " + report.getAppStats()
                + " " + report.getEventStatus());
        // Deletes that day's report for game-app, so the next print shows what is left.
        stats.deleteOTMonitorInfo(report.getDate(), report.getAppId());
        System.out.println("monitor report after delete: " + stats.getRequestFailedInfo());

        SdkAdapter.getInstance().exit(activity);
        print("exit");
        UserAdapter.getInstance().logout(activity);
        print("logout");
        // Printed after logout to show what getUserInfo gives once the player has logged out.
        System.out.println("user after logout: " + UserAdapter.getInstance().getUserInfo(activity));
    }
}
