// Stand-in for the aggregator framework: an adapter's extra data entry points.
package com.belsanex.cn.ganga.base;

import android.content.Context;

public interface IExtend {
    void setData(Context ctx, String id, Object data);

    void setRoleData(Context ctx, String roleId, String roleName, String roleLevel, String zoneId, String zoneName);
}
