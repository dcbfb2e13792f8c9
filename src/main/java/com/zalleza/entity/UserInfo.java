/*
 * Holds one user's identity and tokens as strings. Connect fills every settable field from the
 * server's data using optString, so a verified user has empty strings, not null, for missing keys.
 * A user built from the SDK account can leave fields null. token is the one sent to /login, while
 * channelToken comes only from the server's answer.
 */
package com.zalleza.entity;

/**
 * A channel user. Built from the SDK account at login, and again from the platform server's
 * answer once the account is verified. realName "1" marks an adult; age is a string.
 */
public class UserInfo {
    private String uid;
    private String platformUid;
    private String userName;
    private String token;
    private String channelToken;
    private String realName;
    /**
     * Kept as text, for example "18"; parse it before any comparison.
     */
    private String age;
    private String extra;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
