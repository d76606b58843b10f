/*
 * Collects a name and ID card number, posts them with the stored user id and token to /card, and
 * closes itself on a 200 reply. The outcome is reported only from the dismiss listener, so closing
 * by the exit button, by back, or after success all take one path, and isSuccess, set before the
 * success dismiss, tells them apart. Which listener is told is fixed in the constructor: the given
 * IBoundListener, or else the Activity cast to IDialogListener.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Real-name verification dialog: submits name and ID card number, and reports the outcome to a
 * listener when it closes.
 */
public class BoundCardDialog extends BaseDialog implements INetListener {

    /**
     * Matched in Success; FastLoginDialog uses the same value, which does not clash since each
     * dialog is its own listener.
     */
    private static final int CARD_CODE = 1;

    private IDialogListener iDialogListener;
    private IBoundListener iBoundListener;
    private Context mContext;
    private ImageButton btn_exit;
    private EditText et_name, et_card;
    private Button btn_card;
    private ConfigUtil cfg;
    private LoginAPI loginAPI;
    /**
     * Set only by a 200 reply; it stays false for the exit button, back and any failed attempt.
     */
    private boolean isSuccess;

    /**
     * Only one listener is kept. If iBoundListener is null, the Activity itself must implement
     * IDialogListener.
     */
    public BoundCardDialog(@NonNull Activity context, IBoundListener iBoundListener) {
        super(context);
        // Exactly one of the two listener fields is non-null after this.
        if (iBoundListener != null) {
            this.iBoundListener = iBoundListener;
        } else {
            // Throws ClassCastException at construction if the Activity does not implement
            // IDialogListener.
            this.iDialogListener = (IDialogListener) context;
        }
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(mContext, "layout", "raldator_bound_card"));
        init();
    }

    private void init() {
        // Registered in onCreate, so it is in place from the first show.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Same rule as BoundPhoneDialog: on success the bound listener gets success(), or
                // else the Activity gets Exit(); without success only the Activity is told.
                if (isSuccess) {
                    if (iBoundListener != null) {
                        iBoundListener.success();
                    } else {
                        iDialogListener.Exit();
                    }
                } else {
                    if (iDialogListener != null) {
                        iDialogListener.Exit();
                    }
                }
            }
        });

        loginAPI = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);
        btn_exit = (ImageButton) findViewById(Util.getIdByName(mContext, "id", "btn_exit"));
        et_name = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_name"));
        et_card = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_card"));
        btn_card = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_card"));

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCard();
            }
        });
    }

    private void getCard() {
        String name = et_name.getText().toString().trim();
        String card = et_card.getText().toString().trim();
        // Only emptiness is checked here; a card number in the wrong form comes back as a non-200
        // message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(card)) {
            ToastView.toastInfo(mContext, "姓名或身份证号不能为空");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // uid and token are read through UserInfo from the ConfigUtil store that JsonLogin writes
        // with setLogin.
        map.put("uid", UserInfo.getUserid(cfg));
        map.put("token", UserInfo.getToken(cfg));
        map.put("name", name);
        map.put("card", card);
        // mContext is always an Activity here, so the loading dialog shows while the request runs.
        loginAPI.post("/card", map, true, this, CARD_CODE, mContext);
    }

    @Override
    public void Success(int code, String data) {
        if (code == CARD_CODE) {
            try {
                JSONObject jso = new JSONObject(data);
                if (jso.optInt("code") == 200) {
                    ToastView.toastInfo(mContext, "认证成功");
                    // Set before dismiss(), because the dismiss listener reads it when it runs.
                    isSuccess = true;
                    dismiss();
                } else {
                    // A rejected attempt keeps the dialog open with the server's message so the
                    // user can correct and resubmit.
                    ToastView.toastInfo(mContext, jso.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unparseable replies also keep the dialog open.
                ToastView.toastInfo(mContext, "认证失败");
            }
        }
    }

    @Override
    public void Error(int code) {
        // The dialog stays open and isSuccess is unchanged, so a later submit can still succeed.
        ToastView.toastInfo(mContext, "网络中断,请检查网络！");
    }
}
