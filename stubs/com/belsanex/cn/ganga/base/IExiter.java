// Stand-in for the aggregator framework: an adapter's exit entry point.
package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineExitListener;

public interface IExiter {
    void exit(Activity ctx, SFOnlineExitListener exitListener);
}
