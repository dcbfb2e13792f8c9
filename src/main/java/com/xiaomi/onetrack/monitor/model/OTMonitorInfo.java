/*
 * A report built through Builder. build hands the builder's current values to the private
 * constructor. Fields never set on the builder come out as 0 or null.
 */
package com.xiaomi.onetrack.monitor.model;

import java.util.HashMap;

/**
 * One day's monitor report for one appId: app stats as stage to reason to count, and event
 * counts.
 */
public class OTMonitorInfo {
    private final int date;
    private final String appId;
    /**
     * Outer key is the stage, inner key the reason, value the count, for example upload to timeout
     * to 3.
     */
    private final HashMap<String, HashMap<String, Integer>> appStats;
    /**
     * Event name to its count for the day.
     */
    private final HashMap<String, Integer> eventStatus;

    /**
     * The maps are taken by reference, so later changes to a map given to the builder show in the
     * report.
     */
    private OTMonitorInfo(Builder builder) {
        this.date = builder.date;
        this.appId = builder.appId;
        this.appStats = builder.appStats;
        this.eventStatus = builder.eventStatus;
    }

    public int getDate() {
        return date;
    }

    public String getAppId() {
        return appId;
    }

    public HashMap<String, HashMap<String, Integer>> getAppStats() {
        return appStats;
    }

    public HashMap<String, Integer> getEventStatus() {
        return eventStatus;
    }

    /**
     * Each setter returns the builder so calls chain. build can run again and gives a new report
     * that shares the same maps.
     */
    public static class Builder {
        private int date;
        private String appId;
        private HashMap<String, HashMap<String, Integer>> appStats;
        private HashMap<String, Integer> eventStatus;

        public Builder date(int date) {
            this.date = date;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appStats(HashMap<String, HashMap<String, Integer>> appStats) {
            this.appStats = appStats;
            return this;
        }

        public Builder eventStatus(HashMap<String, Integer> eventStatus) {
            this.eventStatus = eventStatus;
            return this;
        }

        public OTMonitorInfo build() {
            return new OTMonitorInfo(this);
        }
    }
}
