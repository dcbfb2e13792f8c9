/*
 * Carries the server's update answer to the update flow; GameExample downloads from versionUrl and
 * names the file after versionName.
 */
package com.zalleza.entity;

/**
 * The newest version of the game as the platform server gives it. must is true when the update
 * may not be skipped.
 */
public class VersionInfo {
    /**
     * An unset code reads 0 and an unset must reads false.
     */
    private int versionCode;
    private String versionUrl;
    private boolean must;
    /**
     * Text exactly as the server sent it; it is not parsed here.
     */
    private String updateTime;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
