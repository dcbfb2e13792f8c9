/*
 * Static helpers for the channel adapter, all logging under one tag. The parsers turn strings into
 * numbers and return a caller-given default instead of throwing. The money helpers either scale an
 * amount by 100 into whole hundredths or format it to two decimals, and a date helper formats
 * epoch seconds. getUid reads the current user through UserAdapter, and checkRoleInfo fills every
 * blank GameRoleInfo field in place before the role is used further. The only shared state is the
 * log tag.
 */
package com.zalleza.apiadapter.xiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.UserInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utiles {

    private static final String TAG = "channel.xiaomi";

    /**
     * The dialog is not cancelable, so back presses and outside taps cannot dismiss it; the only
     * way out is the confirm button, which hands control to SdkAdapter.exitSuccessed.
     */
    public static void showLoginFaildeDialog(Activity mActivity, String msg){
        new AlertDialog.Builder(mActivity).setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkAdapter.getInstance().exitSuccessed();
                    }
                }).show();
    }

    /**
     * Returns the platform uid when it is non-empty, otherwise the adapter's own uid, which may
     * itself be null or empty; the UserInfo from UserAdapter is used without a null check.
     */
    public static String getUid(Activity mActivity){
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(mActivity);
        String platformUid = userInfo.getPlatformUid();
        String uid = userInfo.getUID();
        Log.d(TAG, "getUid: platformUid == "+platformUid);
        Log.d(TAG, "getUid: uid == "+uid);

        String returnUID = "";
        if (TextUtils.isEmpty(platformUid)){
            returnUID = uid;
        }else{
            returnUID = platformUid;
        }
        return returnUID;
    }

    /**
     * Long.valueOf throws on null, blank or non-numeric text and on values outside the long range;
     * every such case is caught and res is returned, e.g. ("42", 0) gives 42 and ("4x", -1) gives
     * -1.
     */
    public static long stringToLong(String strTime,long res){
        long returnCTime = res;
        try {
            long longCTime = Long.valueOf(strTime);
            returnCTime = longCTime;
        } catch (Exception e) {
            Log.d(TAG, "stringToLong: "+e.toString());
        }
        return returnCTime;
    }

    /**
     * Same fallback rule for int, so "2147483648" exceeds the int range and the default comes
     * back.
     */
    public static int stringToInt(String strTime,int res){
        int returnCTime = res;
        try {
            int longCTime = Integer.valueOf(strTime);
            returnCTime = longCTime;
        } catch (Exception e) {
            Log.d(TAG, "stringToInt: "+e.toString());
        }
        return returnCTime;
    }

    /**
     * The int default is widened to float and returned when parsing fails; Float.valueOf also
     * accepts forms such as "1.5", "1e3" and "NaN".
     */
    public static float stringToFloat(String strTime,int res){
        float returnCTime = res;
        try {
            float longCTime = Float.valueOf(strTime);
            returnCTime = longCTime;
        } catch (Exception e) {
            Log.d(TAG, "stringToFloat: "+e.toString());
        }
        return returnCTime;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 stays exactly 0.1 and scales to 10.0
     * with no binary tail; the pattern then prints two decimals with half-even rounding, so 12.5
     * gives "1250.00".
     */
    public static String dealMoneyToFen(double money){
            BigDecimal mulMoney = BigDecimal.valueOf(money).multiply(new BigDecimal(100));
            DecimalFormat df = new DecimalFormat("0.00");
            String dealMoney = df.format(mulMoney);
            Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
            Log.d(TAG, "pay: money == "+dealMoney);
            return dealMoney;
    }

    /**
     * intValue drops any fraction left after scaling, so 19.999 becomes 1999.9 and returns 1999;
     * it keeps only the low 32 bits when the scaled amount exceeds the int range.
     */
    public static int dealMoneyToFenWithInteger(double money){
            int mulMoney = BigDecimal.valueOf(money).multiply(new BigDecimal(100)).intValue();
            Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
            Log.d(TAG, "pay: money == "+mulMoney);
            return mulMoney;
    }

    /**
     * Same scaling as the int variant but with long range; the fraction is still discarded, so
     * 0.015 becomes 1.5 and returns 1.
     */
    public static long dealMoneyToFenWithLong(double money){
        long mulMoney = BigDecimal.valueOf(money).multiply(new BigDecimal(100)).longValue();

        Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
        Log.d(TAG, "pay: money == "+mulMoney);
        return mulMoney;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, which floatValue then rounds to the
     * nearest float; unlike the other helpers, the amount is not multiplied by 100.
     */
    public static float dealMoneyWithFloat(double money){
        float mulMoney = new BigDecimal(money).floatValue();

        Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
        Log.d(TAG, "pay: money == "+mulMoney);
        return mulMoney;
    }

    /**
     * Formats the amount unscaled with two decimals; half-even rounding means 3.456 gives "3.46"
     * and 2.345 gives "2.34".
     */
    public static String dealMoney(double money){
            BigDecimal mulMoney = BigDecimal.valueOf(money);
            DecimalFormat df = new DecimalFormat("0.00");
            String dealMoney = df.format(mulMoney);
            Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
            Log.d(TAG, "pay: money == "+dealMoney);
            return dealMoney;
    }

    /**
     * RoundingMode.DOWN truncates toward zero instead of rounding, so 3.456 gives 3.45 and -1.239
     * gives -1.23.
     */
    public static double dealMoney2(double money){
            double mulMoney = BigDecimal.valueOf(money).setScale(2, RoundingMode.DOWN).doubleValue();
            Log.d(TAG, "pay: orderInfo.getAmount() == "+money);
            Log.d(TAG, "pay: money == "+mulMoney);
            return mulMoney;
    }

    /**
     * cTime is read as seconds since the epoch, hence the multiplication by 1000 into
     * milliseconds; null or non-numeric input returns an empty string.
     */
    public static String dateUtils(String cTime)
    {
        String re_StrTime = "";
        long longTime = 0;

        try {
            longTime = Long.parseLong(cTime);
            // 这个就是把时间戳经过处理得到期望格式的时间
            Date date = new Date(longTime * 1000L);
            // The pattern uses a 24-hour clock and the device's default time zone, so with a UTC
            // default, 3600 gives "1970-01-01 01:00:00".
            re_StrTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(date);
            Log.d(TAG, "dateUtils: time == "+re_StrTime);
        } catch (Exception e) {
            re_StrTime = "";
            Log.e(TAG, "dateUtils: "+e.toString());
        }
        return re_StrTime;

    }

    /**
     * Mutates the given object, which must be non-null, and returns that same instance. Each null
     * or empty field is logged and replaced with defaultValue, and non-empty values are left
     * alone, so a second call changes nothing more.
     */
    public static GameRoleInfo checkRoleInfo(GameRoleInfo gameRoleInfo,String defaultValue){
        Log.d(TAG, "checkRoleInfo: ");
        if (TextUtils.isEmpty(gameRoleInfo.getServerID())){
            Log.e(TAG, "checkRoleInfo: getServerID is "+gameRoleInfo.getServerID());
            gameRoleInfo.setServerID(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getServerName())){
            Log.e(TAG, "checkRoleInfo: getServerName is "+gameRoleInfo.getServerName());
            gameRoleInfo.setServerName(defaultValue);

        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleName())){
            Log.e(TAG, "checkRoleInfo: getGameRoleName is "+gameRoleInfo.getGameRoleName());
            gameRoleInfo.setGameRoleName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleID())){
            Log.e(TAG, "checkRoleInfo: getGameRoleID is "+gameRoleInfo.getGameRoleID());
            gameRoleInfo.setGameRoleID(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameBalance())){
            Log.e(TAG, "checkRoleInfo: getGameBalance is "+gameRoleInfo.getGameBalance());
            gameRoleInfo.setGameBalance(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getVipLevel())){
            Log.e(TAG, "checkRoleInfo: getVipLevel is "+gameRoleInfo.getVipLevel());
            gameRoleInfo.setVipLevel(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleLevel())){
            Log.e(TAG, "checkRoleInfo: getGameRoleLevel is "+gameRoleInfo.getGameRoleLevel());
            gameRoleInfo.setGameRoleLevel(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyName())){
            Log.e(TAG, "checkRoleInfo: getPartyName is "+gameRoleInfo.getPartyName());
            gameRoleInfo.setPartyName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getRoleCreateTime())){
            Log.e(TAG, "checkRoleInfo: getRoleCreateTime is "+gameRoleInfo.getRoleCreateTime());
            gameRoleInfo.setRoleCreateTime(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyId())){
            Log.e(TAG, "checkRoleInfo: getPartyId is "+gameRoleInfo.getPartyId());
            gameRoleInfo.setPartyId(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleGender())){
            Log.e(TAG, "checkRoleInfo: getGameRoleGender is "+gameRoleInfo.getGameRoleGender());
            gameRoleInfo.setGameRoleGender(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRolePower())){
            Log.e(TAG, "checkRoleInfo: getGameRolePower is "+gameRoleInfo.getGameRolePower());
            gameRoleInfo.setGameRolePower(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyRoleId())){
            Log.e(TAG, "checkRoleInfo: getPartyRoleId is "+gameRoleInfo.getPartyRoleId());
            gameRoleInfo.setPartyRoleId(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyRoleName())){
            Log.e(TAG, "checkRoleInfo: RoleCreateTime is "+gameRoleInfo.getPartyRoleName());
            gameRoleInfo.setPartyRoleName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getProfession())){
            Log.e(TAG, "checkRoleInfo: getProfession is "+gameRoleInfo.getProfession());
            gameRoleInfo.setProfession(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getProfessionId())){
            Log.e(TAG, "checkRoleInfo: getProfessionId is "+gameRoleInfo.getProfessionId());
            gameRoleInfo.setProfessionId(defaultValue);
        }
        // The friend list is the one field whose fallback ignores defaultValue; it is always set
        // to "{}".
        if (TextUtils.isEmpty(gameRoleInfo.getFriendlist())){
            Log.e(TAG, "checkRoleInfo: getFriendlist is "+gameRoleInfo.getFriendlist());
            gameRoleInfo.setFriendlist("{}");
        }

        return gameRoleInfo;
    }

}
