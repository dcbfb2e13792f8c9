/*
 * One shared holder of the five callback slots that the channel adapters read when they report.
 * Setting a slot replaces the notifier that was there, and setting null clears it, so later
 * results for that job go nowhere. Adapters look up the current notifier each time they report.
 */
package com.zalleza;

import com.zalleza.notifier.ExitNotifier;
import com.zalleza.notifier.InitNotifier;
import com.zalleza.notifier.LoginNotifier;
import com.zalleza.notifier.LogoutNotifier;
import com.zalleza.notifier.PayNotifier;

/**
 * Holds the notifiers that the game registers. The channel adapters report their results to
 * whichever notifier is registered at that moment; an unregistered one is null and skipped.
 */
public class Platform {
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    /**
     * The nested class loads only when getInstance first runs, so the single Platform is created
     * then, once, under the class loader's initialization lock.
     */
    private static class PlatformHolder {
        private static Platform platform = new Platform();
    }

    public static Platform getInstance() {
        return PlatformHolder.platform;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }
}
