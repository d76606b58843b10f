/*
 * Robolectric tests for NewLoginActivity and the dialogs in front of it: the consent pair, account
 * login, the register dialog and the saved-accounts token dialog. open() starts the login with the
 * SDK's listener and waits for one of three outcomes: the token dialog is shown, the panel
 * finishes after a token login, or the panel becomes visible. acct() goes from there to
 * RaldatorAccountActivity, and login() types credentials and waits for one more delivered login.
 * The ConfigUtil store keeps its data across open() calls within a test, so a test resets the
 * HttpImpl statics by hand to act like a fresh process.
 */
package com.raldator.sdk.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldator.sdk.app.dialog.LoginAlertDialog;
import com.raldator.sdk.app.dialog.LoginSecondAlertDialog;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** NewLoginActivity, consent, account login, register, saved accounts. */
public class LoginScreensTest extends SdkTestBase {

    ConfigUtil cfg() {
        return ConfigUtil.ins(game);
    }

    static Dialog d() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * True only while a TokenLoginDialog is the latest dialog and is still showing.
     */
    static boolean tokenDialog() {
        return d() instanceof TokenLoginDialog && d().isShowing();
    }

    /** The game starts the login; waits for the panel or the saved-account dialog. */
    NewLoginActivity open() {
        RaldaTorSDK.startLogin(RaldaTorSDK.iLoginListener);
        final NewLoginActivity n = startNext(NewLoginActivity.class);
        // Ends on whichever comes first: the saved-account dialog, the panel finishing after a
        // token login, or the panel becoming visible.
        waitFor(() -> tokenDialog() || n.isFinishing() || view(n, "raldator_login_fl").getVisibility() == View.VISIBLE);
        return n;
    }

    /** Opens the account screen from the panel, through "other login" if accounts are saved. */
    RaldatorAccountActivity acct() {
        NewLoginActivity n = open();
        // When accounts are saved, the token dialog covers the panel; "other login" hides the
        // dialog and shows the panel.
        if (tokenDialog()) {
            Dialog t = d();
            view(t, "rl_other_login").performClick();
            assertFalse(t.isShowing());
            assertEquals(View.VISIBLE, view(n, "raldator_login_fl").getVisibility());
        }
        view(n, "ll_account_login").performClick();
        return startNext(RaldatorAccountActivity.class);
    }

    /**
     * a must be a Dialog or a RaldatorAccountActivity, otherwise the cast fails. kv alternates
     * view ids and texts.
     */
    static void type(Object a, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            TextView v = a instanceof Dialog ? view((Dialog) a, kv[i]) : view((RaldatorAccountActivity) a, kv[i]);
            v.setText(kv[i + 1]);
        }
    }

    void login(String u, String p) {
        RaldatorAccountActivity a = acct();
        type(a, "et_login_account", u, "et_login_pass", p);
        view(a, "btn_login").performClick();
        // k is taken after the click, so any new delivery beyond that count ends the wait.
        final int k = logins.size();
        waitFor(() -> logins.size() > k);
        assertTrue(a.isFinishing());
    }

    /**
     * userid of the i-th delivered login, counted in delivery order.
     */
    String uid(int i) throws Exception {
        return new JSONObject(logins.get(i)).getString("userid");
    }

    @Test
    public void firstStartStoresConfigThenLogsInByTokenOrOffersSavedAccounts() throws Exception {
        NewLoginActivity n = open();
        assertEquals(View.VISIBLE, view(n, "raldator_login_fl").getVisibility());
        // The config reply sets API_URL to the test server and NAME to the service name, QQ number
        // and dash-free phone joined by @.
        assertEquals(server.url(), HttpImpl.API_URL);
        assertEquals("游戏客服@800800@4000000000", HttpImpl.NAME);
        ConfigUtil c = cfg();
        assertTrue(c.getStringShareData("qq").contains("800800"));
        assertTrue(c.getStringShareData("tel").contains("400-000-0000"));
        assertTrue(c.getStringShareData("vipqq").contains("800801"));
        assertTrue(c.getStringShareData("protocol").startsWith("欢迎使用"));

        String id = server.addAccount("ua", "p1");
        // Setting isProtocolFirst to 1 records consent, so the buttons skip the consent dialogs
        // from here on.
        c.storeIntShareData("isProtocolFirst", 1);
        login("ua", "p1");
        // a new process: statics gone, the stored token is used without asking
        HttpImpl.API_URL = null;
        n = open();
        waitFor(() -> logins.size() == 2);
        // The stored token is sent to /token with the user's id, and the panel finishes after
        // delivering the login.
        assertEquals(id, server.lastParams("/token").get("uid"));
        assertEquals(id, uid(1));
        assertTrue(n.isFinishing());

        // exitLogin drops the token but keeps the saved accounts, so the next start shows the
        // token dialog and hides the panel.
        UserInfo.exitLogin(c);
        HttpImpl.API_URL = null;
        n = open();
        assertTrue(tokenDialog());
        assertEquals(View.GONE, view(n, "raldator_login_fl").getVisibility());
    }

    @Test
    public void expiredTokenShowsTheServersMessageAndThePanel() {
        // A token the server does not know leads to a toast with the server's message and the
        // visible panel.
        UserInfo.setLogin(cfg(), "stale", "1");
        NewLoginActivity n = open();
        waitForToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, view(n, "raldator_login_fl").getVisibility());
        assertFalse(n.isFinishing());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void everyLoginButtonAsksConsentFirst() {
        NewLoginActivity n = open();
        // Each of the four buttons first shows the consent dialog. Declining leads to a second
        // dialog, and confirming that closes both, so nothing is started and no /fast or /auth
        // request is made.
        for (String b : new String[]{"tv_other_login", "ll_moble_login", "ll_account_login", "ll_auth_login"}) {
            view(n, b).performClick();
            Dialog a = d();
            assertTrue(b, a instanceof LoginAlertDialog && a.isShowing());
            view(a, "btn_nu_agree").performClick();
            Dialog s = d();
            assertTrue(s instanceof LoginSecondAlertDialog && s.isShowing());
            view(s, "btn_sure").performClick();
            assertFalse(a.isShowing() || s.isShowing());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(server.lastParams("/fast"));
        assertNull(server.lastParams("/auth"));
        view(n, "ll_account_login").performClick();
        // Agreeing stores isProtocolFirst as 1 and goes on to the account screen.
        view(d(), "btn_agree").performClick();
        assertEquals(1, cfg().getIntShareData("isProtocolFirst", 0));
        startNext(RaldatorAccountActivity.class);
    }

    @Test
    public void accountLoginTwoAccountsWrongPasswordAndEmptyField() throws Exception {
        server.setProtocol(null);
        // The saved list starts with ua and uc, neither with a userid.
        UserInfo.setAccount(cfg(), "[{\"account\":\"ua\"},{\"account\":\"uc\"}]");
        String ia = server.addAccount("ua", "p1"), ib = server.addAccount("ub", "p2");
        RaldatorAccountActivity a = acct();
        View btn = view(a, "btn_login");
        // A password of one space is treated as empty: the button is disabled, and a forced click
        // shows a toast without any /login request.
        type(a, "et_login_account", "ua", "et_login_pass", " ");
        assertFalse(btn.isEnabled());
        btn.performClick();
        waitForToast("用户名或密码不能为空");
        assertNull(server.lastParams("/login"));

        type(a, "et_login_pass", "bad");
        assertTrue(btn.isEnabled());
        btn.performClick();
        waitForToast("密码错误");
        assertFalse(a.isFinishing());
        type(a, "et_login_pass", "p1");
        btn.performClick();
        waitFor(() -> logins.size() == 1);
        login("ub", "p2");
        assertEquals(ia, uid(0));
        assertEquals(ib, uid(1));
        String s = "";
        for (Account x : AccountParse.stringToList(UserInfo.getAccount(cfg()))) {
            s += x.getAccount() + x.getUserid() + ",";
        }
        // A successful login moves that account to the end of the saved list with its userid, so
        // uc, which never logged in, ends up first: [ua, uc] becomes uc, ua, and adding ub gives
        // uc, ua, ub.
        assertEquals("uc,ua" + ia + ",ub" + ib + ",", s);
    }

    @Test
    public void registerCreatesAndLogsInButRefusesDifferingPasswords() {
        server.setProtocol(null);
        RaldatorAccountActivity a = acct();
        view(a, "btn_register").performClick();
        Dialog r = d();
        type(r, "et_account", "newbie", "et_pass", "pw1", "et_verify", "pw2");
        ((CheckBox) view(r, "rb_register")).setChecked(true);
        // Differing passwords are caught on the client, so a toast is shown and no /register
        // request is made.
        view(r, "btn_register").performClick();
        waitForToast("两次密码输入不同");
        assertNull(server.lastParams("/register"));

        type(r, "et_verify", "pw1");
        view(r, "btn_register").performClick();
        // A successful register logs the new account straight in, closes the dialog and finishes
        // the account screen.
        waitFor(() -> logins.size() == 1);
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertTrue(logins.get(0), logins.get(0).contains("\"user\":\"newbie\""));
        assertTrue(logins.get(0).contains("userid"));
        assertFalse(r.isShowing());
        assertTrue(a.isFinishing());
    }

    /**
     * Builds a fresh row for position i from the adapter with no view to reuse; clicks on its
     * children go through the listeners the adapter set.
     */
    static ViewGroup row(ListView l, int i) {
        return (ViewGroup) l.getAdapter().getView(i, null, l);
    }

    @Test
    public void savedAccountsPickDeleteAndLogInWithThePickedOne() throws Exception {
        server.setProtocol(null);
        String ia = server.addAccount("ua", "p1");
        server.addAccount("ub", "p2");
        login("ua", "p1");
        login("ub", "p2"); // passes "other login" back to the panel
        // With both accounts saved, open() stops at the token dialog, which shows the most recent
        // account, ub.
        open();
        Dialog t = d();
        TextView name = view(t, "tv_username");
        assertEquals("ub", name.getText().toString());
        view(t, "iv_open_popup").performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) ((ViewGroup) pw.getContentView()).getChildAt(0);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 is ua; clicking its name selects it.
        row(lv, 0).getChildAt(0).performClick();
        assertEquals("ua", name.getText().toString());
        row(lv, 1).getChildAt(0).performClick();
        // The second child of a row deletes that saved account. After ub is deleted, one row is
        // left and the selection is ua.
        row(lv, 1).getChildAt(1).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("ua", name.getText().toString());
        assertEquals("ua", ((TextView) row(lv, 0).getChildAt(0)).getText().toString());

        view(t, "btn_login").performClick();
        waitFor(() -> logins.size() == 3);
        // The dialog logs in the selected account through /token with ua's id.
        assertEquals(ia, server.lastParams("/token").get("uid"));
        assertEquals(ia, uid(2));
        assertFalse(t.isShowing());
        // The saved list ends with ua carrying its userid, since the account just logged in is
        // moved to the end.
        assertTrue(UserInfo.getAccount(cfg()).endsWith("\"ua\",\"userid\":\"" + ia + "\"}]"));
    }
}
