/*
 * Drives a channel adapter from a plain Activity: it builds one AdapterFactory, passes every
 * lifecycle callback to the factory's activity stub, registers a login listener, and lays out one
 * button per game call. Each button runs a public method such as pay or exit, which hands the call
 * and this Activity to the matching factory part. Results come back through listener objects that
 * all funnel into print, so the order of events can be read from events afterwards. onCreate also
 * starts an SdkServer through a static field, and later creations skip that once a start has
 * succeeded.
 */
package com.raldator.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belsanex.cn.ganga.bajishouyou.stub.AdapterFactory;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.server.SdkServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The game of this example. It does the aggregator's part for the channel adapter: creates
 * AdapterFactory, forwards its lifecycle to activityStub(), listens for logins and offers the
 * game's calls. Each callback it receives is printed and kept in events.
 */
public class GameActivity extends Activity {
    /**
     * Static so it outlives this Activity, so a recreation such as after rotation finds it set and
     * does not start a second server on the same port.
     */
    private static SdkServer server;
    /**
     * Built with the Activity, before onCreate runs, so activityStub() is ready for the first
     * forwarded callback.
     */
    public final AdapterFactory factory = new AdapterFactory();
    /**
     * Filled only by print, in arrival order; nothing clears it, so it grows for the life of the
     * Activity.
     */
    public final List<String> events = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub is told of creation first, before the login listener is set and before any
        // button exists that could call into the adapter.
        factory.activityStub().onCreate(this);
        startServer();
        // Registered before setContentView, so no login started from a button can report before a
        // listener is in place.
        factory.userManager().setUserListener(this, new SFOnlineLoginListener() {
            @Override
            public void onLoginSuccess(SFOnlineUser user, Object tag) {
                print("login success: " + user.getId());
            }

            @Override
            public void onLoginFailed(String reason, Object tag) {
                print("login failed: " + reason);
            }

            @Override
            public void onLogout(Object tag) {
                // login() and logout() here both pass null as their tag.
                print("logout: " + tag);
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "登录", new Runnable() {
            public void run() {
                login();
            }
        });
        addButton(buttons, "支付 12 元", new Runnable() {
            public void run() {
                // 600 fen per unit times 2 units is 1200 fen, the 12 yuan on the label; the charge
                // button below uses 600 times 1 for 6 yuan.
                pay(600, 2);
            }
        });
        addButton(buttons, "充值 6 元", new Runnable() {
            public void run() {
                charge(600, 1);
            }
        });
        addButton(buttons, "上传角色", new Runnable() {
            public void run() {
                // Role id, name, level, zone id and zone name, all as strings, in the order
                // setRoleData takes them.
                setRoleData("1", "勇者", "10", "3", "三区");
            }
        });
        addButton(buttons, "注销", new Runnable() {
            public void run() {
                logout();
            }
        });
        addButton(buttons, "退出", new Runnable() {
            public void run() {
                exit();
            }
        });
        setContentView(buttons);
    }

    /**
     * The SDK's server is not to be had here: its stand-in runs on the port that the shipped base
     * URL names.
     */
    private static void startServer() {
        if (server == null) {
            try {
                // Only the port of HttpImpl.API_SERVER is used; its host and path play no part
                // here.
                server = SdkServer.start(URI.create(HttpImpl.API_SERVER).getPort());
            } catch (Exception e) {
                // A failed start is only logged; server stays null, so the next onCreate tries
                // again.
                System.out.println("stand-in server not started: " + e);
            }
        }
    }

    private void addButton(LinearLayout parent, String text, final Runnable action) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs on the main thread, so every adapter call started from a button
                // starts there too.
                action.run();
            }
        });
        parent.addView(b);
    }

    private void print(String event) {
        System.out.println("[game] " + event);
        // The single sink for every listener in this class, so stdout and events hold the same
        // lines, events without the [game] prefix.
        events.add(event);
    }

    public void login() {
        // The result is not returned; it arrives later through the listener set in onCreate.
        factory.userManager().login(this, null);
    }

    public void pay(int unitPriceFen, int count) {
        factory.charger().pay(this, payInfo(unitPriceFen, count));
    }

    public void charge(int unitPriceFen, int count) {
        factory.charger().charge(this, payInfo(unitPriceFen, count));
    }

    /**
     * A fresh PayInfo and a fresh result listener per call, so each payment reports through its
     * own callback.
     */
    private PayInfo payInfo(int unitPriceFen, int count) {
        PayInfo p = new PayInfo();
        p.unitPrice = unitPriceFen;
        p.defaultCount = count;
        p.payCallback = new SFOnlinePayResultListener() {
            @Override
            public void onSuccess(String msg) {
                print("pay success: " + msg);
            }

            @Override
            public void onFailed(String msg) {
                print("pay failed: " + msg);
            }
        };
        return p;
    }

    public void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        factory.extend().setRoleData(this, roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public void logout() {
        factory.userManager().logout(this, null);
    }

    public void exit() {
        // Only the case where the channel offers no exit dialog is handled; the game then must
        // show its own.
        factory.exiter().exit(this, new SFOnlineExitListener() {
            @Override
            public void onNoExiterProvide() {
                print("exit: no exit dialog from the channel, the game shows its own");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        factory.activityStub().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        factory.activityStub().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        factory.activityStub().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        factory.activityStub().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, the stub is told before super.onDestroy(), while the
        // Activity has not finished tearing down.
        factory.activityStub().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        factory.activityStub().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        factory.activityStub().onActivityResult(this, requestCode, resultCode, data);
    }
}
