/*
 * Immutable gift pack with an id, a name and info text, all strings set once by the constructor;
 * Package3 extends it with stock and price.
 */
package com.raldator.sdk.app.model;

/**
 * 礼包
 */
public class Package {
    private String id;
    private String name;
    private String info;

    public Package(String id, String name, String info) {
        this.id = id;
        this.name = name;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
