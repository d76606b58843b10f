/*
 * Gives every SDK dialog a theme looked up by the name MyDialog at run time, unless a caller
 * passes its own theme id.
 */
package com.raldator.sdk.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.raldator.sdk.app.util.Util;

/**
 * SDK 对话框的基类，默认使用 MyDialog 样式
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, Util.getIdByName(context, "style", "MyDialog"));
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
