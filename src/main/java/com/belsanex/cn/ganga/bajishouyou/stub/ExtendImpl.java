/*
 * Ignores setData. setRoleData saves the zone id for later payments and then reports the role to
 * RaldaTor.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

import android.content.Context;

import com.belsanex.cn.ganga.base.IExtend;
import com.raldator.sdk.app.RaldaTorSDK;

public final class ExtendImpl implements IExtend {

	@Override
	public final void setData(Context ctx, String id, Object data) {
	}


	@Override
	public final void setRoleData(Context ctx, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		//记录zoneid
		ZoneConfig.setRoleInfo(roleId,roleName,roleLevel,zoneId,zoneName);
		// Throws NumberFormatException if roleLevel is not a decimal integer, after the zone id is
		// already saved.
		RaldaTorSDK.uploadRole(ctx, roleName, zoneId, Integer.valueOf(roleLevel), roleId, zoneName);
	}
}
