/*
 * Robolectric tests of SdkAdapter, UserAdapter, PayAdapter and Utiles against the MiCommplatform
 * singleton, whose pay and exit results each test sets in advance. A Recorder collects what
 * reaches the game, while the SDK's last buy info and reported orders show what the adapter sent.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.zalleza.Recorder;
import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.OrderInfo;
import com.zalleza.utility.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {
    private final MiCommplatform sdk = MiCommplatform.getInstance();
    private Activity activity;
    private Recorder game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = Recorder.register();
        // Defaults for each test: payment fails and exit is confirmed. Reported orders are cleared
        // because the singleton keeps them across tests.
        sdk.setPayCode(MiCommplatform.PAY_FAILED);
        sdk.setExitCode(MiCommplatform.EXIT_CONFIRMED);
        sdk.getReportedOrders().clear();
    }

    /**
     * The goods id, count 3, amount 6.9 and extras server=7 here are the values the pay assertions
     * rely on.
     */
    private static OrderInfo order(String cpOrderId) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrderId);
        order.setGoodsID("gem_pack");
        order.setCount(3);
        order.setAmount(6.9);
        order.setExtrasParams("server=7");
        return order;
    }

    private MiReportOrder lastReport() {
        return sdk.getReportedOrders().get(sdk.getReportedOrders().size() - 1);
    }

    @Test
    public void initSucceedsAndAnExceptionFails() {
        SdkAdapter.getInstance().init(activity);
        // A null activity must end as init failed rather than as an exception reaching the test.
        SdkAdapter.getInstance().init(null);
        assertEquals("[init success, init failed]", game.events.toString());
    }

    @Test
    public void versionQueries() {
        assertEquals("28", SdkAdapter.getInstance().getSdkSubVersion());
        assertEquals("3.4.5", SdkAdapter.getInstance().getChannelSdkVersion());
        assertTrue(SdkAdapter.getInstance().isShowExitDialog());
    }

    @Test
    public void checkRoleInfoFillsEveryEmptyField() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("Aria");
        role.setServerID("");
        // checkRoleInfo with "0" fills null or empty fields: the name that was set survives, the
        // empty server id becomes 0 and the friend list becomes {}.
        Utiles.checkRoleInfo(role, "0");
        UserAdapter.getInstance().setGameRoleInfo(activity, role, true);
        assertEquals("Aria", role.getGameRoleName());
        assertEquals("0", role.getServerID());
        assertEquals("0", role.getGameRoleLevel());
        assertEquals("0", role.getProfessionId());
        assertEquals("0", role.getPartyRoleName());
        assertEquals("{}", role.getFriendlist());
    }

    @Test
    public void unpaidOrderFailsWithItsCpIdAndReportsNoDelivery() {
        // With the failing default, the SDK receives pf-1 as its order id and 6 as the amount for
        // 6.9, while the game's failure is keyed by cp-1; the order is still reported, with
        // delivery false.
        PayAdapter.getInstance().pay(activity, "pf-1", "", order("cp-1"), Utiles.checkRoleInfo(new GameRoleInfo(), "0"));
        assertEquals("[pay failed cp-1 cp-1]", game.events.toString());
        MiBuyInfo buy = sdk.getLastBuyInfo();
        assertEquals("pf-1", buy.getCpOrderId());
        assertEquals(6, buy.getAmount());
        assertEquals("pf-1", lastReport().getCpOrderId());
        assertEquals(false, lastReport().isDelivery());
    }

    @Test
    public void payAnswersReachTheGame() {
        GameRoleInfo role = Utiles.checkRoleInfo(new GameRoleInfo(), "0");
        sdk.setPayCode(0);
        // An empty second argument makes the SDK order fall back to cp-2, and success passes an
        // empty orderId, hence the double space in the expected line.
        PayAdapter.getInstance().pay(activity, "", "", order("cp-2"), role);
        assertEquals("pay success  cp-2 server=7", game.last());
        assertEquals("cp-2", lastReport().getCpOrderId());
        assertTrue(lastReport().isDelivery());
        // Pay code -18004 is expected to end as pay cancel, and -1 as pay failed with the
        // adapter's fixed message.
        sdk.setPayCode(-18004);
        PayAdapter.getInstance().pay(activity, "pf-3", "", order("cp-3"), role);
        assertEquals("pay cancel cp-3", game.last());
        sdk.setPayCode(-1);
        PayAdapter.getInstance().pay(activity, "pf-4", "", order("cp-4"), role);
        assertEquals("pay failed cp-4 pay failed, unkonw error", game.last());
        assertEquals(false, lastReport().isDelivery());
        // A null role still ends in pay failed for cp-5; only the prefix of the line is checked.
        PayAdapter.getInstance().pay(activity, "pf-5", "", order("cp-5"), null);
        assertTrue(game.last().startsWith("pay failed cp-5 "));
        int reports = sdk.getReportedOrders().size();
        // A null order fails under the platform id pf-7 and sends no report, as the unchanged
        // count shows.
        PayAdapter.getInstance().pay(activity, "pf-7", "", null, role);
        assertEquals("pay failed pf-7 支付失败,没有订单号", game.last());
        assertEquals(reports, sdk.getReportedOrders().size());
    }

    @Test
    public void billingPointPaysByProductCodeAndCount() throws Exception {
        // Reflection flips use_billing_point inside the shared AppConfig singleton, and finally
        // sets it back to false so later tests keep the amount path.
        Field field = AppConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(AppConfig.getInstance());
        settings.setProperty("use_billing_point", "true");
        try {
            PayAdapter.getInstance().pay(activity, "pf-6", "", order("cp-6"), new GameRoleInfo());
        } finally {
            settings.setProperty("use_billing_point", "false");
        }
        // In billing-point mode the SDK gets the goods id as product code and count 3, with amount
        // 0.
        assertEquals("gem_pack", sdk.getLastBuyInfo().getProductCode());
        assertEquals(3, sdk.getLastBuyInfo().getCount());
        assertEquals(0, sdk.getLastBuyInfo().getAmount());
    }

    @Test
    public void exitSucceedsOnlyOnConfirm() {
        SdkAdapter.getInstance().exit(activity);
        // Exit code 10002 instead of EXIT_CONFIRMED gives exit failed.
        sdk.setExitCode(10002);
        SdkAdapter.getInstance().exit(activity);
        assertEquals("[exit success, exit failed]", game.events.toString());
    }

    @Test
    public void moneyNumberAndDateHelpers() {
        // dealMoneyToFen(6.9) yields the string 690.00; the integer and long variants give 29 for
        // 0.29 and 1999 for 19.99; dealMoney2 cuts 1.239 to 1.23.
        assertEquals("690.00", Utiles.dealMoneyToFen(6.9));
        assertEquals(29, Utiles.dealMoneyToFenWithInteger(0.29));
        assertEquals(1999L, Utiles.dealMoneyToFenWithLong(19.99));
        assertEquals(6.9f, Utiles.dealMoneyWithFloat(6.9), 0f);
        assertEquals("6.50", Utiles.dealMoney(6.5));
        assertEquals(1.23, Utiles.dealMoney2(1.239), 0);
        // The string parsers return the given default, 7, for text that isn't a number, an empty
        // string or null.
        assertEquals(42L, Utiles.stringToLong("42", 7));
        assertEquals(7L, Utiles.stringToLong("4x", 7));
        assertEquals(7, Utiles.stringToInt("", 7));
        assertEquals(2.5f, Utiles.stringToFloat("2.5", 7), 0f);
        assertEquals(7f, Utiles.stringToFloat(null, 7), 0f);
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to UTC so that 86401 seconds format as one day and one second
        // after the epoch; finally puts the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-02 00:00:01", Utiles.dateUtils("86401"));
            // Input that can't be parsed gives an empty string rather than an exception.
            assertEquals("", Utiles.dateUtils("tomorrow"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void loginFailedDialogShowsTheMessageAndItsButtonExits() {
        // The dialog's positive button must run exit, so exit success is the only event after the
        // main looper is idled.
        Utiles.showLoginFaildeDialog(activity, "verification failed");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("verification failed", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[exit success]", game.events.toString());
    }
}
