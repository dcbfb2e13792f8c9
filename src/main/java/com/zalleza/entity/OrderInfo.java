/*
 * Carries one purchase from the game to the pay adapter. GameExample passes amount 6.9 to
 * dealMoneyToFen. An unset count reads 0 and an unset amount 0.0.
 */
package com.zalleza.entity;

/**
 * One purchase as the game describes it: the goods and their count, the amount to pay, the game's
 * own (CP) order id and extra parameters passed back on success.
 */
public class OrderInfo {
    private String goodsID;
    private int count;
    /**
     * A double, so a value such as 6.9 is not exact in binary, which matters when it is turned
     * into whole fen.
     */
    private double amount;
    private String cpOrderID;
    private String extrasParams;

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
