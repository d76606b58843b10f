// Stand-in for the aggregator framework: the host activity's lifecycle hooks for an adapter.
package com.belsanex.cn.ganga.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityStub {
    void onCreate(Activity ctx);

    void onPause(Activity ctx);

    void onResume(Activity ctx);

    void onStop(Activity ctx);

    void onDestroy(Activity ctx);

    void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void applicationInit(Activity a);

    void applicationDestroy(Activity a);

    void onConfigurationChanged(Activity ctx, Configuration newConfig);

    void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity ctx);
}
