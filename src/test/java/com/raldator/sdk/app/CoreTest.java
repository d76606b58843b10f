/*
 * Robolectric checks of the SDK's base layer against the test server: init reading its settings,
 * LoginAPI posts that succeed or fail, JsonLogin storing or refusing a login, and the account
 * list, pay result, phone check and device id helpers.
 */
package com.raldator.sdk.app;

import android.os.Looper;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.PayResult;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;
import com.raldator.sdk.app.model.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Init, the HTTP post and the utilities the screens rest on. */
public class CoreTest extends SdkTestBase {

    @Test
    public void initReadsSettingsAndDecryptsTheShippedServerUrl() {
        // init sets the game id and the decrypted API_SERVER from the app's settings.
        RaldaTorSDK.init(game);
        assertEquals("1001", RaldaTorSDK.getGame());
        assertEquals("http://127.0.0.1:8765", HttpImpl.API_SERVER);
    }

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() {
        final String[] reply = new String[1];
        final Thread[] thread = new Thread[1];
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", "coreuser");
        map.put("pass", "pw1");
        map.put("verify", "pw1");
        // The form holds three fields, and the code 7 passed in must come back unchanged in
        // Success.
        new LoginAPI().post("/register", map, true, new INetListener() {
            @Override
            public void Success(int code, String body) {
                reply[0] = code + ":" + body;
                // Recorded to prove the callback runs on the main looper's thread, not on the pool
                // worker.
                thread[0] = Thread.currentThread();
            }

            @Override
            public void Error(int code) {
                reply[0] = "error";
            }
        }, 7, game);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        assertTrue(reply[0], reply[0].startsWith("7:{\"code\":200"));
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        Map<String, String> sent = server.lastParams("/register");
        // post adds the game id and this install's uuid to the three given fields.
        assertEquals("1001", sent.get("game"));
        assertEquals(Util.getUUID(game), sent.get("uuid"));
    }

    @Test
    public void postToAServerThatIsDownCallsError() {
        // With the server stopped the connection fails, so the listener gets Error with the
        // caller's code.
        server.stop();
        final int[] error = {0};
        new LoginAPI().post("/login", null, false, new INetListener() {
            @Override
            public void Success(int code, String body) {
            }

            @Override
            public void Error(int code) {
                error[0] = code;
            }
        }, 9, game);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any non-zero code works here, since the wait treats 0 as no call yet.
                return error[0] != 0;
            }
        });
        assertEquals(9, error[0]);
    }

    @Test
    public void jsonLoginStoresALoginAndShowsARefusal() {
        LoginAPI api = new LoginAPI();
        // A code 200 reply stores the token and userid and returns data as info, along with its
        // auth.
        LoginInfo info = api.JsonLogin(game, "{\"code\":200,\"message\":\"ok\",\"data\":{\"user\":\"u\",\"token\":\"t1\",\"userid\":\"42\",\"auth\":1}}");
        assertEquals("42", info.info.optString("userid"));
        assertEquals(1, info.auth);
        ConfigUtil cfg = ConfigUtil.ins(game);
        assertEquals("t1", UserInfo.getToken(cfg));
        assertEquals("42", UserInfo.getUserid(cfg));

        // A non-200 reply returns null and shows the server's message as a toast.
        assertNull(api.JsonLogin(game, "{\"code\":400,\"message\":\"密码错误\",\"data\":{}}"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        UserInfo.exitLogin(cfg);
        assertEquals("", UserInfo.getToken(cfg));
    }

    @Test
    public void utilitiesKeepOrderParseAndCheck() {
        List<Account> list = Arrays.asList(new Account("t1", "a", "1"), new Account("t2", "b", "2"));
        // A round trip through the JSON string keeps the order and every field.
        List<Account> back = AccountParse.stringToList(AccountParse.listToString(list));
        assertEquals("b", back.get(1).getAccount());
        assertEquals("t2", back.get(1).getToken());
        assertEquals("2", back.get(1).getUserid());

        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={ok}").getResultStatus());
        // Text without a resultStatus item gives null, not an exception.
        assertNull(new PayResult("garbage").getResultStatus());

        assertTrue(Util.checkMobile("13812345678"));
        assertFalse(Util.checkMobile("1381234567"));
        assertFalse(Util.checkMobile("23812345678"));
        // The id is stored on the first call, so two calls agree.
        assertEquals(Util.getUUID(game), Util.getUUID(game));
    }
}
