/*
 * Bridges a generic payment request to the Xiaomi game SDK and relays the outcome back through the
 * platform's pay notifier. pay stores the order id and OrderInfo in instance fields, builds a
 * MiBuyInfo in either billing-point or amount mode, and starts miUniPay. The SDK's result code
 * then selects paySuccessed, payCanceled or payFailed. Those handlers read the stored fields,
 * notify the platform listener and, when a listener is registered, report delivery status back to
 * the SDK through callMiReportOrder. The handlers depend on fields written by pay, so a second pay
 * before the first callback arrives replaces the order they will report.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.zalleza.Platform;
import com.zalleza.apiadapter.IPayAdapter;
import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.OrderInfo;
import com.zalleza.ex.ExCollector;
import com.zalleza.ex.ExNode;
import com.zalleza.ex.ExUtils;
import com.zalleza.utility.AppConfig;

public class PayAdapter implements IPayAdapter {
    private final String TAG = "channel.xiaomi";
    /**
     * Order id and details of the current payment, written by pay and read later by the result
     * handlers and getOrderId; each pay call overwrites them.
     */
    private String orderID;
    private OrderInfo orderInfo;
    @Override
    public void pay(Activity activity, String orderID, String extra, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(TAG,"pay");
        // Without an order there is nothing to bill. Failure is reported with the given orderID;
        // the stored order fields are neither read nor overwritten, and the SDK is not called.
        if(orderInfo == null)
        {
            if(Platform.getInstance().getPayNotifier() != null)
            {
                Platform.getInstance().getPayNotifier().onFailed(orderID, "支付失败,没有订单号", "");
            }
            return;
        }
        this.orderID = orderID;
        this.orderInfo = orderInfo;

        try {
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            // The CP order id sent to the SDK comes from getOrderId, so the caller's orderID is
            // used unless it is null or empty.
            miBuyInfo.setCpOrderId(getOrderId());
            String configSetting = AppConfig.getInstance().getConfigValue("use_billing_point");
            Log.d(TAG, "pay: use_billing_point == "+configSetting);
            // Billing-point mode is chosen only when the config value is exactly the string
            // "true". A missing (null) value or any other text selects amount mode, which sends an
            // empty CP user info and the amount cast to int.
            if("true".equals(configSetting))
            {
                miBuyInfo.setProductCode(orderInfo.getGoodsID());
                miBuyInfo.setCount(orderInfo.getCount());
            }
            else
            {
                miBuyInfo.setCpUserInfo("");
                miBuyInfo.setAmount((int) orderInfo.getAmount());
            }
            Log.d(TAG, "pay gameBalcance = " + gameRoleInfo.getGameBalance());
            Log.d(TAG, "pay vipLevel = " + gameRoleInfo.getVipLevel());
            Log.d(TAG, "pay roleLevel = " + gameRoleInfo.getGameRoleLevel());
            Log.d(TAG, "pay partyName = " + gameRoleInfo.getPartyName());
            Log.d(TAG, "pay roleName = " + gameRoleInfo.getGameRoleName());
            Log.d(TAG, "pay roleId = " + gameRoleInfo.getGameRoleID());
            Log.d(TAG, "pay serverName = " + gameRoleInfo.getServerName());
            // The listener's result code decides which handler runs, and those handlers read the
            // fields stored above rather than the local arguments.
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case -18004: // 支付取消
                            payCanceled();
                            break;
                        case 0: // 支付成功
                            paySuccessed();
                            break;
                        // Both a failed payment and an operation already in progress are reported
                        // to the platform as a payment failure.
                        case -18003: // 支付失败
                        case -18006: // 操作正在执行
                            payFailed(orderInfo.getCpOrderID());
                            break;
                        // Any other code, including ones not listed here, is reported as a failure
                        // with a generic message.
                        default:
                            payFailed("pay failed, unkonw error");
                            break;
                    }
                }
            });
        }catch(Exception ex)
        {
            // If building or starting the payment throws, the error is logged, reported to
            // ExCollector under the PAY node and passed to the notifier with its stack trace. No
            // order report is sent to the SDK on this path.
            Log.e(TAG, "pay Exception");
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.PAY);
            if(Platform.getInstance().getPayNotifier() != null)
            {
                Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(),
                        ex.getMessage(),Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    public PayAdapter(){
    }

    /**
     * The JVM initializes this nested holder class on the first getInstance call, so the shared
     * instance is created lazily, once; the public constructor still allows other instances.
     */
    private static class AdapterHolder{
        private static PayAdapter adapter = new PayAdapter();
    }

    public static PayAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    /**
     * Reports the order to the SDK with the same id that pay sent as the CP order id, and sets
     * delivery to the given outcome.
     */
    private void callMiReportOrder(boolean success) {
        MiReportOrder miReportOrder = new MiReportOrder();
        miReportOrder.setCpOrderId(getOrderId());
        miReportOrder.setDelivery(success);
        // 支付成功调用该函数  参数为true 支付失败传入false
        MiCommplatform.getInstance().miReportOrder(miReportOrder);
    }

    public String getOrderId()
    {
        // TextUtils.isEmpty covers both null and "". For example, orderID "" with CP order id "A1"
        // yields "A1", while orderID "B2" yields "B2". orderInfo must already be set by pay
        // whenever orderID is empty.
        return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
    }

    /**
     * Passes the stored orderID (which may be empty), the CP order id and the extras to the
     * notifier, then confirms delivery to the SDK. With no notifier registered, neither step
     * happens.
     */
    public void paySuccessed(){
        Log.d(TAG, "pay success");
        if(Platform.getInstance().getPayNotifier() != null)
        {
            Platform.getInstance().getPayNotifier().onSuccess(orderID,
                    orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
            callMiReportOrder(true);
        }
    }

    public void payFailed(Throwable throwable){
        Log.e(TAG, "pay failed");
        SdkAdapter.printThrowableInfo(throwable);
        if(Platform.getInstance().getPayNotifier() != null)
        {
            Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(),
                    throwable.getMessage(), "");
            callMiReportOrder(false);
        }
    }

    public void payFailed(String error){
        Log.e(TAG, "pay failed" + ": "+error);
        if(Platform.getInstance().getPayNotifier() != null)
        {
            // A null message is sent as an empty string, so this path never hands null to the
            // notifier.
            error = error == null ? "" : error;
            Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(),
                    error, "");
            callMiReportOrder(false);
        }
    }

    /**
     * Cancellation is reported to the SDK as not delivered, the same as a failure.
     */
    public void payCanceled(){
        Log.d(TAG, "pay canceled");
        if(Platform.getInstance().getPayNotifier() != null)
        {
            Platform.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
            callMiReportOrder(false);
        }
    }

}
