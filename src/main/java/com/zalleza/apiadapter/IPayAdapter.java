/*
 * The payment contract a channel adapter implements: pay with an order id, extra text, the order
 * and the role; charge with only the order and role; and getPayParams.
 */
package com.zalleza.apiadapter;

import android.app.Activity;

import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.OrderInfo;

public interface IPayAdapter {
    void pay(Activity activity, String orderID, String extra, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();
}
