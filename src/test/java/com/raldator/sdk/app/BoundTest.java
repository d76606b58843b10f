/*
 * Robolectric tests of the phone binding and real-name dialogs opened after a login, and of the
 * BoundDialog shown when a login carries auth. login signs one account in straight through
 * LoginAPI, type feeds an EditText one character at a time, and bind walks a phone dialog from a
 * rejected number to a closed dialog.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.server.SdkServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone binding, real-name verification and BoundDialog after a login. */
public class BoundTest extends SdkTestBase {

    /** Signs in u1 by /login and stores the login as the SDK does; returns the userid. */
    static String login(SdkServer s, final Activity g) {
        String id = s.addAccount("u1", "p1");
        Map<String, String> m = new HashMap<String, String>();
        m.put("user", "u1");
        m.put("pass", "p1");
        // One-slot array so the anonymous listener can hand back the parsed login; the wait ends
        // once JsonLogin returns non-null.
        final LoginInfo[] r = {null};
        final LoginAPI api = new LoginAPI();
        api.post("/login", m, false, new INetListener() {
            public void Success(int c, String b) { r[0] = api.JsonLogin(g, b); }
            public void Error(int c) { }
        }, 0, g);
        waitFor(() -> r[0] != null);
        return id;
    }

    static void type(EditText e, String s) {
        for (char c : s.toCharArray()) {
            // Inserting at the cursor per character lets the field's formatter see each keystroke,
            // as typing would.
            e.getText().insert(e.getSelectionStart(), String.valueOf(c));
        }
    }

    /** Drives a BoundPhoneDialog: a bad number, a good one, the code, the countdown, /bind. */
    void bind(Dialog d) {
        EditText u = view(d, "ed_user");
        Button get = view(d, "btn_get_code");
        type(u, "12345");
        // The formatter groups digits 3-4-4 and drops the extra space, so the text stays "123 45".
        u.append(" ");
        assertEquals("123 45", u.getText().toString());
        get.performClick();
        waitForToast("手机号不合法");
        assertNull(server.lastParams("/sms"));
        // Tapping the clear icon empties the field before the valid number is typed.
        view(d, "iv_user").performClick();
        type(u, "13812345678");
        assertEquals("138 1234 5678", u.getText().toString());
        get.performClick();
        waitForToast("短信验证码已发送，请注意查收短信");
        assertEquals("bind", server.lastParams("/sms").get("type"));
        // The SMS form carries the bare digits, without the display spaces.
        assertEquals("13812345678", server.lastParams("/sms").get("user"));
        assertFalse(get.isClickable());
        assertTrue(get.getText().toString().contains("秒"));
        // Advancing the main looper by 61 s runs the countdown out and restores the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(get.isClickable());
        assertEquals("重新获取", get.getText().toString());
        ((EditText) view(d, "et_code")).setText(server.lastSmsCode("13812345678"));
        view(d, "btn_bound").performClick();
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void boundPhoneFormatsChecksAndBinds() {
        login(server, game);
        final int[] ok = {0};
        RaldaTorSDK.BoundPhone(game, () -> ok[0]++);
        bind(ShadowDialog.getLatestDialog());
        waitFor(() -> ok[0] == 1);
    }

    @Test
    public void boundCardRefusesEmptyAndBadThenVerifies() {
        login(server, game);
        final int[] ok = {0};
        RaldaTorSDK.BoundCard(game, () -> ok[0]++);
        final Dialog d = ShadowDialog.getLatestDialog();
        view(d, "btn_card").performClick();
        waitForToast("姓名或身份证号不能为空");
        assertNull(server.lastParams("/card"));
        ((EditText) view(d, "et_name")).setText("张三");
        ((EditText) view(d, "et_card")).setText("1234");
        view(d, "btn_card").performClick();
        // A four-digit card number is refused and the dialog stays open for another try.
        waitForToast("身份证号码不正确");
        assertTrue(d.isShowing());
        ((EditText) view(d, "et_card")).setText("11010119900307123X");
        view(d, "btn_card").performClick();
        waitFor(() -> ok[0] == 1);
        assertFalse(d.isShowing());
        assertEquals("张三", server.lastParams("/card").get("name"));
        assertEquals("11010119900307123X", server.lastParams("/card").get("card"));
    }

    @Test
    public void loginWithAuthShowsBoundDialogThenDeliversOnce() {
        login(server, game);
        // From now on every login reply carries auth 1, so each token login shows BoundDialog.
        server.setLoginAuth(1);
        for (int round = 1; round <= 2; round++) {
            HttpImpl.API_URL = null; // so NewLoginActivity signs in by the stored token
            RaldaTorSDK.startLogin(null);
            NewLoginActivity a = startNext(NewLoginActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
            Dialog b = ShadowDialog.getLatestDialog();
            // Nothing reaches the game while BoundDialog is open; logins grows by one per round.
            assertTrue(logins.size() == round - 1);
            if (round == 1) {
                // Round one: exit skips binding and still delivers the login.
                view(b, "btn_exit").performClick();
            } else {
                view(b, "btn_bound").performClick();
                // Round two: bind closes BoundDialog without delivering yet; delivery waits for
                // the phone dialog to finish.
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(b.isShowing());
                assertEquals(round - 1, logins.size());
                bind(ShadowDialog.getLatestDialog());
            }
            waitFor(a::isFinishing);
            assertEquals(round, logins.size());
        }
        assertTrue(logins.get(1).contains("\"auth\":1"));
    }
}
