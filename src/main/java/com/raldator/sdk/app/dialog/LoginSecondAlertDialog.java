/*
 * Confirmation shown when the user declines the consent dialog. Cancel closes only this dialog,
 * leaving the consent dialog open. Confirm closes both without calling the agree listener.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.raldator.sdk.app.util.Util;

public class LoginSecondAlertDialog extends AlertDialog {

    private Context mContext;
    private LoginAlertDialog mLoginAlertDialog;

    protected LoginSecondAlertDialog(Context context, LoginAlertDialog loginAlertDialog) {
        super(context, Util.getIdByName(context , "style" , "MyDialog"));
        mContext = context;
        mLoginAlertDialog = loginAlertDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_second_alert"), null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Height wraps the content, and width is half the screen width; the params are applied to
        // the window before the view is set.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.5);
        getWindow().setAttributes(lp);
        setContentView(view);
        init();
    }

    private void init() {
        findViewById(Util.getIdByName("btn_cancle" , "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(Util.getIdByName("btn_sure" , "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The parent is closed only if it is still showing, so it is not dismissed twice.
                if(mLoginAlertDialog != null && mLoginAlertDialog.isShowing())
                    mLoginAlertDialog.dismiss();
            }
        });

    }

}
