/*
 * Keeps the zone id from setRoleInfo in a lazily created singleton. The id is "0" until role data
 * arrives, and all other role fields are discarded.
 */
package com.belsanex.cn.ganga.bajishouyou.stub;

/**
 * 保存游戏传入的区服id
 * 是单例
 */
public final class ZoneConfig {


	private static ZoneConfig instance = null;

	String zoneId = "0";

	public static ZoneConfig getInstance(){
		if(instance==null){
			instance = new ZoneConfig();
		}
		return instance;
	}

	private ZoneConfig() {
	}

	public static void setRoleInfo(String roleId,String userName,String roleLevel,String zoneId,String zoneName){

		if(instance==null){
			instance = new ZoneConfig();
		}


		instance.zoneId = zoneId;

	}
}
