package com.raldator.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belsanex.cn.ganga.bajishouyou.stub.UserManagerImpl;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh stand-in server per test, a game Activity with the SDK initialised and
 * pointed at that server, and the SDK's static state reset, since Robolectric keeps statics
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected Activity game;
    /** What RaldaTorSDK.iLoginListener received. */
    protected final List<String> logins = new ArrayList<String>();

    @Before
    public void setUpSdk() throws Exception {
        for (String name : new String[]{"cfg", "iLoginListener", "iPayListener"}) {
            setStatic(RaldaTorSDK.class, name, null);
        }
        HttpImpl.API_URL = null;
        HttpImpl.NAME = null;
        GiftBagActivity.vip = 0;
        GiftBagActivity.yz = 0;
        GiftBagActivity.yztime = null;
        MobileAccountActivity.activity = null;
        UserManagerImpl.userListener = null;
        RaldatorXF.onDestroy();
        server = SdkServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = startGame();
        RaldaTorSDK.iLoginListener = new com.raldator.sdk.app.Iinterface.ILoginListener() {
            @Override
            public void Success(String json) {
                logins.add(json);
            }
        };
    }

    /** Builds the host Activity, runs RaldaTorSDK.init on it and points the SDK at the server. */
    protected Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RaldaTorSDK.init(activity);
        HttpImpl.API_SERVER = server.url();
        return activity;
    }

    @After
    public void tearDownSdk() {
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (background HTTP replies land there). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * Waits until the activity has started one for this request code. Robolectric's queue also
     * holds earlier plain starts (code -1), newest first.
     */
    protected static ShadowActivity.IntentForResult nextForResult(final Activity a, final int requestCode) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
                return r != null && r.requestCode == requestCode;
            }
        });
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Builds and shows the Activity of the next started Intent, which must be of this class. */
    protected static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Finds a view by its resource name. */
    @SuppressWarnings("unchecked")
    protected static <V extends android.view.View> V view(Activity a, String id) {
        return (V) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends android.view.View> V view(android.app.Dialog d, String id) {
        return (V) d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }
}
