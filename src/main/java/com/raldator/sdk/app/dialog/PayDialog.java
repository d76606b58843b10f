package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.raldator.sdk.app.util.Util;

/**
 * Waiting dialog shown while a payment request runs. Back still closes it, touching outside
 * does not.
 */
public class PayDialog extends BaseDialog {

    private Activity mActivity;

    public PayDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(mActivity, "layout", "raldator_pay_dialog"));
    }
}
