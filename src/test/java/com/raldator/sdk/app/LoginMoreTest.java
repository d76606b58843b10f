/*
 * Robolectric tests for the screens reached from the login flow: password reset, mobile code
 * login, the fast-login dialog, login through an installed box app, the permission request, the
 * terms pages and the update dialog. post() sends a request through LoginAPI and blocks until a
 * reply body arrives, and the tests use it to set up server state. login() opens NewLoginActivity
 * after clearing the protocol text and waits until the config has set HttpImpl.API_URL. Countdown
 * buttons are stepped with virtual main-looper time, and delivered() reads a field from the single
 * login handed to the game.
 */
package com.raldator.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.FastLoginDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Password reset, mobile login, quick start, box login, permissions, terms pages, update prompt. */
public class LoginMoreTest extends SdkTestBase {

    static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * setText changes the field directly, and text watchers still fire, so buttons that enable on
     * input update as if the user had typed.
     */
    static void type(Activity a, String id, String s) {
        ((TextView) view(a, id)).setText(s);
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    /**
     * Reads the application-wide started-activity queue, so it catches a start from whichever
     * activity made it, and consumes that entry.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * kv alternates keys and values; an odd count throws on the missing value. The one-element
     * array lets the listener hand the body out, and an Error reply leaves it null, so the wait
     * below does not succeed.
     */
    String post(String path, String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        final String[] r = {null};
        new LoginAPI().post(path, m, false, new INetListener() {
            public void Success(int c, String b) { r[0] = b; }
            public void Error(int c) { }
        }, 0, game);
        waitFor(() -> r[0] != null);
        return r[0];
    }

    NewLoginActivity login() {
        // The server protocol text is cleared before the login starts; the tests that use this
        // helper then click the login buttons and reach the next screen with no consent step.
        server.setProtocol(null);
        RaldaTorSDK.startLogin(null);
        NewLoginActivity a = startNext(NewLoginActivity.class);
        // API_URL is set once the config reply has been handled, so the panel's buttons have a
        // server to post to after this.
        waitFor(() -> HttpImpl.API_URL != null);
        return a;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The code button must be disabled and show the seconds left, more than 55. For example, 60
     * becomes 30 after 30 virtual seconds, and after 31 more (61 in total) the label is back and
     * the button is enabled again.
     */
    static void countdown(Button g) {
        assertFalse(g.isEnabled());
        int s = Integer.parseInt(txt(g));
        assertTrue(s > 55);
        idle(30);
        assertEquals(s - 30, Integer.parseInt(txt(g)));
        idle(31);
        assertEquals("获取验证码", txt(g));
        assertTrue(g.isEnabled());
    }

    /**
     * Expects exactly one delivered login whose userid is not empty, and returns the named field
     * from its JSON.
     */
    String delivered(String key) throws Exception {
        waitFor(() -> logins.size() == 1);
        JSONObject j = new JSONObject(logins.get(0));
        assertTrue(j.getString("userid").length() > 0);
        return j.getString(key);
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        String p = "13800000002";
        // An SMS code followed by /mobile creates an account for this phone number on the server,
        // so that the reset flow has a bound phone to send to.
        post("/sms", "user", p, "type", "login");
        post("/mobile", "user", p, "code", server.lastSmsCode(p));
        RaldatorAccountActivity a = Robolectric.buildActivity(RaldatorAccountActivity.class).setup().get();
        click(a, "tv_forget");
        ChangePassActivity c = startNext(ChangePassActivity.class);
        type(c, "et_change_account", p);
        Button g = view(c, "btn_get_code");
        g.performClick();
        waitForToast("验证码发送成功");
        // The reset screen requests its SMS with type reset, where mobile login uses type login.
        assertEquals("reset", server.lastParams("/sms").get("type"));
        countdown(g);
        type(c, "et_pass_code", server.lastSmsCode(p));
        type(c, "et_pass_change", "newpw1");
        click(c, "btn_submit");
        waitForToast("密码重置成功");
        // A successful reset finishes ChangePassActivity and returns to the account screen, which
        // is still open for the login below.
        assertTrue(c.isFinishing());
        type(a, "et_login_account", p);
        type(a, "et_login_pass", "newpw1");
        click(a, "btn_login");
        // Logging in with the new password delivers the phone number as the user name.
        assertEquals(p, delivered("user"));
    }

    @Test
    public void resetRefusalsAllowRetry() {
        server.addAccount("nophone", "pw");
        ChangePassActivity c = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        type(c, "et_change_account", "nophone");
        Button g = view(c, "btn_get_code");
        g.performClick();
        // The server refuses to send a reset code to an account with no bound phone; the button
        // stays enabled, so the user can retry at once.
        waitForToast("该账号未绑定手机号，无法找回密码");
        assertTrue(g.isEnabled());
        type(c, "et_pass_change", "x");
        Button s = view(c, "btn_submit");
        s.performClick();
        // With no code entered, submit sends no /resets request.
        assertNull(server.lastParams("/resets"));
        type(c, "et_pass_code", "000000");
        s.performClick();
        waitForToast("验证码错误");
        // After a wrong code the submit button stays clickable and the screen stays open, so the
        // user can retry.
        assertTrue(s.isClickable());
        assertFalse(c.isFinishing());
    }

    @Test
    public void mobileLogin() throws Exception {
        NewLoginActivity n = login();
        click(n, "ll_moble_login");
        MobileAccountActivity m = startNext(MobileAccountActivity.class);
        // Opening the mobile screen finishes the login panel.
        assertTrue(n.isFinishing());
        type(m, "et_mobile", "12345");
        Button g = view(m, "btn_get_code");
        g.performClick();
        // Five digits fail the client-side phone check, so a toast is shown and no /sms request is
        // sent.
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("/sms"));
        String p = "13800000001";
        type(m, "et_mobile", p);
        g.performClick();
        waitForToast("验证码发送成功");
        assertEquals("login", server.lastParams("/sms").get("type"));
        countdown(g);
        click(m, "tv_register");
        // The register link opens the account screen with register set to true rather than a
        // separate register screen.
        Intent i = next();
        assertEquals(RaldatorAccountActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("register", false));
        type(m, "et_code", server.lastSmsCode(p));
        click(m, "btn_login");
        assertEquals(p, delivered("user"));
        // A successful code login finishes the mobile screen.
        assertTrue(m.isFinishing());
    }

    @Test
    public void mobileWrongCodeStaysOpen() {
        MobileAccountActivity m = Robolectric.buildActivity(MobileAccountActivity.class).setup().get();
        // setup() stores the instance in the static activity field.
        assertSame(m, MobileAccountActivity.activity);
        type(m, "et_mobile", "13800000003");
        type(m, "et_code", "1");
        click(m, "btn_login");
        waitForToast("验证码错误");
        assertTrue(logins.isEmpty());
        assertFalse(m.isFinishing());
    }

    @Test
    public void fastStart() throws Exception {
        NewLoginActivity n = login();
        click(n, "tv_other_login");
        Dialog d = null;
        // The latest FastLoginDialog among the shown dialogs wins if there are several.
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof FastLoginDialog) d = x;
        final Dialog f = d;
        // The user name appears only after the server has replied with the generated account.
        waitFor(() -> txt(view(f, "tv_user")).length() > 0);
        String u = txt(view(f, "tv_user"));
        view(f, "btn_enter").performClick();
        assertEquals(u, delivered("user"));
        // The password shown in the dialog is the one sent to /login on enter.
        assertEquals(txt(view(f, "tv_pass")), server.lastParams("/login").get("pass"));
        assertTrue(n.isFinishing());
    }

    @Test
    public void boxLogin() throws Exception {
        String id = server.addAccount("boxer", "pw");
        NewLoginActivity a = login();
        click(a, "ll_auth_login");
        // Without the box package installed, the click shows a toast and makes no /auth request.
        waitForToast("你还未安装盒子");
        assertNull(server.lastParams("/auth"));
        String box = "com.hyhy.box";
        PackageInfo pi = new PackageInfo();
        pi.packageName = box;
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.installPackage(pi);
        // A launcher entry for the package makes it resolvable, which is what the click checks
        // before starting the auth screen.
        pm.addResolveInfoForIntent(new Intent().addCategory(Intent.CATEGORY_LAUNCHER).setPackage(box), new ResolveInfo());
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        click(a, "ll_auth_login");
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // 303 is the request code the box auth screen is started with; the auth extra carries the
        // ticket from /auth.
        assertEquals(303, r.requestCode);
        assertEquals(box + "/.activity.AuthSplashActivity", r.intent.getComponent().flattenToShortString());
        String t = r.intent.getStringExtra("auth");
        // The server marks the ticket as approved for the boxer account.
        server.approveTicket(t, "boxer");
        // The test builds the access value the way the box reply carries it: the key is the
        // reversed MD5 of mGame plus the device UUID, and the IV is characters 12 to 27 of the
        // reversed MD5 of mKey, 16 characters to fill one AES block.
        String key = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(a))).reverse().toString();
        String iv = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().substring(12, 28);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        String access = Base64.getEncoder().encodeToString(c.doFinal(t.getBytes()));
        // The result goes back through receiveResult as the box app's reply, a SUCCESS state and a
        // JSON body holding the encrypted ticket.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("state", "SUCCESS")
                .putExtra("json", "{\"code\":200,\"data\":{\"access\":\"" + access + "\"}}"));
        // The delivered login belongs to the account the ticket was approved for.
        assertEquals(id, delivered("userid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingPermissions() {
        String[] ps = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ps);
        RaldaTorSDK.startLogin(null);
        // With both permissions denied, startLogin asks for them on the game activity with request
        // code 1.
        ShadowActivity.PermissionsRequest r = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, r.requestCode);
        assertArrayEquals(ps, r.requestedPermissions);
        // Once a rationale is to be shown for the storage permission, the next startLogin takes a
        // different path.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(ps[1], true);
        RaldaTorSDK.startLogin(null);
        // The one start queued now has no component, and no further start follows it.
        assertNull(next().getComponent());
        assertNull(next());
        // The dialog's negative button is the one that leads to the settings screen.
        Button b = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE);
        assertEquals("去设置", txt(b));
        b.performClick();
        // idle(0) runs the work the click posted to the main looper.
        idle(0);
        ShadowActivity.IntentForResult s = shadowOf(game).getNextStartedActivityForResult();
        // App details settings are opened for a result with request code 120 and a package: URI
        // for the game.
        assertEquals(120, s.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.intent.getAction());
        assertEquals("package:" + game.getPackageName(), s.intent.getDataString());
    }

    @Test
    public void termsAndPrivacyPages() {
        // Built with register set to true, the account screen opens the register dialog at once,
        // and the terms links live in that dialog.
        Robolectric.buildActivity(RaldatorAccountActivity.class, new Intent().putExtra("register", true)).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        String[][] pages = {{"tv_server", "服务条款", "/service.html"}, {"tv_policy", "隐私政策", "/registerProtocol.html"}};
        for (String[] p : pages) {
            view(d, p[0]).performClick();
            RaldatorWebViewActivity w = startNext(RaldatorWebViewActivity.class);
            assertEquals(p[1], txt(view(w, "raldator_webview_title")));
            // Each page opens the web view with its title and the absolute URL built from the page
            // path.
            assertEquals(HttpImpl.getAbsoluteUrl(p[2]), w.getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void updatePrompt() {
        String path = "http://127.0.0.1/new.apk";
        RaldaTorSDK.updateDialog(game, 9, 0, "v9", path);
        // Version 9 shows no dialog, while version 11 below does.
        assertNull(ShadowDialog.getLatestDialog());
        // Runs mode 1 first and then mode 0. Mode 0 can be cancelled and has a "not now" button;
        // mode 1 has an empty negative button, cannot be cancelled and stays showing after the
        // download is opened.
        for (int mode = 1; mode >= 0; mode--) {
            RaldaTorSDK.updateDialog(game, 11, mode, "v11", path);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mode == 0, shadowOf(d).isCancelable());
            assertEquals(mode == 0 ? "暂不更新" : "", txt(d.getButton(BUTTON_NEGATIVE)));
            d.getButton(BUTTON_POSITIVE).performClick();
            idle(0);
            // The positive button opens the APK path with ACTION_VIEW.
            Intent i = next();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(path, i.getDataString());
            assertEquals(mode == 1, d.isShowing());
        }
    }
}
