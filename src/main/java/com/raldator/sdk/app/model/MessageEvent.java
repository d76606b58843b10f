/*
 * Immutable event carrying an Intent and an int type; both fields are public and final.
 */
package com.raldator.sdk.app.model;

import android.content.Intent;

/**
 * EventBus 消息：type 2 为切换账号
 */
public class MessageEvent {
    public final Intent intent;
    public final int type;

    public MessageEvent(Intent intent, int type) {
        this.intent = intent;
        this.type = type;
    }
}
