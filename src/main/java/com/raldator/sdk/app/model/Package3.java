/*
 * Adds a remaining count and a price to a Package, both kept as strings exactly as given, so
 * callers parse them if they need numbers.
 */
package com.raldator.sdk.app.model;

/**
 * 兑换礼包：礼包加上剩余数量和价格
 */
public class Package3 extends Package {
    private String surplus;
    private String money;

    public Package3(String id, String name, String info, String surplus, String money) {
        super(id, name, info);
        this.surplus = surplus;
        this.money = money;
    }

    public String getSurplus() {
        return surplus;
    }

    public String getMoney() {
        return money;
    }
}
