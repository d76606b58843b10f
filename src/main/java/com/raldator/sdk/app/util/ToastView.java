/*
 * Shows the text as a short Android toast on the given context.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastView {

    public static void toastInfo(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
