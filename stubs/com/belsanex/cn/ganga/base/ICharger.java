// Stand-in for the aggregator framework: an adapter's billing entry points.
package com.belsanex.cn.ganga.base;

import android.content.Context;

public interface ICharger {
    void pay(Context ctx, PayInfo p);

    void charge(Context ctx, PayInfo p);
}
