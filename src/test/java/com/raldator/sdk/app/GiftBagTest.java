/*
 * Robolectric tests for the floating button that the SDK adds to the game's content view after a
 * login, and for the gift bag activity the button starts for a result. login() registers an
 * account on the test server, posts /login through LoginAPI, waits for the token to land in
 * ConfigUtil, then runs startLogin and waits for one delivered login. menu() clicks the button,
 * checks the started intent, builds GiftBagActivity from that intent and waits for the exchange
 * list to fill. The tests then click rows, panels and menu entries, and check the server's last
 * params, view texts, the clipboard, toasts and the activity result.
 */
package com.raldator.sdk.app;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanex.cn.ganga.bajishouyou.stub.ActivityStubImpl;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button and the gift bag menu it opens. */
public class GiftBagTest extends SdkTestBase {
    /**
     * Id that server.addAccount returned in login(); the tests pass it back to the server to give
     * that account VIP state or balance.
     */
    private String uid;

    /** A real /login stores a token; startLogin's NewLoginActivity then posts /api and /token. */
    private void login() {
        uid = server.addAccount("gu", "pw1");
        final LoginAPI api = new LoginAPI();
        Map<String, String> m = new HashMap<String, String>();
        m.put("user", "gu");
        m.put("pass", "pw1");
        // Posts the credentials with request code 1 and the game activity; a Success reply body
        // goes to JsonLogin, and an Error reply does nothing, which leaves the waitFor below
        // unsatisfied.
        api.post("/login", m, false, new INetListener() {
            public void Success(int c, String b) {
                api.JsonLogin(game, b);
            }

            public void Error(int c) {
            }
        }, 1, game);
        // startLogin is only called once a token can be read back from the store, so the login
        // below starts from a stored token.
        waitFor(() -> !UserInfo.getToken(ConfigUtil.ins(game)).isEmpty());
        // The listener is null here; the test sees the delivered login through the inherited
        // logins list instead.
        RaldaTorSDK.startLogin(null);
        startNext(NewLoginActivity.class);
        // Exactly one delivery is expected. Tests that later call menu() rely on the button being
        // present by now.
        waitFor(() -> logins.size() == 1);
    }

    /**
     * The game's android.R.id.content frame; the helpers treat its last child as the floating
     * button.
     */
    private ViewGroup content() {
        return (ViewGroup) game.findViewById(android.R.id.content);
    }

    /**
     * Advances the main looper by 400 ms of virtual time so that posted and delayed UI work, such
     * as the menu's slide, runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Resolves a resource id by type and name in the application package; getIdentifier returns 0
     * when no such resource exists.
     */
    private static int res(String type, String name) {
        return app().getResources().getIdentifier(name, type, app().getPackageName());
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Typed wrapper over view(); the id must name a ViewGroup or the cast fails.
     */
    private static ViewGroup rows(GiftBagActivity gb, String id) {
        return view(gb, id);
    }

    private static String text(GiftBagActivity gb, String id) {
        return ((TextView) view(gb, id)).getText().toString();
    }

    private GiftBagActivity open() {
        login();
        return menu();
    }

    /** Taps the button and waits for the slide-in, /package and /dh. */
    private GiftBagActivity menu() {
        // The button is the content frame's newest child, so clicking the last child clicks it.
        content().getChildAt(content().getChildCount() - 1).performClick();
        // Taking the started intent consumes it, so each menu() call sees only its own start.
        IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT, r.requestCode);
        assertEquals(GiftBagActivity.class.getName(), r.intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume with the same intent the
        // button sent.
        final GiftBagActivity gb = Robolectric.buildActivity(GiftBagActivity.class, r.intent).setup().get();
        idle();
        // Two rows in the exchange list show that the /dh reply has been rendered, which is the
        // cue that the menu is ready.
        waitFor(() -> rows(gb, "raldator_gb_ll_3").getChildCount() == 2);
        return gb;
    }

    @Test
    public void loginShowsTheButtonWhichOpensTheMenuWithPackagesAndExchanges() {
        login();
        // The VIP level, season count and expiry set on the server reach the client only on the
        // next /package reply.
        server.setVip(uid, 3, 2, "2027-03-31");
        // This first menu() fetches /package with the new VIP state, which switches the button's
        // drawable.
        menu();
        // Re-read after menu(), because the button's drawable reflects the latest /package reply.
        ImageView button = (ImageView) content().getChildAt(content().getChildCount() - 1);
        assertEquals(res("drawable", "raldator_float_vip"), shadowOf(button.getDrawable()).getCreatedFromResId());
        // The header is drawn from the state the last /package reply left.
        GiftBagActivity gb = menu();
        assertEquals("VIP3", text(gb, "tv_vip"));
        assertEquals("季费悠钻2027-03-31到期", text(gb, "tv_info"));
        assertEquals(res("drawable", "season"), shadowOf(((ImageView) view(gb, "iv_vip")).getDrawable()).getCreatedFromResId());
        // The row holding line1 is checked through its parent, since line1 itself is only the
        // divider inside it.
        assertEquals(View.VISIBLE, ((View) view(gb, "line1").getParent()).getVisibility());
        assertEquals(View.VISIBLE, view(gb, "raldator_menu_3_ll").getVisibility());
        ViewGroup ll = rows(gb, "raldator_gb_ll");
        assertEquals(3, ll.getChildCount());
        assertEquals("新手礼包", ((TextView) ll.getChildAt(0).findViewById(res("id", "raldator_gb_item_title"))).getText().toString());
        // The second exchange row carries the remaining count (20) and the price (98) from the
        // server's /dh data.
        View dh = rows(gb, "raldator_gb_ll_3").getChildAt(1);
        assertEquals("20", ((TextView) dh.findViewById(res("id", "raldator_gb_item_rest_number"))).getText().toString());
        assertEquals("98", ((TextView) dh.findViewById(res("id", "raldator_gb_item_price"))).getText().toString());
    }

    /**
     * Claims the item in the given row of the given list, then checks the full code panel flow:
     * the request id, the content text, a 12-character uppercase hex code, the copy to the
     * clipboard with its toast, and that back removes the panel.
     */
    private void claim(final GiftBagActivity gb, String list, int row, String path, String id, String content) {
        rows(gb, list).getChildAt(row).findViewById(res("id", "raldator_gb_item_get")).performClick();
        // The panel is only inflated after the claim reply arrives, so its number view is absent
        // until then.
        waitFor(() -> view(gb, "raldator_gb_dia_number") != null);
        assertEquals(id, server.lastParams(path).get("id"));
        assertEquals(content, text(gb, "raldator_gb_dia_info"));
        String code = text(gb, "raldator_gb_dia_number");
        assertTrue(code, code.matches("[0-9A-F]{12}"));
        view(gb, "raldator_gb_dia_copy").performClick();
        ClipboardManager clip = (ClipboardManager) gb.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("兑换码已复制", ShadowToast.getTextOfLatestToast());
        back(gb);
        // Back with the panel up only closes the panel; the menu activity stays open.
        assertNull(view(gb, "raldator_gb_dia_number"));
    }

    private static void back(GiftBagActivity gb) {
        // onKeyDown must return true, meaning the activity consumed the back key instead of
        // passing it on.
        assertTrue(gb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void claimsShowTheCodePanelWhichCopiesAndBackClosesPanelThenMenu() {
        GiftBagActivity gb = open();
        // Package row 0 is claimed through /gift with id 1.
        claim(gb, "raldator_gb_ll", 0, "/gift", "1", "新手礼包：金币x1000，体力x50");
        rows(gb, "raldator_gb_ll_3").getChildAt(1).findViewById(res("id", "raldator_gb_item_get")).performClick();
        // The exchange row costs 98 and the fresh account has no balance, so the server refuses
        // and the client shows the refusal as a toast without a panel.
        waitForToast("余额不足，无法兑换该礼包");
        // A balance of exactly 98 matches the price, which is enough for the exchange claim below.
        server.giveBalance(uid, 98);
        claim(gb, "raldator_gb_ll_3", 1, "/dhgift", "12", "至尊礼包：钻石x1000，坐骑x1");
        // a second claim while the panel is up fills it again
        View get = rows(gb, "raldator_gb_ll_3").getChildAt(1).findViewById(res("id", "raldator_gb_item_get"));
        get.performClick();
        waitFor(() -> view(gb, "raldator_gb_dia_number") != null);
        final TextView number = view(gb, "raldator_gb_dia_number");
        // Clearing the code first makes the wait below prove that the second click refilled the
        // existing panel.
        number.setText("");
        get.performClick();
        waitFor(() -> number.length() > 0);
        // The first back closes the code panel.
        back(gb);
        assertFalse(gb.isFinishing());
        // The second back starts closing the menu, but the activity does not finish until the
        // slide-out has run.
        back(gb);
        assertFalse(gb.isFinishing());
        // 400 ms of virtual time lets the slide-out complete, after which the activity finishes.
        idle();
        assertTrue(gb.isFinishing());
        // A fresh menu asks /dh again, and the remaining count for the exchanged item now reads 19
        // instead of the 20 seen at first.
        View dh = rows(menu(), "raldator_gb_ll_3").getChildAt(1);
        assertEquals("19", ((TextView) dh.findViewById(res("id", "raldator_gb_item_rest_number"))).getText().toString());
    }

    @Test
    public void userCentreSwitchClearsLoginAndReturnsTheSwitchResult() {
        final GiftBagActivity gb = open();
        view(gb, "raldator_sa_ll").performClick();
        // The user centre entry starts the web view for a result with the switch-account request
        // code.
        IntentForResult r = nextForResult(gb, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
        assertTrue(r.intent.getBooleanExtra("isGift", false));
        assertEquals(4, r.intent.getIntExtra("flag", 0));
        // The web view activity is built from the intent it was started with, so its switch button
        // follows the isGift and flag extras checked above.
        RaldatorWebViewActivity wv = Robolectric.buildActivity(RaldatorWebViewActivity.class, r.intent).setup().get();
        View sw = view(wv, "raldator_webview_sw");
        assertEquals(View.VISIBLE, sw.getVisibility());
        sw.performClick();
        // Tapping switch clears the stored token and finishes the web view.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
        assertTrue(wv.isFinishing());
        // Hands the web view's result back to the menu by hand, since Robolectric does not deliver
        // results between separately built activities.
        shadowOf(gb).receiveResult(r.intent, shadowOf(wv).getResultCode(), shadowOf(wv).getResultIntent());
        assertTrue(gb.isFinishing());
        // The menu passes the switch result on to the game by finishing with
        // RESULT_CODE_SWITCH_ACCOUNT.
        assertEquals(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, shadowOf(gb).getResultCode());
    }

    @Test
    public void customerServiceShowsStoredContactsAndDialsTheTelLink() {
        GiftBagActivity gb = open();
        view(gb, "raldator_ser_ll").performClick();
        assertEquals(View.VISIBLE, view(gb, "raldator_menu_4_ll").getVisibility());
        // The phone and QQ texts come from the contact data that was stored at login.
        assertEquals("400-000-0000", text(gb, "tv_tel"));
        assertEquals("QQ 800800", text(gb, "tv_qq"));
        assertEquals("游戏客服", text(gb, "raldator_menu_2_tv"));
        assertEquals("客服QQ：800800", text(gb, "raldator_menu_4_qq"));
        // The phone line shows the number with the dashes removed, which is also the form used in
        // the tel: URI below.
        assertEquals("客服电话：4000000000", text(gb, "raldator_menu_4_phone"));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "dialer";
        ri.activityInfo.name = "Dialer";
        // Registering a handler for the dial intent lets the click resolve it and start the
        // intent.
        shadowOf(gb.getPackageManager()).addResolveInfoForIntent(dial, ri);
        view(gb, "raldator_contact_inform_ll").performClick();
        Intent started = shadowOf(gb).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:4000000000", started.getDataString());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package under this name makes the QQ row open its chat URI instead of
        // showing a toast.
        shadowOf(gb.getPackageManager()).installPackage(qq);
        view(gb, "raldator_contact_inform_qq").performClick();
        // The chat URI carries the stored QQ number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800", shadowOf(gb).getNextStartedActivity().getDataString());
        // With the stored QQ value removed, a fresh menu has no number to open, and the click
        // shows a toast instead of starting anything.
        ConfigUtil.ins(game).removeShareData("qq");
        gb = menu();
        view(gb, "raldator_contact_inform_qq").performClick();
        assertEquals("未找到对应程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitLoginAndTheGamesOnDestroyRemoveTheButton() {
        login();
        // After login the button is the only child of the content frame.
        assertEquals(1, content().getChildCount());
        RaldaTorSDK.exitLogin(game);
        assertEquals(0, content().getChildCount());
        // show() adds the button again even though the login has been cleared.
        RaldatorXF.show();
        assertEquals(1, content().getChildCount());
        // The stub's onDestroy for the game activity takes the button off the content frame.
        new ActivityStubImpl().onDestroy(game);
        assertEquals(0, content().getChildCount());
    }
}
