package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HeepayPlugin;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen and each way a payment can go. */
public class PayTest extends SdkTestBase {
    /** What the IPayListener heard: + success, - error. */
    final StringBuilder paid = new StringBuilder();
    String uid;

    @After
    public void resetStandIns() {
        PayTask.setResultStatus("6001");
        HeepayPlugin.lastRequest = null;
    }

    ActivityController<PayActivity> start() {
        RaldaTorSDK.startPay(game, new IPayListener() {
            public void success() { paid.append('+'); }
            public void error() { paid.append('-'); }
        }, "钻石x60", "6", "g1", "s1");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, i).setup();
    }

    PayActivity open() {
        if (uid == null) {
            uid = BoundTest.login(server, game);
        }
        return start().get();
    }

    /** Taps a row (alipay, wechat, yx) and the pay button. */
    static void pay(PayActivity a, String row) {
        view(a, "raldator_pay_" + row).performClick();
        view(a, "raldator_pay_btn").performClick();
    }

    /** Which rows carry the raldator_choose check, e.g. "x--". */
    static String checks(PayActivity a) {
        int choose = a.getResources().getIdentifier("raldator_choose", "drawable", a.getPackageName());
        String s = "";
        for (String r : new String[]{"alipay", "wechat", "yx"}) {
            ImageView v = view(a, "raldator_pay_" + r + "_");
            s += v.getDrawable() == null ? "-" : shadowOf(v.getDrawable()).getCreatedFromResId() == choose ? "x" : "?";
        }
        return s;
    }

    @Test
    public void screenShowsOrderMovesCheckAndCloses() {
        PayActivity a = open();
        assertEquals("钻石x60", ((TextView) view(a, "raldator_pay_order")).getText().toString());
        assertEquals("￥6", ((TextView) view(a, "younxun_paymone_old")).getText().toString());
        assertEquals("x--", checks(a));
        view(a, "raldator_pay_wechat").performClick();
        assertEquals("-x-", checks(a));
        view(a, "raldator_pay_yx").performClick();
        assertEquals("--x", checks(a));
        view(a, "raldator_pay_alipay").performClick();
        assertEquals("x--", checks(a));
        view(a, "iv_close").performClick();
        assertTrue(a.isFinishing());
        assertEquals("-", paid.toString());
        a = open();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals("--", paid.toString());
    }

    @Test
    public void alipayCancelThenSuccess() {
        PayActivity a = open();
        pay(a, "alipay");
        waitForToast("支付取消");
        assertEquals("alipay", server.lastParams("/pay").get("pay"));
        assertEquals("g1", server.lastParams("/pay").get("order"));
        assertEquals("", paid.toString());
        assertFalse(a.isFinishing());
        PayTask.setResultStatus("9000");
        pay(a, "alipay");
        waitFor(a::isFinishing);
        assertEquals("+", paid.toString());
    }

    @Test
    public void heepayGetsTheRequestAndItsAnswer() {
        server.setPayMode("alipay", "heepay");
        server.setPayMode("weixin", "heepay");
        PayActivity a = open();
        pay(a, "alipay");
        waitFor(() -> HeepayPlugin.lastRequest != null);
        assertTrue(HeepayPlugin.lastRequest, HeepayPlugin.lastRequest.matches("[0-9a-f]{24},1664502,P\\d+,22"));
        HeepayPlugin.lastRequest = null;
        pay(a, "wechat");
        waitFor(() -> HeepayPlugin.lastRequest != null);
        assertTrue(HeepayPlugin.lastRequest.endsWith(",30"));
        a.onActivityResult(1, 0x1020, new Intent().putExtra("respCode", "-1"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", paid.toString());
        a.onActivityResult(1, 0x1020, new Intent().putExtra("respCode", "01"));
        assertEquals("+", paid.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPayReturnsSuccessFromThePaySuccessPage() {
        server.setPayMode("alipay", "webview");
        PayActivity a = open();
        pay(a, "alipay");
        IntentForResult r = nextForResult(a, 0x37);
        RaldatorWebViewActivity w = Robolectric.buildActivity(RaldatorWebViewActivity.class, r.intent).setup().get();
        assertEquals("支付", ((TextView) view(w, "raldator_webview_title")).getText().toString());
        WebView v = view(w, "raldator_webview_wv");
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, server.url() + "/pay_success.html");
        assertTrue(w.isFinishing());
        assertEquals(55, shadowOf(w).getResultCode());
        assertEquals("", paid.toString());
        shadowOf(a).receiveResult(r.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        assertEquals("+", paid.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPayBackAndOtherResultsTellTheListener() {
        server.setPayMode("alipay", "webview");
        PayActivity a = open();
        pay(a, "alipay");
        IntentForResult r = nextForResult(a, 0x37);
        RaldatorWebViewActivity w = Robolectric.buildActivity(RaldatorWebViewActivity.class, r.intent).setup().get();
        view(w, "raldator_webview_back").performClick();
        shadowOf(a).receiveResult(r.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        assertEquals("-", paid.toString());
        assertTrue(a.isFinishing());
        a = start().get();
        a.onActivityResult(0x37, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("-+", paid.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void miniProgramChecksTheOrderOnResumeAndYxpayNeedsBalance() throws Exception {
        final Field f = PayActivity.class.getDeclaredField("mMiniPayOrder");
        f.setAccessible(true);
        open();
        for (String want : new String[]{"-", "-+"}) {
            ActivityController<PayActivity> c = start();
            PayActivity a = c.get();
            pay(a, "wechat");
            waitFor(() -> f.get(a) != null);
            assertFalse(a.isFinishing());
            if (want.endsWith("+")) {
                server.markPaid((String) f.get(a));
            }
            c.pause().resume();
            waitFor(a::isFinishing);
            assertEquals(want, paid.toString());
        }
        PayActivity a = start().get();
        pay(a, "yx");
        waitForToast("余额不足，请选择其他支付方式");
        assertEquals("-+", paid.toString());
        server.giveBalance(uid, 6);
        pay(a, "yx");
        waitFor(a::isFinishing);
        assertEquals("-++", paid.toString());
    }

    @Test
    public void authReplyShowsBoundDialogAndRefusalShowsMessage() {
        PayActivity a = open();
        server.setLoginAuth(1);
        pay(a, "alipay");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
        view(ShadowDialog.getLatestDialog(), "btn_exit").performClick();
        UserInfo.setLogin(ConfigUtil.ins(game), "stale", uid);
        pay(a, "alipay");
        waitForToast("登录已失效，请重新登录");
        assertFalse(ShadowToast.showedToast("支付取消"));
        assertEquals("", paid.toString());
        assertFalse(a.isFinishing());
        server.stop();
        pay(a, "alipay");
        waitForToast("网络中断,请检查网络！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transferRowOpensOnlyCustomerService() {
        view(open(), "raldator_transfer_accounts").performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("payActivity", i.getStringExtra("activity"));
        GiftBagActivity g = startNext(GiftBagActivity.class);
        assertEquals(View.VISIBLE, view(g, "raldator_menu_4_ll").getVisibility());
        for (String m : new String[]{"2", "3", "33"}) {
            assertEquals(View.GONE, view(g, "raldator_menu_" + m + "_ll").getVisibility());
        }
    }

    @Test
    public void withoutTokenStartPayOpensLogin() {
        RaldaTorSDK.startPay(game, null, "i", "6", "g1", "s1");
        startNext(NewLoginActivity.class);
    }
}
