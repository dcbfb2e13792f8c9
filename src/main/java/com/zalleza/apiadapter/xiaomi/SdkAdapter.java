/*
 * Handles channel SDK startup and shutdown for the Xiaomi game center and forwards the results to
 * the platform's init and exit notifiers. init records user agreement with the SDK and reports
 * success right away if that call returns. exit opens the SDK's exit flow and treats only its
 * confirm code as success. Each init and exit helper checks for a registered notifier before
 * calling it, and printThrowableInfo is a static stack-trace logger that PayAdapter also calls.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.zalleza.Platform;
import com.zalleza.apiadapter.ISdkAdapter;
import com.zalleza.ex.ExCollector;
import com.zalleza.ex.ExNode;
import com.zalleza.ex.ExUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter{

    private static final String TAG = "channel.xiaomi";
    @Override
    public String getSdkSubVersion() {
        // The sub-version is kept as an int and returned as its decimal text, here "28".
        int nSubVer = 28;
        return Integer.toString(nSubVer);
    }

    /**
     * @brief 取渠道SDK版本
     * @return 返回渠道SDK版本
     */
    @Override
    public String getChannelSdkVersion(){

        return "3.4.5";
    }

    @Override
    public boolean isShowExitDialog() {
        return true;
    }

    /**
     * 初始化SDK
     * @param activity
     */
    @Override
    public void init(Activity activity) {
        try {
            Log.d(TAG, "init and call UserAgreed1");
            // Success is reported only after onUserAgreed returns normally. If it throws, the
            // catch path reports the exception and calls initFailed instead.
            MiCommplatform.getInstance().onUserAgreed(activity);
            initSuccessed();

        }catch(Exception ex)
        {
            Log.e(TAG, "init Exception");
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.INIT);
            initFailed(ex);
        }
    }

    @Override
    public void checkUpdate(Activity activity) {
    }

    /**
     * 退出游戏
     * @param activity
     */
    @Override
    public void exit(final Activity activity) {
        Log.d(TAG, "exit");
        try {
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                @Override
                public void onExit(final int code) {
                    Log.d(TAG, "onExit: "+code);
                    // Only code 10001 counts as a confirmed exit; every other code goes to
                    // exitFailed with an empty message.
                    if (code == 10001) { // 确认退出
                        exitSuccessed();
                    }else{
                        exitFailed("");
                    }
                }
            });
        }catch(Exception ex)
        {
            // Exceptions from starting the exit flow are logged and reported under the EXIT node,
            // but the exit notifier is not called on this path.
            Log.e(TAG, "exit Exception");
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.EXIT);
        }

    }

    public SdkAdapter(){

    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which builds the shared
     * instance lazily, once.
     */
    private static class AdapterHolder{
        private static SdkAdapter adapter = new SdkAdapter();
    }

    public static SdkAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    public void initSuccessed(){
        Log.d(TAG,"init successed");
        if(Platform.getInstance().getInitNotifier() != null)
        {
            Platform.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void initFailed(Throwable throwable){
        Log.e(TAG, "init failed");
        printThrowableInfo(throwable);
        if(Platform.getInstance().getInitNotifier() != null)
        {
            // The exception message is forwarded as is and is null when the throwable carries
            // none.
            Platform.getInstance().getInitNotifier().onFailed(throwable.getMessage(),"");
        }
    }

    public void initFailed(String error){
        Log.e(TAG, "init failed:" + error);
        if(Platform.getInstance().getInitNotifier() != null)
        {
            // A null error becomes an empty string before it reaches the notifier.
            error = error == null ? "" : error;
            Platform.getInstance().getInitNotifier().onFailed(error, "");
        }
    }

    public void exitSuccessed(){
        Log.d(TAG, "exit successed");
        if(Platform.getInstance().getExitNotifier() != null)
        {
            Platform.getInstance().getExitNotifier().onSuccess();
        }

    }

    public void exitFailed(Throwable throwable){
        Log.e(TAG, "exit failed");
        printThrowableInfo(throwable);
        if(Platform.getInstance().getExitNotifier() != null)
        {
            Platform.getInstance().getExitNotifier().onFailed(throwable.getMessage(),"");
        }
    }

    public void exitFailed(String error){
        Log.e(TAG, "exit failed :" + error);
        if(Platform.getInstance().getExitNotifier() != null)
        {
            error = error == null ? "" : error;
            Platform.getInstance().getExitNotifier().onFailed(error, "");
        }
    }

    /**
     * Writes the full stack trace, including any causes, into a string and logs it between begin
     * and end markers; the throwable must not be null.
     */
    public static void printThrowableInfo(Throwable throwable)
    {
        Log.e(TAG, "====printThrowableInfo begin====");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        String errorStr = writer.toString();
        Log.e(TAG, errorStr);
        Log.e(TAG, "====printThrowableInfo end====");
    }
}
