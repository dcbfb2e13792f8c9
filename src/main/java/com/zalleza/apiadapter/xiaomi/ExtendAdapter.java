/*
 * One shared holder for two values that other code sets and the game reads. Before any setter
 * runs, they read false and 0. Each setter overwrites the value kept from the previous login.
 */
package com.zalleza.apiadapter.xiaomi;

/**
 * The adult flag and age that the platform server gave the last verified login, for the game to
 * read.
 */
public class ExtendAdapter {
    private boolean adultChannel;
    private int ageChannel;

    /**
     * Created on the first getInstance call, when this holder class is initialized.
     */
    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    public boolean isAdultChannel() {
        return adultChannel;
    }

    public void setAdultChannel(boolean adultChannel) {
        this.adultChannel = adultChannel;
    }

    public int getAgeChannel() {
        return ageChannel;
    }

    public void setAgeChannel(int ageChannel) {
        this.ageChannel = ageChannel;
    }
}
