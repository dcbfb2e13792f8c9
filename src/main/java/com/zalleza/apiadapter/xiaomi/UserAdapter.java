/*
 * Runs the Xiaomi SDK login, verifies the resulting account through the platform's server
 * connection, and reports the result to the platform login notifier. On SDK success, the account's
 * uid, nickname and session id go into a new UserInfo held in a static field, which is then passed
 * to Connect for verification. The verification callback writes age and real-name data onto that
 * stored UserInfo, pushes adult and age flags to ExtendAdapter, and hands the server's verified
 * user to the notifier. Other SDK codes map to failure or cancel, and logout only clears the
 * stored user and notifies.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zalleza.Platform;
import com.zalleza.apiadapter.IUserAdapter;
import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.UserInfo;
import com.zalleza.ex.ExCollector;
import com.zalleza.ex.ExNode;
import com.zalleza.ex.ExUtils;
import com.zalleza.net.Connect;
import com.zalleza.notifier.LoginNotifier;

public class UserAdapter implements IUserAdapter{
    private final String tag = "channel.xiaomi";
    /**
     * Holds the last account returned by a successful SDK login; it is set before verification
     * starts.
     */
    MiAccountInfo miAccountInfo;
    /**
     * Static, so every instance shares one current user. getUserInfo returns it: null before the
     * first successful SDK login and after logout, and already set while server verification is
     * pending or if verification fails.
     */
    private static UserInfo userInfo;

    /**
     * Does nothing when a silent login is requested.
     */
    public void silenceLogin(Activity activity) {
    }

    @Override
    public void login(final Activity activity) {
        Log.d(tag, "login");
        try {
            MiCommplatform.getInstance().miLogin(activity,
                    new OnLoginProcessListener() {
                        @Override
                        public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                            Log.d("login finishLoginProcess code = ", String.valueOf(code));
                            // Maps the SDK result code: 0 continues to server verification, -102
                            // and -18006 report failure with fixed messages, -12 reports cancel,
                            // and any other code reports an unknown failure.
                            switch (code) {
                                case 0: // 登录成功
                                    Log.d(tag, "login success");
                                    miAccountInfo = accountInfo;
                                    userInfo = new UserInfo();
                                    // The numeric uid is stored as its decimal string.
                                    userInfo.setUID(String.valueOf(miAccountInfo.getUid()));
                                    userInfo.setUserName(miAccountInfo.getNikename());
                                    userInfo.setToken(miAccountInfo.getSessionId());
                                    // The login notifier is not called here; success or failure is
                                    // reported later from the verification callbacks.
                                    getVerifiedInfo(activity,userInfo);

                                    break;

                                case -102: // 登录失败
                                    Log.d(tag,"login failed");
                                    if(Platform.getInstance().getLoginNotifier() != null)
                                    {
                                        Platform.getInstance().getLoginNotifier().onFailed("登录失败:MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL",
                                                "");
                                    }
                                    break;
                                case -18006: // 重复登录
                                    Log.d(tag,"login error, failed");
                                    if(Platform.getInstance().getLoginNotifier() != null)
                                    {
                                        Platform.getInstance().getLoginNotifier().onFailed("登录失败:MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED",
                                                "未知");
                                    }
                                    break;

                                case -12: // 取消登录
                                    Log.d(tag,"login cancel");
                                    if(Platform.getInstance().getLoginNotifier() != null)
                                    {
                                        Platform.getInstance().getLoginNotifier().onCancel();
                                    }
                                    break;
                                default:
                                    Log.d(tag,"login failed, unknow error");
                                    if(Platform.getInstance().getLoginNotifier() != null)
                                    {
                                        Platform.getInstance().getLoginNotifier().onFailed("登录失败:未知",
                                                "未知");
                                    }
                                    break;
                            }
                        }
                    }
            );
        }catch(Exception ex){
            Log.e(tag, "login Exception");
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.LOGIN);
            if(Platform.getInstance().getLoginNotifier() != null)
            {
                Platform.getInstance().getLoginNotifier().onFailed(ex.getMessage(),
                        Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.d(tag, "logout");
        try {
            // Only the locally stored user is cleared; no SDK call is made before the logout
            // notifier fires.
            userInfo = null;
            if (Platform.getInstance().getLogoutNotifier() != null) {
                Platform.getInstance().getLogoutNotifier().onSuccess();
            }
        }catch(Exception ex)
        {
            Log.e(tag, "logout Exception");
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.LOGOUT);
        }

    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return userInfo;
    }

    public UserAdapter(){
    }

    /**
     * The holder class is initialized on the first getInstance call, so the shared instance is
     * created lazily, once.
     */
    private static class AdapterHolder{
        private static UserAdapter adapter = new UserAdapter();
    }

    public static UserAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    /**
     * 向连接通信获取认证信息
     * @param activity
     */
    private void getVerifiedInfo(final Activity activity,
                                 final UserInfo userInfo)
    {
        Connect.getInstance().login(activity, userInfo, new LoginNotifier(){
            @Override
            public void onSuccess(final UserInfo verifiedUser) {
                Log.d(tag, "verifiedUser.getUID()======="+verifiedUser.getUID());
                Log.d(tag, "verifiedUser.getUserName()======="+verifiedUser.getUserName());
                // The two token lines log only "empty" or "***", not the token values.
                Log.d(tag, "verifiedUser.getToken()======="+(TextUtils.isEmpty(verifiedUser.getToken()) ? "empty" : "***"));
                Log.d(tag, "verifiedUser.getChannelToken()======="+(TextUtils.isEmpty(verifiedUser.getChannelToken()) ? "empty" : "***"));
                Log.d(tag, "verifiedUser.getRealName()======="+verifiedUser.getRealName());
                Log.d(tag, "verifiedUser.getAge()======="+verifiedUser.getAge());
                Log.d(tag, "verifiedUser.getExtra()======="+verifiedUser.getExtra());

                // Adult status is true only when the real-name field is exactly "1"; null, empty
                // or any other text gives false.
                boolean isAdult = TextUtils.isEmpty(verifiedUser.getRealName()) ? false :
                        verifiedUser.getRealName().equals("1");
                // Age becomes 18 only for the exact string "18". Any other value, such as "20", or
                // an empty one gives 0, so the stored age below is always "0" or "18".
                int age = TextUtils.isEmpty(verifiedUser.getAge()) ? 0 :
                        verifiedUser.getAge().equals("18") ? 18 : 0;

                // These writes go to the UserInfo built from the SDK account, but the notifier
                // below receives verifiedUser.
                userInfo.setAge(age < 18 ? "0" : "18");
                userInfo.setRealName(verifiedUser.getRealName());
                // The adult flag and numeric age are passed to ExtendAdapter's shared instance
                // before the notifier is told of success.
                ExtendAdapter.getInstance().setAdultChannel(isAdult);
                ExtendAdapter.getInstance().setAgeChannel(age);

                if (Platform.getInstance().getLoginNotifier() != null) {
                    Platform.getInstance().getLoginNotifier().onSuccess(verifiedUser);
                }
            }

            // Server failures and cancellations are passed to the platform notifier unchanged,
            // with the same error and state code.
            @Override
            public void onFailed(String error, String stateCode) {
                if(Platform.getInstance().getLoginNotifier() != null)
                {
                    Platform.getInstance().getLoginNotifier().onFailed(error,stateCode);
                }
            }

            @Override
            public void onCancel() {
                if(Platform.getInstance().getLoginNotifier() != null){
                    Platform.getInstance().getLoginNotifier().onCancel();
                }
            }
        });
    }

    /**
     * Logs the call and makes no SDK request.
     */
    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean bEnterGame) {
        Log.d(tag, "setGameRoleInfo");
    }

}
