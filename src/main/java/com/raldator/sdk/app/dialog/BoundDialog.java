/*
 * Prompts for an account that still needs binding, then either closes and tells the host Activity
 * or hands over to the dialog that does the binding. auth 1 picks phone binding; every other value
 * picks real-name verification. isBinding keeps the Activity from being told twice, once by this
 * prompt and again by the next dialog.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.util.Util;

/**
 * Tells the user what the account still needs (auth 1: phone binding, 2: real-name
 * verification) and opens the matching dialog. The Activity must implement IDialogListener.
 */
public class BoundDialog extends BaseDialog {

    private Activity mActivity;
    private int auth;
    /**
     * Set only by the bind button, just before dismiss, so the dismiss listener can tell a
     * hand-over from a close.
     */
    private boolean isBinding;

    public BoundDialog(Activity activity, int auth) {
        super(activity);
        mActivity = activity;
        this.auth = auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(mActivity, "layout", "raldator_bound_dialog"));
        TextView tv_bound_info = (TextView) findViewById(Util.getIdByName(mActivity, "id", "tv_bound_info"));
        Button btn_bound = (Button) findViewById(Util.getIdByName(mActivity, "id", "btn_bound"));
        ImageButton btn_exit = (ImageButton) findViewById(Util.getIdByName(mActivity, "id", "btn_exit"));
        // Any value other than 1, not only 2, gets the verification text and later the card
        // dialog.
        if (auth == 1) {
            tv_bound_info.setText("为了您的账号安全，请绑定手机");
            btn_bound.setText("立即绑定");
        } else {
            tv_bound_info.setText("根据国家规定，请完成实名认证");
            btn_bound.setText("立即认证");
        }

        // Closing (button, back or cancel) tells the Activity once. Choosing to bind leaves that
        // to the opened dialog's own dismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isBinding) {
                    ((IDialogListener) mActivity).Exit();
                }
            }
        });
        btn_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBinding = true;
                // Comes after isBinding is set, so this prompt sends no Exit().
                dismiss();
                if (auth == 1) {
                    new BoundPhoneDialog(mActivity, null).show();
                } else {
                    // With a null listener BoundCardDialog reports to the Activity as
                    // IDialogListener, so the Activity hears once, when this second dialog closes.
                    new BoundCardDialog(mActivity, null).show();
                }
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
