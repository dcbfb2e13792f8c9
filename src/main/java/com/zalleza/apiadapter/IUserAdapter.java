package com.zalleza.apiadapter;

import android.app.Activity;

import com.zalleza.entity.GameRoleInfo;
import com.zalleza.entity.UserInfo;

/**
 * The account contract: login and logout, reading the current user, and reporting the game role,
 * with bEnterGame flagging entry into the game.
 */
public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    UserInfo getUserInfo(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean bEnterGame);
}
