/*
 * STAND-IN for the Xiaomi game-center SDK's MiCommplatform (a sign-in and billing service that
 * cannot be had here). It keeps only the members that the channel adapter calls, and answers at
 * once, on the caller's thread:
 * - login answers with the code and account that the caller gave it (setLoginResult), and code
 *   -102 (login failed) while none was given;
 * - pay answers unpaid (-18003) unless a test's own call (setPayCode) sets another code;
 * - exit answers as the exit dialog's confirm (10001) unless setExitCode sets another code;
 * - it keeps the last MiBuyInfo and every MiReportOrder that it was sent.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.ArrayList;
import java.util.List;

public class MiCommplatform {
    public static final int LOGIN_FAILED = -102;
    public static final int PAY_FAILED = -18003;
    public static final int EXIT_CONFIRMED = 10001;
    private static final MiCommplatform sInstance = new MiCommplatform();
    private Context context;
    private int loginCode = LOGIN_FAILED;
    private MiAccountInfo loginAccount;
    private int payCode = PAY_FAILED;
    private int exitCode = EXIT_CONFIRMED;
    private MiBuyInfo lastBuyInfo;
    private final List<MiReportOrder> reportedOrders = new ArrayList<>();

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    /** The player accepted the privacy terms; the SDK keeps the application context. */
    public void onUserAgreed(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginAccount);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miReportOrder(MiReportOrder reportOrder) {
        reportedOrders.add(reportOrder);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    /** Sets what the next logins answer: code 0 with the player's account, or an error code. */
    public void setLoginResult(int code, MiAccountInfo account) {
        loginCode = code;
        loginAccount = account;
    }

    /** For a test's own call only: the code that pay answers from now on. */
    public void setPayCode(int code) {
        payCode = code;
    }

    public void setExitCode(int code) {
        exitCode = code;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public List<MiReportOrder> getReportedOrders() {
        return reportedOrders;
    }
}
