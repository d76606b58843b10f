/*
 * Runs an Alipay PayTask on a new worker thread for each doPay call, parses the raw reply with
 * PayResult and posts the status to the main looper. There notifyResult turns the status into one
 * AlipayResultCallBack call. The activity, order string and callback are fixed at construction, so
 * calling doPay again submits the same order again.
 */
package com.raldator.sdk.app.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.raldator.sdk.app.util.PayResult;

/**
 * 支付宝支付: runs PayTask off the main thread and reports the result status on the main thread.
 */
public class Alipay {

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        /**
         * @param error_code 1 unparseable result, 2 payment failed, 3 network error
         */
        void onError(int error_code);

        void onCancel();
    }

    private Activity mActivity;
    private String mOrderInfo;
    private AlipayResultCallBack mCallBack;

    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callBack) {
        mActivity = activity;
        mOrderInfo = orderInfo;
        mCallBack = callBack;
    }

    public void doPay() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = null;
                try {
                    // pay blocks until the Alipay flow ends, which is why it runs off the main
                    // thread.
                    String result = new PayTask(mActivity).pay(mOrderInfo, true);
                    status = new PayResult(result).getResultStatus();
                } catch (Exception e) {
                    // Any exception leaves status null, which notifyResult maps to onError(1).
                    e.printStackTrace();
                }
                final String resultStatus = status;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(resultStatus);
                    }
                });
            }
        }).start();
    }

    private void notifyResult(String status) {
        // With no callback the result is dropped without notice.
        if (mCallBack == null) {
            return;
        }
        // Codes checked: 9000 gives onSuccess, 8000 onDealing, 6001 onCancel, 6002 onError(3) and
        // 4000 onError(2); anything else, null included, gives onError(1).
        if ("9000".equals(status)) {
            mCallBack.onSuccess();
        } else if ("8000".equals(status)) {
            mCallBack.onDealing();
        } else if ("6001".equals(status)) {
            mCallBack.onCancel();
        } else if ("6002".equals(status)) {
            mCallBack.onError(3);
        } else if ("4000".equals(status)) {
            mCallBack.onError(2);
        } else {
            mCallBack.onError(1);
        }
    }
}
