/*
 * Presents a quick-login screen for saved accounts. The last account in the supplied list starts
 * selected, and a drop-down popup lists every account for switching or removal. Login posts the
 * selected uid and token to "/token". The uid and token fields hold the current selection and are
 * written by init and the popup rows, then read by login. When the dialog shows, and again on
 * login, a protocol alert appears if protocol text is stored and not yet agreed to; "other login"
 * reports RefreshUI(1), and back reports RefreshUI(0).
 */
package com.raldator.sdk.app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 快速登录 token */
public class TokenLoginDialog extends BaseDialog {
    private RelativeLayout rl_popup;
    private TextView tv_username;
    private IDialogListener iDialogListener;
    /**
     * The caller's list is held by reference, not copied, so removals made in the popup also
     * change the list the caller passed in.
     */
    private List< Account > accounts;
    private NewLoginActivity mContext;
    private ConfigUtil mCfg;
    private LoginAPI loginAPI;
    private String uid, token;
    private PopupWindow selectPopupWindow;

    public TokenLoginDialog(@NonNull NewLoginActivity context, List< Account > listAccount, IDialogListener listener) {
        this(context, 0, listAccount, listener);
    }

    public TokenLoginDialog(@NonNull NewLoginActivity context, int themeResId, List< Account > listAccount,
                            IDialogListener listener) {
        super(context, themeResId);
        mContext = context;
        accounts = listAccount;
        iDialogListener = listener;
        mCfg = ConfigUtil.ins(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the other callbacks, this one calls the listener without a null check, so a
            // listener is required.
            iDialogListener.RefreshUI(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_token_dialog"),
                                                          null);
        setContentView(view);
        //监听窗口初始化
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowLoginAlert(false);
            }
        });
        // findID must run before init, because init writes to tv_username.
        findID();
        init();
        // Building the popup is posted to rl_popup so it runs after layout, when getWidth returns
        // the measured width used for the popup.
        rl_popup.post(new Runnable() {
            @Override
            public void run() {
                initPopup();
            }
        });
    }

    private void initPopup() {
        View loginpop = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_popup"),
                                                              null);
        // The popup matches the width of rl_popup and is focusable; the transparent background and
        // outside-touch settings let a tap outside close it.
        selectPopupWindow = new PopupWindow(loginpop, rl_popup.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        selectPopupWindow.setOutsideTouchable(true);
        ListView listView = loginpop.findViewById(Util.getIdByName(mContext, "id", "raldator_login_po_lv"));
        PopupWindowAdapter popupWindowAdapter = new PopupWindowAdapter();
        listView.setAdapter(popupWindowAdapter);
    }

    private void findID() {
        findViewById(Util.getIdByName(mContext, "id", "btn_login")).setOnClickListener(loginListener);
        rl_popup = findViewById(Util.getIdByName(mContext, "id", "rl_popup"));
        findViewById(Util.getIdByName(mContext, "id", "iv_open_popup")).setOnClickListener(popupListener);
        tv_username = findViewById(Util.getIdByName(mContext, "id", "tv_username"));
        findViewById(Util.getIdByName(mContext, "id", "rl_other_login")).setOnClickListener(otherListener);
    }

    private void init() {
        loginAPI = new LoginAPI();
        // Requires a non-empty list, otherwise get(-1) throws. Example: with three saved accounts,
        // index 2 is preselected and its token and user id fill the shared fields.
        Account account = accounts.get(accounts.size() - 1);
        String user = account.getAccount();
        token = account.getToken();
        uid = account.getUserid();
        tv_username.setText(user);
    }

    /** 弹出协议提示框 */
    private void isShowLoginAlert(final boolean isLogin) {
        // true 执行登录操作, false 只弹出提示框
        // 判断是否第一次弹出该协议
        if (mCfg.hasShareData(NewLoginActivity.PROTOCOL) && mCfg.getIntShareData(NewLoginActivity.IS_PROTOCOL_FIRST, 0) != 1) {
            // The alert appears while protocol text is stored and IS_PROTOCOL_FIRST is not 1 (it
            // defaults to 0). Agreeing stores 1, so later calls skip the alert and go straight to
            // the isLogin branch.
            LoginAlertDialog alertDialog = new LoginAlertDialog(mContext, new LoginAlertDialog.IAgreeListener() {
                @Override
                public void agree() {
                    mCfg.storeIntShareData(NewLoginActivity.IS_PROTOCOL_FIRST, 1);
                    login();
                }
            }, mCfg.getStringShareData(NewLoginActivity.PROTOCOL));
            alertDialog.show();
        } else {
            // With no alert needed, only a call from the login button (isLogin true) sends the
            // request.
            if (isLogin) login();
        }
    }

    /** 登录方法 */
    private void login() {
        // Sends whichever uid and token are currently selected, using the activity as both the
        // callback and the context, with request code NewLoginActivity.LOGIN.
        Map<String,String> map=new HashMap<>();
        map.put("uid",uid);
        map.put("token",token);
        loginAPI.post("/token",map, true, mContext, NewLoginActivity.LOGIN, mContext);
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isShowLoginAlert(true); //点击登录
        }
    };

    /**
     * selectPopupWindow is assigned only in the posted runnable, so the drop-down works once that
     * has run. It opens 2 pixels below rl_popup.
     */
    private View.OnClickListener popupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*点击选择框*/
            selectPopupWindow.showAsDropDown(rl_popup, 0, 2);
        }
    };

    private View.OnClickListener otherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands control back with code 1 before closing, unlike the back key's code 0.
            if (iDialogListener != null) {
                iDialogListener.RefreshUI(1);
            }
            dismiss();
        }
    };

    /**
     * Reads the shared accounts list live, so count and rows always reflect the current list after
     * a removal.
     */
    private class PopupWindowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they shift when an entry is removed.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows and keeps their child views in a ViewHolder tag, so lookups by
            // name happen only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_option_item"),
                                                                    null);
                holder.tv = convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_tv"));
                holder.iv = convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_ib"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(accounts.get(position).getAccount());
            // Listeners are re-attached on every bind because they capture this row's position.
            // Picking a row updates the selection and label but leaves the popup open.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Account a = accounts.get(position);
                    token = a.getToken();
                    uid = a.getUserid();
                    tv_username.setText(a.getAccount());
                }
            });
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from the shared list, and notifyDataSetChanged rebinds the
                    // rows with updated positions. Removing the selected account selects the last
                    // one left, as init does, or none.
                    Account a = accounts.remove(position);
                    notifyDataSetChanged();
                    // The check compares user ids rather than positions. Example: removing uid "7"
                    // while "7" is selected, from [x, 7, y], leaves [x, y] and selects y.
                    if (TextUtils.equals(a.getUserid(), uid)) {
                        // With the list emptied, a placeholder Account replaces the selection, so
                        // the shared fields no longer point at the removed entry.
                        a = accounts.isEmpty() ? new Account(null, "", null) : accounts.get(accounts.size() - 1);
                        token = a.getToken();
                        uid = a.getUserid();
                        tv_username.setText(a.getAccount());
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's label and remove icon found when the row was inflated.
         */
        private class ViewHolder {
            private TextView tv;
            private ImageView iv;
        }
    }
}
