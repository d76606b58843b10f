package com.belsanex.cn.ganga.bajishouyou.stub;

import android.util.Log;

import com.raldator.sdk.app.Iinterface.IPayListener;

/**
 * Forwards the RaldaTor pay result to the callback of the PayInfo the owner holds at that moment.
 * With a null callback, only the log line is written.
 */
final class PayListener implements IPayListener {

    private ChargerImpl owner;

    PayListener(ChargerImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void success() {
        if (owner.payInfo.payCallback != null) {
            owner.payInfo.payCallback.onSuccess("pay success");
        }
        Log.e("sfwarning", "pay success");
    }

    @Override
    public final void error() {
        if (owner.payInfo.payCallback != null) {
            owner.payInfo.payCallback.onFailed("pay failed");
        }
        Log.e("sfwarning", "pay failed");
    }
}
