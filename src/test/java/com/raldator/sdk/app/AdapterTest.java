/*
 * Robolectric tests that start the example GameActivity against the test server and press its
 * button bar to drive login, logout, pay, charge, role upload, exit, the user centre and teardown.
 * login walks the login screens for a fresh server account and returns its userid. Assertions read
 * the game's event log through last(), the pay callbacks through r and the posted forms through
 * server.lastParams.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.belsanex.cn.ganga.bajishouyou.stub.ZoneConfig;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.raldator.example.GameActivity;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.net.HttpImpl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The channel adapter's entry points, each driven from the example game. */
public class AdapterTest extends SdkTestBase {
    ActivityController<GameActivity> ctl;
    GameActivity g;
    final List<String> r = new ArrayList<String>();

    @Override
    protected Activity startGame() {
        // Resets the role info that a role upload sets, so each test's first pay reports server
        // "0", as payAndCharge checks.
        ZoneConfig.setRoleInfo(null, null, null, "0", null);
        server.setProtocol(null);
        ctl = Robolectric.buildActivity(GameActivity.class).setup();
        g = ctl.get();
        // Set after setup so it replaces the server address the start-up init stored; requests
        // then go to the test server.
        HttpImpl.API_SERVER = server.url();
        return g;
    }

    @After
    public void unpaid() {
        // 6001 maps to onCancel in Alipay; restoring it keeps one test's 9000 from making the next
        // test's pays succeed.
        PayTask.setResultStatus("6001");
    }

    ViewGroup content() {
        return (ViewGroup) g.findViewById(android.R.id.content);
    }

    /**
     * Clicks the i-th button of the example's bar; the tests use 0 for login, 1 pay, 3 role, 4
     * logout and 5 exit.
     */
    void tap(int i) {
        ((ViewGroup) content().getChildAt(0)).getChildAt(i).performClick();
    }

    String last() {
        return g.events.get(g.events.size() - 1);
    }

    String login(String u) {
        final String id = server.addAccount(u, "pw");
        tap(0);
        NewLoginActivity n = startNext(NewLoginActivity.class);
        // Waits for the /api reply that sets API_URL before touching the login screen.
        waitFor(() -> HttpImpl.API_URL != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // A token dialog appears when an earlier login left a stored token; choosing the other
        // login keeps every call on the password path.
        if (d instanceof TokenLoginDialog) {
            view(d, "rl_other_login").performClick();
        }
        view(n, "ll_account_login").performClick();
        RaldatorAccountActivity a = startNext(RaldatorAccountActivity.class);
        ((EditText) view(a, "et_login_account")).setText(u);
        ((EditText) view(a, "et_login_pass")).setText("pw");
        view(a, "btn_login").performClick();
        // The wait matches this account's userid, so an earlier login's event cannot satisfy it.
        waitFor(() -> g.events.contains("login success: " + id));
        return id;
    }

    PayInfo info(final String t, int n) {
        PayInfo p = new PayInfo();
        // With a count of 1, this unit price shows up as money "6" on the pay screen in
        // payAndCharge.
        p.unitPrice = 600;
        p.defaultCount = n;
        // Adds "<tag> ok <msg>" on success and "<tag> <msg>" on failure to r, in call order.
        p.payCallback = new SFOnlinePayResultListener() {
            public void onSuccess(String m) {
                r.add(t + " ok " + m);
            }

            public void onFailed(String m) {
                r.add(t + " " + m);
            }
        };
        return p;
    }

    @Test
    public void exampleStartsWithTheAdapterAndTheSdkInitialised() {
        assertSame(g, RaldaTorSDK.mActivity);
        assertEquals("1001", RaldaTorSDK.getGame());
        ViewGroup b = (ViewGroup) content().getChildAt(0);
        assertEquals(6, b.getChildCount());
        assertTrue(b.getChildAt(5).isShown());
    }

    @Test
    public void loginDeliversTheServersUseridPerAccount() {
        assertNotEquals(login("ua"), login("ub"));
    }

    @Test
    public void logoutForgetsTheLoginSoPayOpensTheLogin() {
        login("lo");
        tap(4);
        assertEquals("logout: logout", last());
        // With the login gone, pay opens NewLoginActivity instead of PayActivity.
        tap(1);
        startNext(NewLoginActivity.class);
    }

    @Test
    public void payAndChargeOpenThePayScreenAndReportTheResult() {
        login("pa");
        tap(1);
        PayActivity p = startNext(PayActivity.class);
        Intent i = p.getIntent();
        String o = i.getStringExtra("order");
        // Expects money 12, server 0, an order id starting with SF, and ext equal to that order
        // id.
        assertEquals("12 0 SF " + o, i.getStringExtra("money") + " " + i.getStringExtra("server") + " "
                + o.substring(0, 2) + " " + i.getStringExtra("ext"));
        PayTask.setResultStatus("9000");
        view(p, "raldator_pay_btn").performClick();
        waitFor(() -> g.events.contains("pay success: pay success"));
        assertEquals(o, server.lastParams("/pay").get("order"));

        PayInfo c = info("c", 1);
        // Charging marks the PayInfo as a charge; closing its pay screen without paying reaches
        // the callback's onFailed.
        g.factory.charger().charge(g, c);
        assertTrue(c.isCharge);
        p = startNext(PayActivity.class);
        assertEquals("6", p.getIntent().getStringExtra("money"));
        view(p, "iv_close").performClick();
        assertEquals("[c pay failed]", r.toString());

        // Expected to log a failure whose order id starts with SF.
        g.pay(0, 2);
        assertTrue(last(), last().startsWith("pay failed: SF"));
    }

    @Test
    public void roleDataIsPostedAndItsZoneGoesToTheNextPay() {
        String id = login("ro");
        tap(3);
        waitFor(() -> server.lastParams("/role") != null);
        Map<String, String> m = server.lastParams("/role");
        assertEquals(id + " 勇者 3 10 1 三区", m.get("uid") + " " + m.get("name") + " " + m.get("server") + " "
                + m.get("level") + " " + m.get("gid") + " " + m.get("area"));
        // The server from the uploaded role, 3, is the one the next pay carries.
        tap(1);
        assertEquals("3", startNext(PayActivity.class).getIntent().getStringExtra("server"));
    }

    @Test
    public void exitLeavesTheDialogToTheGame() {
        tap(5);
        assertTrue(last().startsWith("exit: "));
    }

    @Test
    public void switchingAccountInTheUserCentreLogsTheGameOut() {
        login("sw");
        content().getChildAt(1).performClick();
        // Robolectric doesn't launch activities or return their results, so each screen is built
        // from its recorded intent and its result is fed back by hand with receiveResult.
        Intent gi = shadowOf(g).getNextStartedActivityForResult().intent;
        GiftBagActivity b = Robolectric.buildActivity(GiftBagActivity.class, gi).setup().get();
        view(b, "raldator_sa_ll").performClick();
        IntentForResult wi = nextForResult(b, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
        RaldatorWebViewActivity w = Robolectric.buildActivity(RaldatorWebViewActivity.class, wi.intent).setup().get();
        view(w, "raldator_webview_sw").performClick();
        shadowOf(b).receiveResult(wi.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        assertTrue(b.isFinishing());
        shadowOf(g).receiveResult(gi, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals("logout: logout", last());
        // Only the button bar is left in content; the floating button has been removed.
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void destroyRemovesTheFloatingButton() {
        login("de");
        // Content child 1 is the floating button that a login adds; destroying the game must
        // detach it.
        View b = content().getChildAt(1);
        assertNotNull(b);
        ctl.destroy();
        assertNull(b.getParent());
    }
}
