/* STAND-IN for the Xiaomi game-center SDK's pay listener (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
