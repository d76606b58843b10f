// Stand-in for the alipay billing task: answers unpaid (6001, cancelled) unless a test sets a status.
package com.alipay.sdk.app;

import android.app.Activity;

public final class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Sets the status later pay calls answer; "6001" restores the default. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        String memo;
        if ("9000".equals(status)) {
            memo = "支付成功";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
