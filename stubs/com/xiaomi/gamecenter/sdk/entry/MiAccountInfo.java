/* STAND-IN for the Xiaomi game-center SDK's account of a signed-in player (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final long uid;
    private final String nikename;
    private final String sessionId;

    public MiAccountInfo(long uid, String nikename, String sessionId) {
        this.uid = uid;
        this.nikename = nikename;
        this.sessionId = sessionId;
    }

    public long getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }

    public String getSessionId() {
        return sessionId;
    }
}
