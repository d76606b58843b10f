/*
 * Drives an SDK login screen that first makes sure server configuration is loaded, then tries an
 * automatic login before offering manual choices. On creation it either fetches configuration from
 * "/api" or, when HttpImpl.API_URL is already set, calls RaldaTorSDK.exitLogin and goes straight
 * to loadData. loadData tries a saved token, then a picker of saved accounts, and otherwise
 * reveals the button layout for fast, mobile, account or external-app authorization login. Every
 * network reply returns through Success and is routed by the request code passed to api.post, so
 * API_CODE, LOGIN and AUTH_LOGIN must stay distinct. A successful login saves the account, then
 * either shows BoundDialog, whose Exit callback completes the flow, or reports to
 * RaldaTorSDK.iLoginListener and finishes.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.FastLoginDialog;
import com.raldator.sdk.app.dialog.LoginAlertDialog;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends Activity implements INetListener,IDialogListener {

    /**
     * Request code shared by the "/token" and "/authorize" requests, so both replies take the same
     * success path in Success.
     */
    public static final int LOGIN = -100;
    /**
     * Request code for the configuration fetch; its reply, success or not, ends by calling
     * loadData.
     */
    private static final int API_CODE = -101;
    /**
     * Request code for "/auth"; its reply carries the value handed to the other app by startBox.
     */
    public static final int AUTH_LOGIN = -102;

    /**
     * Preference key for the protocol text the server may send; its presence decides whether the
     * agreement dialog gates the login buttons.
     */
    public  static final  String  PROTOCOL = "protocol";
    /**
     * Preference key set to 1 once the user has agreed, so the agreement dialog is shown at most
     * until the first agreement.
     */
    public  static final  String  IS_PROTOCOL_FIRST = "isProtocolFirst";


    /**
     * Container for the login buttons; it becomes visible only when loadData finds no usable saved
     * token or account, and is hidden again after a login succeeds.
     */
    private FrameLayout raldator_login_fl;

    /**
     * Set by authLogin and read by startBox when the "/auth" reply arrives, so authLogin must run
     * before that reply is handled.
     */
    private PackageInfo packageInfo;
    private  Context mContext;

    /**
     * Kept so that a successful LOGIN reply can dismiss the saved-account picker.
     */
    private  TokenLoginDialog tokenLoginDialog;

    private  ConfigUtil cfg;

    private  LoginAPI api = null;


    /**
     * Set on each LOGIN reply and read later by Exit.
     */
    private  LoginInfo  loginInfo;

    /**
     * Created on the first fast-login tap and reused on later taps.
     */
    private FastLoginDialog fastLoginDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for resource lookups, toasts and intents; dialogs
        // receive the activity itself.
        mContext = getApplicationContext();
         // Layouts and ids are resolved by name at runtime through Util.getIdByName rather than
         // through generated resource constants.
         setContentView(Util.getIdByName(mContext, "layout", "raldator_login"));
        init();
        initListener();
        // api and cfg must exist before the branch below, since both paths and every click handler
        // use them.
        api = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);

        // A null API_URL means configuration has not been fetched yet; Success stores the URL and
        // then calls loadData itself.
        if(HttpImpl.API_URL==null){
            api.post("/api",null,true,this,API_CODE,this);
        }else {
                RaldaTorSDK.exitLogin(this);
                loadData();
        }
    }

    private void init(){
        raldator_login_fl = (FrameLayout) this.findViewById(Util.getIdByName(mContext, "id", "raldator_login_fl"));
    }
    private  void initListener(){
        // Each of the four buttons runs the same gate: with a protocol stored and the agreed flag
        // not 1, the action waits for agree(); otherwise it runs at once. Example: the first tap
        // with a protocol stored reads flag 0 and shows the dialog, agree() stores 1, and the next
        // tap runs directly.
        this.findViewById(Util.getIdByName(mContext,"id","tv_other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cfg.hasShareData(PROTOCOL)){
                    if(cfg.getIntShareData(IS_PROTOCOL_FIRST,0) != 1){

                        new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                            @Override
                            public void agree() {
                                // The flag is stored before the action runs, so later taps skip
                                // the dialog even if this activity finishes.
                                cfg.storeIntShareData(IS_PROTOCOL_FIRST,1);
                                showFastLoginDialog();
                            }
                        }, cfg.getStringShareData(PROTOCOL)).show();

                    }else {
                        showFastLoginDialog();
                    }
                }else {
                    // When the server sent no protocol, the gate is skipped entirely.
                    showFastLoginDialog();
                }

            }
        });
        this.findViewById(Util.getIdByName(mContext,"id","ll_moble_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cfg.hasShareData(PROTOCOL)){
                    if(cfg.getIntShareData(IS_PROTOCOL_FIRST,0) != 1){

                        new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                            @Override
                            public void agree() {
                                cfg.storeIntShareData(IS_PROTOCOL_FIRST,1);
                                mobileLogin();
                            }
                        }, cfg.getStringShareData(PROTOCOL)).show();

                    }else {
                        mobileLogin();
                    }
                }else {
                    mobileLogin();
                }

            }
        });
        this.findViewById(Util.getIdByName(mContext,"id","ll_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cfg.hasShareData(PROTOCOL)){
                    if(cfg.getIntShareData(IS_PROTOCOL_FIRST,0) != 1){

                        new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                            @Override
                            public void agree() {
                                cfg.storeIntShareData(IS_PROTOCOL_FIRST,1);
                                accountLogin();
                            }
                        }, cfg.getStringShareData(PROTOCOL)).show();

                    }else {
                        accountLogin();
                    }
                }else {
                    accountLogin();
                }

            }
        });



        this.findViewById(Util.getIdByName(mContext,"id","ll_auth_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cfg.hasShareData(PROTOCOL)){
                    if(cfg.getIntShareData(IS_PROTOCOL_FIRST,0) != 1){

                        new LoginAlertDialog(NewLoginActivity.this, new LoginAlertDialog.IAgreeListener() {
                            @Override
                            public void agree() {
                                cfg.storeIntShareData(IS_PROTOCOL_FIRST,1);
                                authLogin();
                            }
                        }, cfg.getStringShareData(PROTOCOL)).show();

                    }else {
                        authLogin();
                    }
                }else {
                    authLogin();
                }

            }
        });
    }
    private  void  showFastLoginDialog(){
        if(fastLoginDialog==null){
            fastLoginDialog = new FastLoginDialog(NewLoginActivity.this);
        }
        fastLoginDialog.show();
    }

    private  void mobileLogin(){
        // The next screen takes over the flow, and finishing removes this one from the back stack.
        startActivity(new Intent(mContext, MobileAccountActivity.class));
        finish();
    }
    private  void accountLogin(){
        startActivity(new Intent(mContext, RaldatorAccountActivity.class));
        finish();
    }


    private  void  authLogin(){
        // The "/auth" request is sent only when checkInstall finds the other app. Otherwise a
        // toast says it is not installed.
        packageInfo = checkInstall();
        if(packageInfo!=null){
            api.post("/auth",null,true,this,AUTH_LOGIN,this);
        }else {
            ToastView.toastInfo(mContext,"你还未安装盒子");
        }
    }


    private void loadData() {
        // The uid is sent alongside the token even when it is empty. Only the token decides
        // whether an automatic login is tried.
        String token =  UserInfo.getToken(  cfg);
        String uid = UserInfo.getUserid(  cfg);
        if(!TextUtils.isEmpty(token)){
            raldator_login_fl.setVisibility(View.VISIBLE);
            Map<String,String> map = new HashMap<>();
            map.put("uid",uid);
            map.put("token",token);
            // The button layout was just made visible, so it stays usable while the token login is
            // pending.
            api.post("/token",map,true,this,LOGIN,this);
        }else {
            String s = UserInfo.getAccount(cfg);
            if(!TextUtils.isEmpty(s)){
                // With saved accounts, the picker is shown and this activity, as IDialogListener,
                // receives its RefreshUI and Exit callbacks.
                List<Account> accounts = AccountParse.stringToList(s);
                if(accounts.size()!=0){
                    tokenLoginDialog = new TokenLoginDialog(NewLoginActivity.this,accounts,this);
                    tokenLoginDialog.show();
                }else {
                    // An empty parsed list falls back to showing the buttons, the same as having
                    // no stored accounts.
                    raldator_login_fl.setVisibility(View.VISIBLE);
                }
            }else {
                raldator_login_fl.setVisibility(View.VISIBLE);
            }
        }
    }


    //检查当前手机是否安装盒子，并取得盒子版本信息
    private PackageInfo checkInstall() {
        // Returns null when the package is not installed, because NameNotFoundException is caught
        // here.
        PackageInfo packageInfo = null;
        try {
            // The package name comes from a string resource looked up by name.
            String packageName = RaldaTorSDK.getContext().getString(Util.getIdByName("yooxun_sdk_box_packagename", "string"));
            PackageManager pManager = getPackageManager();
            packageInfo = pManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;

    }

    private void startBox(String auth){
        // The early return needs both an empty auth and no packageInfo; any other combination
        // continues.
        if (auth.equals("") && packageInfo == null) {

            return;
        }

        // Launcher activities of the installed package are queried, but the intent finally sent
        // targets a fixed component with a custom action.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(intent, 0);


        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {

            Bundle bundle = new Bundle();
            Intent authIntent = new Intent();
            // The extras carry auth plus fixed state and type markers, and an encrypt flag of 1.
            bundle.putString("auth", auth);
            bundle.putString("state", "auth_login");
            bundle.putString("type", "auth_login");
            bundle.putInt("encrypt",1);
            authIntent.putExtras(bundle);
            authIntent.setAction("com.yooxun.auth");
            authIntent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName componentName = new ComponentName(
                    RaldaTorSDK.getContext().getString(Util.getIdByName("yooxun_sdk_box_packagename", "string")), "com.hyhy.box.activity.AuthSplashActivity");
            authIntent.setComponent(componentName);
            // This request code must match the check in onActivityResult.
            startActivityForResult(authIntent, 303);
        }
    }


    /**
     * Upserts the account list: an entry with the same account name is removed and the new one
     * appended, so the latest login is last. Example: stored [a, b], login as b gives [a, b'],
     * login as c gives [a, b, c]. An empty userName saves nothing.
     */
    private void saveAccount(String userName, String token, String userid) {

            if(!TextUtils.isEmpty(userName)){
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)) {
                ArrayList<Account> list = AccountParse.stringToList(account);
                int repetId = -1;
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).getAccount().equals(userName)){
                        repetId = i;
                        break;
                    }
                }

                    if (repetId != -1) {
                        list.remove(repetId);
                    }
                    list.add(new Account(token, userName, userid));
                    UserInfo.setAccount(cfg, AccountParse.listToString(list));

            } else {
                // With no stored list, a new one-entry list is written.
                ArrayList<Account> list = new ArrayList<>();
                list.add(new Account(token, userName, userid));
                UserInfo.setAccount(cfg, AccountParse.listToString(list));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request 303 with RESULT_OK is processed. A cancelled or other result shows the
        // failure toast.
        if (requestCode == 303
                && resultCode == RESULT_OK) {

            String state = data.getStringExtra("state");
            String json = data.getStringExtra("json");

            // 并且通过state的返回值判断操作结果是否成功了的。若state等于“SUCCESS”操作是成功了
            if (state.equals("SUCCESS")) {

                // 获取到了json返回值
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only code 200 leads to decryption. Any other code or malformed JSON shows
                    // the failure toast.
                    int code = jsonObject.optInt("code");
                    if(code==200){
                        JSONObject object = jsonObject.optJSONObject("data");
                        String access = object.optString("access");

                        // Both decryption inputs are derived on the device. The method is the MD5
                        // of RaldaTorSDK.mGame joined to the device UUID, reversed. The key is the
                        // MD5 of RaldaTorSDK.mKey, reversed, with substring(12, 28) keeping 16
                        // characters.
                        String method = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(NewLoginActivity.this))).reverse().toString();
                        String rsaKey = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12, 28);

                        String s = ApiCrypter.decrypt(access, method, rsaKey);
                        Map<String,String> map = new HashMap<>();
                        map.put("auth",s);
                        // The decrypted text is posted with the LOGIN code, so the /authorize
                        // reply goes through the same success path as a token login.
                        api.post("/authorize",map,true,NewLoginActivity.this,LOGIN,this);
                    }else {
                        ToastView.toastInfo(mContext,"登录失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.toastInfo(mContext,"登录失败！");
                }

            } else {
                ToastView.toastInfo(mContext,"登录失败！");
            }
        } else {
            ToastView.toastInfo(mContext,"登录失败");
        }

    }




    @Override
    public void Success(int code, String s) {
        // On code 200, the base URL and name go into static HttpImpl fields, and the contact
        // arrays are stored as JSON strings in preferences.
        if(code==API_CODE){
            try {

                JSONObject jso = new JSONObject(s);
                JSONObject data = jso.optJSONObject("data");
                int c = jso.optInt("code");
                if (c == 200) {
                    HttpImpl.API_URL = data.optString("url");
                    HttpImpl.NAME = data.optString("name");
                    cfg.storeShareDataWithCommit("qq", data.optJSONArray("qq").toString());
                    cfg.storeShareDataWithCommit("tel", data.optJSONArray("tel").toString());
                    cfg.storeShareDataWithCommit("vipqq", data.optJSONArray("vipqq").toString());
                    // The protocol is removed when absent, so a server that stops sending it also
                    // stops the agreement gate.
                    if(data.has("protocol")){
                        cfg.storeShareDataWithCommit( PROTOCOL, data.optString("protocol"));
                    }else {
                        cfg.removeShareData(PROTOCOL);
                    }


                    Log.d("raldator_j111", "客服电话：" + data.optJSONArray("tel"));
                    Log.d("raldator_j111", "客服qq：" + data.optJSONArray("qq"));
                    Log.d("raldator_j111", "vip客服qq：" + data.optJSONArray("vipqq").toString());
                }

                // loadData runs after both a successful parse and an exception, so the screen
                // always moves on once the configuration reply arrives.
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
                loadData();
            }
        }else if(code == LOGIN){
            // JsonLogin returns null on a failed login, and this branch then does nothing further.
            loginInfo = api.JsonLogin(this,s);
            if(loginInfo!=null){
                if(tokenLoginDialog!=null){
                    if( tokenLoginDialog.isShowing() ){
                        tokenLoginDialog.dismiss();
                        tokenLoginDialog = null;
                    }
                }


                ToastView.toastInfo(mContext,"登录成功");
                // The account is saved before the branch below, so both the BoundDialog path and
                // the direct path keep it for the picker.
                saveAccount(loginInfo.user,loginInfo.token,loginInfo.userid);
                raldator_login_fl.setVisibility(View.GONE);
                // A nonzero auth value shows BoundDialog; finishing is then left to the Exit
                // callback.
                if(loginInfo.auth!=0){
                    BoundDialog dialog = new BoundDialog(this,loginInfo.auth);
                    dialog.show();
                }else {
                    RaldatorXF.show();
                    RaldaTorSDK.iLoginListener.Success(  loginInfo.info.toString());
                    finish();
                }


            }
        }

        else if(code==AUTH_LOGIN){
            try {

                JSONObject jso = new JSONObject(s);
                JSONObject data = jso.optJSONObject("data");
                int c = jso.optInt("code");
                // A non-200 reply is ignored without a toast.
                if (c == 200) {
                    String auth =  data.optString("auth");
                    startBox(auth);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void Error(int code) {
        // The same toast is shown whatever the request code, and no request is retried.
        ToastView.toastInfo(mContext,"网络连接异常");
    }

    @Override
    public void RefreshUI(int i) {
         // The value from the dialog is applied directly as a View visibility constant.
         raldator_login_fl.setVisibility(i);
    }

    @Override
    public void Exit() {
        // Reuses loginInfo from the last LOGIN reply, so a login must have succeeded before this
        // callback runs.
        RaldatorXF.show();
        RaldaTorSDK.iLoginListener.Success(  loginInfo.info.toString());
        finish();
    }
}
